// Stand-in for the Umeng update SDK: describes an offered update.
package com.umeng.update;

/**
 * Has no fields here, unlike the SDK's class, which carries the offered version and its update
 * notes.
 */
public class UpdateResponse {
}

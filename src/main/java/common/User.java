/*
 * Holds a user's id, icon URL and name in private fields with no accessors.
 */
package common;

/**用户信息
 */
public class User {
    private String id;
    private String iconUrl;
    private String name;
}

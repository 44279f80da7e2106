// Stand-in for the Weibo SDK: a request to post a message on Weibo.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
    public String transaction;
    public String packageName;
    public WeiboMultiMessage multiMessage;
}

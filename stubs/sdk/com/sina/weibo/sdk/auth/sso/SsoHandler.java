// Stand-in for the Weibo SDK: signs in one Weibo account (tests may change it).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    public static String uid = "2001";
    public static String accessToken = "wb-token-2001";
    public static String name = "微博用户";
    public static String avatarUrl = System.getProperty("server.host", "http://www.newsapp.example") + "/img/green.png";
    public static boolean cancelled = false;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    listener.onCancel();
                    return;
                }
                Bundle values = new Bundle();
                values.putString("uid", uid);
                values.putString("access_token", accessToken);
                values.putString("expires_in", "86400");
                listener.onComplete(values);
            }
        });
    }

    /**
     * Empty in this stub, because authorize answers the listener itself. In the Weibo SDK this
     * call passes the sign-in result on to the listener.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}

// Stand-in for the Weibo SDK: answers the signed-in account's profile.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UsersAPI {

    public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
    }

    /**
     * This stub ignores the token and makes no network call. The answer is built from SsoHandler's
     * static fields, where the Weibo SDK asks the Weibo server.
     */
    public void show(final long uid, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> user = new HashMap<>();
                user.put("id", uid);
                user.put("name", SsoHandler.name);
                user.put("avatar_large", SsoHandler.avatarUrl);
                listener.onComplete(new JSONObject(user).toString());
            }
        });
    }
}

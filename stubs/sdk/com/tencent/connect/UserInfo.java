// Stand-in for the QQ SDK: answers the signed-in account's nickname and avatar.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    /**
     * This stub ignores the token and fetches nothing. It answers with Tencent's static nickname
     * and avatarUrl.
     */
    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> info = new HashMap<>();
                info.put("nickname", Tencent.nickname);
                info.put("figureurl_qq_2", Tencent.avatarUrl);
                listener.onComplete(new JSONObject(info));
            }
        });
    }
}

// Stand-in for the QQ SDK: signs in one QQ account (tests may change it), answering through the activity's
// onActivityResult as the QQ app does, and reports shares through the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class Tencent {
    public static final int SHARE_COMPLETE = 0;
    public static final int SHARE_CANCEL = 1;
    public static final int SHARE_ERROR = 2;

    public static String openId = "qq-1001";
    public static String accessToken = "qq-token-1001";
    public static String nickname = "QQ用户";
    public static String avatarUrl = System.getProperty("server.host", "http://www.newsapp.example") + "/img/blue.png";
    public static int shareResult = SHARE_COMPLETE;
    public static boolean loginCancelled = false;

    private QQToken token = new QQToken(null, null);

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * This stub treats any non-null data as success and reports an empty JSON object, where the QQ
     * SDK reads the result data.
     */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (data == null) listener.onCancel(); else listener.onComplete(new JSONObject());
        return true;
    }

    public QQToken getQQToken() {
        return token;
    }

    public void login(final Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!loginCancelled) token = new QQToken(accessToken, openId);
                try {
                    Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    result.setAccessible(true);
                    result.invoke(activity, 11101, loginCancelled ? Activity.RESULT_CANCELED : Activity.RESULT_OK, loginCancelled ? null : new Intent());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public void logout(Context context) {
        token = new QQToken(null, null);
    }

    /**
     * The activity and params are ignored in this stub. Only the static shareResult decides the
     * outcome.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(listener);
    }

    private void share(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shareResult == SHARE_CANCEL) {
                    listener.onCancel();
                } else if (shareResult == SHARE_ERROR) {
                    listener.onError(new UiError(-1, "分享失败", null));
                } else {
                    listener.onComplete(new JSONObject());
                }
            }
        });
    }
}

// Stand-in for the Weibo SDK: answers each share by starting the app's wxapi.WBEntryActivity, as Weibo does.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
    public static int errCode = 0;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                // The request's message is never read in this stub. Only the static errCode
                // reaches the answer.
                Intent intent = new Intent();
                intent.setClassName(activity, activity.getPackageName() + ".wxapi.WBEntryActivity");
                intent.putExtra("wb_errCode", errCode);
                activity.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (!intent.hasExtra("wb_errCode")) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra("wb_errCode", 0);
                handler.onResponse(response);
                return true;
            }
        };
    }
}

// Stand-in for the Getui push SDK: keeps a client id and broadcasts it to the app as the push service does.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private boolean pushOn = true;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        SharedPreferences sp = context.getSharedPreferences("getui_sdk", Context.MODE_PRIVATE);
        String cid = sp.getString("clientid", null);
        if (cid == null) {
            // This stub makes up the client id locally and keeps it in preferences, where Getui
            // gets it from its push service.
            cid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientid", cid).commit();
        }
        String appId;
        try {
            appId = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("PUSH_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        Intent intent = new Intent("com.igexin.sdk.action." + appId);
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", 10002);
        intent.putExtra("clientid", cid);
        context.sendBroadcast(intent);
    }

    public void turnOffPush(Context context) {
        pushOn = false;
    }

    public void turnOnPush(Context context) {
        pushOn = true;
    }

    public boolean isPushTurnedOn() {
        return pushOn;
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return true;
    }
}

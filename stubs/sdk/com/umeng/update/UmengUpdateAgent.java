// Stand-in for the Umeng update SDK: reports "no update" (1) unless a test offers one (0), and shows the update dialog.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static boolean testUpdate;
    private static boolean updateOnlyWifi = true;
    private static boolean deltaUpdate = true;
    private static String channel;
    private static UmengUpdateListener updateListener;
    private static UmengDialogButtonListener dialogListener;

    public static void setTestUpdate(boolean offered) {
        testUpdate = offered;
    }

    /**
     * This stub ignores the context and the Wi-Fi, channel and delta settings and asks no server,
     * unlike the real agent, which checks Umeng's update service; here the listener simply gets 0
     * with an empty response or 1 with null.
     */
    public static void update(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (updateListener != null) {
                    if (testUpdate) {
                        updateListener.onUpdateReturned(0, new UpdateResponse());
                    } else {
                        updateListener.onUpdateReturned(1, null);
                    }
                }
            }
        });
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setChannel(String c) {
        channel = c;
    }

    public static void setDeltaUpdate(boolean delta) {
        deltaUpdate = delta;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        dialogListener = listener;
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        click(5);
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        click(6);
                    }
                })
                .show();
    }

    private static void click(int status) {
        if (dialogListener != null) {
            dialogListener.onClick(status);
        }
    }
}

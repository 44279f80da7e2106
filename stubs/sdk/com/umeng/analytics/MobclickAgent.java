// Stand-in for the Umeng analytics SDK: records page and event calls.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    /**
     * Only recorded here; Umeng uploads them.
     */
    public static final List<String> calls = new ArrayList<>();

    public static void onPageStart(String page) {
        calls.add("onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        calls.add("onPageEnd " + page);
    }

    public static void onResume(Context context) {
        calls.add("onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        calls.add("onPause " + context.getClass().getName());
    }

    public static void openActivityDurationTrack(boolean track) {
        calls.add("openActivityDurationTrack " + track);
    }

    public static void onEventValue(Context context, String id, Map<String, String> map, int du) {
        calls.add("onEventValue " + id + " " + map + " " + du);
    }
}

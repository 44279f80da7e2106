// Stand-in for the Baidu mobile statistics SDK: records page and activity calls.
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StatService {
    /**
     * Only recorded here; Baidu uploads them.
     */
    public static final List<String> calls = new ArrayList<>();

    public static void onResume(Context context) {
        calls.add("onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        calls.add("onPause " + context.getClass().getName());
    }

    public static void onPageStart(Context context, String page) {
        calls.add("onPageStart " + page);
    }

    public static void onPageEnd(Context context, String page) {
        calls.add("onPageEnd " + page);
    }
}

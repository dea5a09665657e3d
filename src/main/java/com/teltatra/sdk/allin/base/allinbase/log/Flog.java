package com.teltatra.sdk.allin.base.allinbase.log;

import android.util.Log;

/**
 * The SDK's log: every line goes to logcat under {@link #globalTag} with the caller's tag in front.
 */
public class Flog {
    public static String globalTag = "AllinSDK";

    public static void v(String tag, String msg) {
        Log.v(globalTag, tag + ": " + msg);
    }

    public static void d(String tag, String msg) {
        Log.d(globalTag, tag + ": " + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(globalTag, tag + ": " + msg);
    }
}

/*
 * Sends the unique-id module's logs to Flog under one tag: i and w both log at debug level, and
 * handleException logs a throwable's full stack trace as an error.
 */
package com.teltatra.sdk.allin.uniqueid.utils;

import android.util.Log;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;

public class ULog {
    private static final String TAG = "UniqueId";

    public static void i(String msg) {
        Flog.d(TAG, msg);
    }

    public static void w(String msg) {
        Flog.d(TAG, msg);
    }

    /** Called inside catch blocks; it only logs. */
    public static void handleException(Throwable throwable) {
        Flog.e(TAG, Log.getStackTraceString(throwable));
    }
}

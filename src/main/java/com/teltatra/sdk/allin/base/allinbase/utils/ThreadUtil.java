/*
 * Sends work either to a shared cached thread pool, which starts threads on demand and reuses idle
 * ones, or to a Handler on the main looper for UI work.
 */
package com.teltatra.sdk.allin.base.allinbase.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /** Runs the task on a background thread. */
    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /** Posts the task to the main thread. */
    public static void executeUI(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    /**
     * The delay is in ms on the uptime clock, so time the device spends in deep sleep does not
     * count.
     */
    public static void executeUIDelay(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }
}

package com.teltatra.sdk.allin.base.allinbase.interfaces;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class SingleClickUtils {
    private static final long MIN_INTERVAL = 500;
    private static final Map<String, Long> LAST_CALLS = new HashMap<>();

    /** True when the same module's function was let through less than MIN_INTERVAL ms ago. */
    public static synchronized boolean isFastClick(String module, String func) {
        String key = module + "/" + func;
        long now = SystemClock.elapsedRealtime();
        Long last = LAST_CALLS.get(key);
        if (last != null && now - last < MIN_INTERVAL) {
            return true;
        }
        LAST_CALLS.put(key, now);
        return false;
    }
}

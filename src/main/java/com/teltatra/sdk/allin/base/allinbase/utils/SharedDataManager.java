/*
 * A process-wide key/value store, created lazily by the holder idiom and backed by a
 * ConcurrentHashMap so any thread may use it.
 */
package com.teltatra.sdk.allin.base.allinbase.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The SDK's process-wide key/value data (e.g. "allin_sdk_env"). */
public class SharedDataManager {
    private final Map<String, Object> data = new ConcurrentHashMap<>();

    private static class Holder {
        private static final SharedDataManager INSTANCE = new SharedDataManager();
    }

    public static SharedDataManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * ConcurrentHashMap takes no null values, so null removes the key and getData then yields the
     * default.
     */
    public void putData(String key, Object value) {
        if (value == null) {
            data.remove(key);
        } else {
            data.put(key, value);
        }
    }

    /**
     * The cast is unchecked: a value of another type fails at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    public <T> T getData(String key, T defaultValue) {
        Object value = data.get(key);
        return value == null ? defaultValue : (T) value;
    }
}

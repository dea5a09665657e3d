/*
 * Stores and reads strings, ints and booleans in a private SharedPreferences file named by the id,
 * reached on every call through the context that AllinBaseManager holds.
 */
package com.teltatra.sdk.allin.base.allinbase.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltatra.sdk.allin.core.allin.AllinBaseManager;

/** Key/value files kept across launches, one SharedPreferences file per id. */
public class MMKVUtils {

    private static SharedPreferences kv(String id) {
        return AllinBaseManager.getInstance().getContext().getSharedPreferences(id, Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory values at once and writes the file in the background, so a
     * read right after sees the new value but a process kill before the write may lose it.
     */
    public static void saveString(String id, String key, String value) {
        kv(id).edit().putString(key, value).apply();
    }

    public static String getString(String id, String key, String defaultValue) {
        return kv(id).getString(key, defaultValue);
    }

    public static void saveInt(String id, String key, int value) {
        kv(id).edit().putInt(key, value).apply();
    }

    public static int getInt(String id, String key, int defaultValue) {
        return kv(id).getInt(key, defaultValue);
    }

    public static void saveBoolean(String id, String key, boolean value) {
        kv(id).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String id, String key, boolean defaultValue) {
        return kv(id).getBoolean(key, defaultValue);
    }

    /**
     * Removes every key of that one file; the files of other ids stay as they are.
     */
    public static void clearAll(String id) {
        kv(id).edit().clear().apply();
    }
}

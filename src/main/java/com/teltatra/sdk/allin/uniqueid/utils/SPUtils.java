/*
 * Reads and writes device ids under fixed keys in one MMKV file, so a value saved in one launch is
 * read back in the next. Each getter returns an empty string for a key never saved; this class
 * writes only the OAID and its backup.
 */
package com.teltatra.sdk.allin.uniqueid.utils;

import android.content.Context;

import com.teltatra.sdk.allin.base.allinbase.utils.MMKVUtils;

/**
 * The device ids kept across launches, in MMKVUtils' "uniqueid" file.
 */
public class SPUtils {
    private static final String ID = "uniqueid";

    public static String getOAID(Context context) {
        return MMKVUtils.getString(ID, "oaid", "");
    }

    public static String getVAID(Context context) {
        return MMKVUtils.getString(ID, "vaid", "");
    }

    public static String getAAID(Context context) {
        return MMKVUtils.getString(ID, "aaid", "");
    }

    public static String getOAIDBackup(Context context) {
        return MMKVUtils.getString(ID, "oaid_backup", "");
    }

    public static void saveOAID(Context context, String oaid) {
        MMKVUtils.saveString(ID, "oaid", oaid);
    }

    public static void saveOAIDBackup(Context context, String oaidBackup) {
        MMKVUtils.saveString(ID, "oaid_backup", oaidBackup);
    }
}

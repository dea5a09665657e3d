/*
 * Each vendor check compares a fixed upper-case name, ignoring case, with the phone's manufacturer
 * and brand, and some also accept a system property that the vendor's ROM sets, so a phone is
 * recognised under a sub-brand too. The checks are independent, so more than one may be true on a
 * phone and the caller's order of asking decides which wins.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.inlet;

import android.os.Build;
import android.text.TextUtils;

/**
 * Tells the phone's vendor and ROM from Build.MANUFACTURER, Build.BRAND and the ROMs' own system
 * properties.
 */
public class OaidRomChecker {

    public static boolean isLenovo() {
        return is("LENOVO");
    }

    public static boolean isMotolora() {
        return is("MOTOROLA");
    }

    public static boolean isMeizu() {
        return is("MEIZU");
    }

    public static boolean isNubia() {
        return is("NUBIA");
    }

    public static boolean isXiaomi() {
        return is("XIAOMI") || is("REDMI") || hasProp("ro.miui.ui.version.name");
    }

    public static boolean isBlackShark() {
        return is("BLACKSHARK");
    }

    public static boolean isSamsung() {
        return is("SAMSUNG");
    }

    public static boolean isVivo() {
        return is("VIVO") || hasProp("ro.vivo.os.version");
    }

    public static boolean isASUS() {
        return is("ASUS");
    }

    public static boolean isHonor() {
        return is("HONOR");
    }

    /** Also true on Honor phones that still run EMUI. */
    public static boolean isEmui() {
        return hasProp("ro.build.version.emui");
    }

    public static boolean isHuawei() {
        return is("HUAWEI");
    }

    public static boolean isOppo() {
        return is("OPPO") || is("REALME") || hasProp("ro.build.version.opporom");
    }

    public static boolean isOnePlus() {
        return is("ONEPLUS");
    }

    public static boolean isZTE() {
        return is("ZTE");
    }

    public static boolean isFreeme() {
        return hasProp("ro.build.freeme.label");
    }

    public static boolean isSSUI() {
        return hasProp("ro.ssui.product");
    }

    private static boolean is(String vendor) {
        // equalsIgnoreCase(null) is false, so a missing Build field simply doesn't match.
        return vendor.equalsIgnoreCase(Build.MANUFACTURER) || vendor.equalsIgnoreCase(Build.BRAND);
    }

    /** android.os.SystemProperties is hidden from apps, so it is called through reflection. */
    private static boolean hasProp(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            // A key that isn't set reads back empty and counts as absent, as does any failure to
            // reach the hidden class or its method.
            return !TextUtils.isEmpty((String) clazz.getMethod("get", String.class).invoke(null, key));
        } catch (Throwable throwable) {
            return false;
        }
    }
}

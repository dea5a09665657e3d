package com.teltatra.sdk.allin.plugin.gateway.utils;

import android.text.TextUtils;

/**
 * The filters of a CDN zone rule: each gives true when the rule applies to this app. An empty rule
 * value matches everything; lists are comma-separated.
 */
public class GameZoneRuleMatcherHelper {
    private static final String OS_ANDROID = "android";

    /** The rule's os list holds "android", in any case. */
    public static boolean filterOS(String os) {
        if (TextUtils.isEmpty(os)) {
            return true;
        }
        for (String item : os.split(",")) {
            if (OS_ANDROID.equalsIgnoreCase(item.trim())) {
                return true;
            }
        }
        return false;
    }

    public static boolean filterChannel(String channels, String channel) {
        return inList(channels, channel);
    }

    public static boolean filterPackageChannel(String channelIds, String packageChannel) {
        return inList(channelIds, packageChannel);
    }

    /** lower <= versionName <= upper, dotted numbers compared part by part; an empty bound is open. */
    public static boolean filterVersion(String lowerGameVersion, String upperGameVersion, String versionName) {
        if (!TextUtils.isEmpty(lowerGameVersion) && compareVersion(versionName, lowerGameVersion) < 0) {
            return false;
        }
        return TextUtils.isEmpty(upperGameVersion) || compareVersion(versionName, upperGameVersion) <= 0;
    }

    private static boolean inList(String list, String value) {
        if (TextUtils.isEmpty(list)) {
            return true;
        }
        for (String item : list.split(",")) {
            if (item.trim().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static int compareVersion(String a, String b) {
        String[] left = (a == null ? "" : a.trim()).split("\\.");
        String[] right = b.trim().split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            long l = i < left.length ? number(left[i]) : 0;
            long r = i < right.length ? number(right[i]) : 0;
            if (l != r) {
                return l < r ? -1 : 1;
            }
        }
        return 0;
    }

    /** The leading digits of a version part ("3-beta" is 3); none is 0. */
    private static long number(String part) {
        long value = 0;
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)) && value < Integer.MAX_VALUE; i++) {
            value = value * 10 + (part.charAt(i) - '0');
        }
        return value;
    }
}

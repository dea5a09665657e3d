/*
 * Formats a byte count with 1024-based units and one decimal. For example, 1536 gives "1.5KB" and
 * 5242880 gives "5.0MB".
 */
package com.teltatra.sdk.allin.internaltools;

import java.util.Locale;

public class KwaiUtil {

    /** A byte count for people: "512B", "12.3KB", "12.3MB", "1.2GB". */
    public static String getFileSizeStr(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // Units stop at GB, so 2 TiB prints as "2048.0GB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}

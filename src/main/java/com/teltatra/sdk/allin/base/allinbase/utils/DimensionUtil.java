/*
 * Converts dp to px by the system density, rounding to nearest: 10dp at density 2.75 gives 27.5 +
 * 0.5, so 28.
 */
package com.teltatra.sdk.allin.base.allinbase.utils;

import android.content.res.Resources;

public class DimensionUtil {

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}

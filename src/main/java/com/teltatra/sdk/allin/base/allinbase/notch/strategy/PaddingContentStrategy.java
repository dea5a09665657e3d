package com.teltatra.sdk.allin.base.allinbase.notch.strategy;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;

/**
 * Pads the content by the cutout's safe insets, so that no part of the page lies under the notch.
 */
public class PaddingContentStrategy implements NotchStrategy {

    @Override
    public void apply(View content) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        content.setOnApplyWindowInsetsListener((view, insets) -> {
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout != null) {
                view.setPadding(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                        cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
            }
            return insets;
        });
        content.requestApplyInsets();
    }
}

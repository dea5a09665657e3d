package com.teltatra.sdk.allin.base.allinbase.notch.strategy;

import android.view.View;

/**
 * How a web page container deals with the display cutout (notch).
 */
public interface NotchStrategy {

    /**
     * Applied by the container to its root view once the page is in it.
     */
    void apply(View content);
}

package com.teltatra.sdk.allin.base.allinbase.views.view;

import android.os.Bundle;
import android.view.Gravity;

/** The welcome toast: like ToastView, near the top of the screen. */
public class WelToastView extends ToastView {

    public WelToastView(Bundle params) {
        super(params);
    }

    @Override
    protected String viewId() {
        return "welcome_toast_view";
    }

    @Override
    protected int gravity() {
        return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    }
}

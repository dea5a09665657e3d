/*
 * Sets up a dialog window so that a toast floats over the game without taking its input.
 */
package com.teltatra.sdk.allin.base.allinbase.views.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

/** Hosts a toast on a NativeActivity: transparent, no dim, and the game keeps the input. */
public class UEToastDialog extends Dialog {

    public UEToastDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dialogs dim what lies behind them by default; clearing the flag keeps the game fully
        // visible.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Key events and touches go to the game window below, so the toast never blocks play.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}

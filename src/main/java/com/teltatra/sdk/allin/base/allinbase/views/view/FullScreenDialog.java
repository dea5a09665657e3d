/*
 * Builds a dialog window that copies the activity's fullscreen flag and system UI visibility, so
 * showing it does not bring back the bars the game hid.
 */
package com.teltatra.sdk.allin.base.allinbase.views.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

/** Hosts an overlay on a NativeActivity: no title, transparent, full screen, with the game's window flags. */
public class FullScreenDialog extends Dialog {

    public FullScreenDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Only FLAG_FULLSCREEN is taken from the activity's flags; when the activity lacks it the
        // mask is 0 and nothing is added.
        window.addFlags(activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
    }
}

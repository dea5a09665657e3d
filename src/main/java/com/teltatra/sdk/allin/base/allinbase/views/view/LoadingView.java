/*
 * show() builds the spinner and adds it at full size to the activity's decor view; removeSelf()
 * detaches it, called by the owner or, when allowed, by a tap on the view.
 */
package com.teltatra.sdk.allin.base.allinbase.views.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** A spinner over the whole activity that takes the touches under it. */
public class LoadingView extends FrameLayout {

    private LoadingView(Context context, boolean canceledOnTouchOutside) {
        super(context);
        ProgressBar progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // A clickable view consumes touches, so nothing beneath it reacts while it shows.
        setClickable(true);
        if (canceledOnTouchOutside) {
            setOnClickListener(v -> removeSelf());
        }
    }

    public static LoadingView show(Activity activity, boolean canceledOnTouchOutside) {
        LoadingView view = new LoadingView(activity, canceledOnTouchOutside);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    public void removeSelf() {
        ViewGroup parent = (ViewGroup) getParent();
        // The parent is null once the view is removed, so a second call, such as after a
        // tap-to-cancel, does nothing.
        if (parent != null) {
            parent.removeView(this);
        }
    }
}

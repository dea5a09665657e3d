package com.teltatra.sdk.allin.base.allinbase.interfaces;

import android.os.SystemClock;
import android.view.View;

/** A click listener that drops a click coming less than MIN_INTERVAL ms after the last one it took. */
public abstract class SingleClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500;
    private long mLastClickTime = -MIN_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < MIN_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        onSingleClick(v);
    }

    protected abstract void onSingleClick(View v);
}

/*
 * Carries one request through AllinPermission and PermissionFragment; answer logs the outcome and
 * hands it to the callback.
 */
package com.teltatra.sdk.allin.plugin.permission;

import android.app.Activity;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.plugin.permission.callback.OnRequestPermissionCallback;
import com.teltatra.sdk.allin.plugin.permission.internal.entity.SinglePermissionResult;

/** A permission request: the activity that asks, the permission and the callback that gets the answer. */
public class RequestParams {
    final Activity activity;
    /**
     * Must be set before the request, since the check, both dialogs and answer read its
     * permission.
     */
    PermissionUnit unit;
    private OnRequestPermissionCallback mCallback;

    public RequestParams(Activity activity) {
        this.activity = activity;
    }

    public RequestParams permission(PermissionUnit unit) {
        this.unit = unit;
        return this;
    }

    public RequestParams setRequestPermissionCallback(OnRequestPermissionCallback callback) {
        mCallback = callback;
        return this;
    }

    /**
     * Without a callback the answer is only logged; the callback runs on the thread that calls
     * answer.
     */
    void answer(boolean granted) {
        Flog.d("AllinPermission", unit.permission + " granted: " + granted);
        if (mCallback != null) {
            mCallback.onSinglePermission(new SinglePermissionResult(granted));
        }
    }
}

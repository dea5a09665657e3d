package com.teltatra.sdk.allin.plugin.permission.callback;

import com.teltatra.sdk.allin.plugin.permission.internal.entity.SinglePermissionResult;

/** The answer of AllinPermission.requestPermission, once per request. */
public interface OnRequestPermissionCallback {

    void onSinglePermission(SinglePermissionResult result);
}

/*
 * Wraps the single granted-or-denied outcome passed to OnRequestPermissionCallback.
 */
package com.teltatra.sdk.allin.plugin.permission.internal.entity;

public class SinglePermissionResult {
    public boolean isGranted;

    public SinglePermissionResult(boolean isGranted) {
        this.isGranted = isGranted;
    }
}

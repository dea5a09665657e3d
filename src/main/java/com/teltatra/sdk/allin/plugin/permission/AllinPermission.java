package com.teltatra.sdk.allin.plugin.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.teltatra.sdk.allin.base.allinbase.utils.NoneUtil;

/**
 * Runtime permissions for the SDK's plugins: tells the user why the permission is needed, asks the system through
 * the activity, and after a permanent denial tells how to grant it in the settings. The answer comes once: at once
 * when nothing needs asking, else on the main thread.
 */
public class AllinPermission {

    public static boolean isGranted(Activity activity, String permission) {
        return activity != null
                && activity.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(RequestParams params) {
        Activity activity = params.activity;
        boolean granted = isGranted(activity, params.unit.permission);
        // Before Android 6 a permission is granted at install or never.
        if (granted || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !NoneUtil.isValidActivity(activity)) {
            params.answer(granted);
            return;
        }
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setMessage(params.unit.rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> PermissionFragment.request(params))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> params.answer(false))
                .show());
    }
}

/*
 * Hosts the system permission prompt for AllinPermission. request adds a fragment without views to
 * the activity, commits it at once and asks the system for the one permission.
 * onRequestPermissionsResult removes the fragment and answers the RequestParams. After a permanent
 * denial it first shows a dialog that can open the app's settings page, then answers false either
 * way.
 */
package com.teltatra.sdk.allin.plugin.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/** A fragment without views in the requesting activity: asks the system for the permission and gets its answer. */
public class PermissionFragment extends Fragment {
    private static final String TAG = "AllinPermissionFragment";
    /**
     * Checked in the result, so answers to other requests are ignored.
     */
    private static final int REQUEST_CODE = 0x5150;

    private RequestParams mParams;

    static void request(RequestParams params) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.mParams = params;
        // Kept across configuration changes, so mParams survives an activity recreation while the
        // system prompt is up.
        fragment.setRetainInstance(true);
        FragmentManager manager = params.activity.getFragmentManager();
        manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        // Runs the add now, so the fragment is attached before requestPermissions, which needs an
        // attached fragment.
        manager.executePendingTransactions();
        fragment.requestPermissions(new String[]{params.unit.permission}, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RequestParams params = mParams;
        Activity activity = getActivity();
        if (requestCode != REQUEST_CODE || params == null || activity == null) {
            return;
        }
        // Cleared first, so a repeated result can't answer twice.
        mParams = null;
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // A denial after which the system gives no reason to show any more is permanent: only the settings can grant it.
        if (granted || activity.shouldShowRequestPermissionRationale(params.unit.permission)) {
            params.answer(granted);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(params.unit.goToSettingText)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null)));
                    // Answers false right away; a grant made later in the settings doesn't reach
                    // this request.
                    params.answer(false);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> params.answer(false))
                .show();
    }
}

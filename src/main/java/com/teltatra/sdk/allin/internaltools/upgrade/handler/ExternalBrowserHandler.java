/*
 * Upgrade handler for mode BROWSER. startUpgrade builds an ACTION_VIEW intent for the version
 * info's url and starts it from the SDK's base context. cancel does nothing, since this handler
 * keeps no running work once the activity is started.
 */
package com.teltatra.sdk.allin.internaltools.upgrade.handler;

import android.content.Intent;
import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.core.allin.AllinBaseManager;
import com.teltatra.sdk.allin.internaltools.upgrade.model.HttpVersionInfo;
import com.teltatra.sdk.allin.internaltools.upgrade.model.UpgradeMode;

/** Opens the download url in the phone's browser. */
public class ExternalBrowserHandler extends UpgradeModeHandler {
    private static final String TAG = "ExternalBrowserHandler";
    private final HttpVersionInfo mVersionInfo;

    public ExternalBrowserHandler(HttpVersionInfo versionInfo) {
        mVersionInfo = versionInfo;
    }

    @Override
    public UpgradeMode getMode() {
        return UpgradeMode.BROWSER;
    }

    @Override
    public void startUpgrade() {
        Flog.d(TAG, "open " + mVersionInfo.getUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mVersionInfo.getUrl()));
        // The context from AllinBaseManager need not be an activity, and Android requires a new
        // task when starting an activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            AllinBaseManager.getInstance().getContext().startActivity(intent);
        } catch (Exception e) {
            Flog.e(TAG, "no browser: " + e);
        }
    }

    @Override
    public void cancel() {
    }
}

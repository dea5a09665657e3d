package com.teltatra.sdk.allin.internaltools.upgrade.handler;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.core.allin.AllinBaseManager;
import com.teltatra.sdk.allin.internaltools.upgrade.model.HttpVersionInfo;
import com.teltatra.sdk.allin.internaltools.upgrade.model.UpgradeMode;

/**
 * Opens the app's page in the phone's app store; when no store answers, upgrades the way
 * store_fail_type says (APK download or browser).
 */
public class JumpAppStoreHandler extends UpgradeModeHandler {
    private static final String TAG = "JumpAppStoreHandler";
    private final HttpVersionInfo mVersionInfo;

    public JumpAppStoreHandler(HttpVersionInfo versionInfo) {
        mVersionInfo = versionInfo;
    }

    @Override
    public UpgradeMode getMode() {
        return UpgradeMode.APPSTORE;
    }

    @Override
    public void startUpgrade() {
        Context context = AllinBaseManager.getInstance().getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mVersionInfo.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // started, not looked up first: from Android 11 a lookup finds no store the app doesn't declare
            context.startActivity(intent);
            return;
        } catch (ActivityNotFoundException e) {
            Flog.d(TAG, "no app store, store_fail_type " + mVersionInfo.getDefaultUpgradeType());
        }
        UpgradeModeHandler fallback = mVersionInfo.getDefaultUpgradeType() == getMode().getMode() ? null
                : UpgradeHandlerFactory.create(mVersionInfo.getDefaultUpgradeType());
        if (fallback != null) {
            fallback.startUpgrade();
        }
    }

    @Override
    public void cancel() {
    }
}

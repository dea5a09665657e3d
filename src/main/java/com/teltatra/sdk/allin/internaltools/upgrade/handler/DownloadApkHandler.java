/*
 * Upgrade handler for mode APK that gives the whole job to the shared UpdateManager singleton.
 * startUpgrade passes it the version info and listener kept from construction, and cancel also
 * goes to that singleton rather than to any state of this handler.
 */
package com.teltatra.sdk.allin.internaltools.upgrade.handler;

import com.teltatra.sdk.allin.internaltools.upgrade.download.UpdateManager;
import com.teltatra.sdk.allin.internaltools.upgrade.model.HttpVersionInfo;
import com.teltatra.sdk.allin.internaltools.upgrade.model.UpgradeMode;

/** Downloads the APK in the app and installs it, through UpdateManager. */
public class DownloadApkHandler extends UpgradeModeHandler {
    private final HttpVersionInfo mVersionInfo;
    private final UpdateManager.AllinApkUpgradeListener mListener;

    /**
     * Both values are kept as given and read only when startUpgrade runs.
     */
    public DownloadApkHandler(HttpVersionInfo versionInfo, UpdateManager.AllinApkUpgradeListener listener) {
        mVersionInfo = versionInfo;
        mListener = listener;
    }

    @Override
    public UpgradeMode getMode() {
        return UpgradeMode.APK;
    }

    @Override
    public void startUpgrade() {
        UpdateManager.getInstance().download(mVersionInfo, mListener);
    }

    @Override
    public void cancel() {
        UpdateManager.getInstance().cancel();
    }
}

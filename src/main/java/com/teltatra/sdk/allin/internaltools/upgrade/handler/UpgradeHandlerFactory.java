/*
 * Maps a server upgrade type to the handler that carries it out. Version info is read from
 * UpgradeDelegate's shared static rather than passed as a parameter, so callers must store it
 * first.
 */
package com.teltatra.sdk.allin.internaltools.upgrade.handler;

import com.teltatra.sdk.allin.internaltools.upgrade.UpgradeDelegate;
import com.teltatra.sdk.allin.internaltools.upgrade.download.UpdateManager;
import com.teltatra.sdk.allin.internaltools.upgrade.model.HttpVersionInfo;
import com.teltatra.sdk.allin.internaltools.upgrade.model.UpgradeMode;

public class UpgradeHandlerFactory {

    public static UpgradeModeHandler create(int upgradeType) {
        UpgradeModeHandler handler = null;
        HttpVersionInfo versionInfo = UpgradeDelegate.getCurrVersionInfo();
        if (upgradeType == UpgradeMode.APK.getMode()) {
            // The APK handler is built from UpdateManager's version info after priming it with
            // this info, together with UpdateManager's listener.
            UpdateManager.getInstance().setUpVersionInfo(versionInfo);
            handler = new DownloadApkHandler(UpdateManager.getInstance().getVersionInfo(),
                    UpdateManager.getInstance().getAllinApkUpgradeListener());

        } else if (upgradeType == UpgradeMode.BROWSER.getMode()) {
            //浏览器
            handler = new ExternalBrowserHandler(versionInfo);
        } else if (upgradeType == UpgradeMode.APPSTORE.getMode()) {
            //应用商店
            handler = new JumpAppStoreHandler(versionInfo);
        }
        // Unmatched types, NONE included, return null, so callers must check for it.
        return handler;
    }
}

package com.teltatra.sdk.allin.core.data;

/** What the game asks of the SDK's init-time upgrade check; all false by default. */
public class AllinSDKInitParams {
    /** the game shows its own upgrade UI */
    public boolean upgradeCustomUI;
    /** no SDK dialog for an optional upgrade found at init */
    public boolean closeOptionalUpgradeDialog;
    /** no SDK dialog for a forced upgrade found at init */
    public boolean closeForcedUpgradeDialog;

    public boolean isUpgradeCustomUI() {
        return upgradeCustomUI;
    }

    public boolean isCloseOptionalUpgradeDialog() {
        return closeOptionalUpgradeDialog;
    }

    public boolean isCloseForcedUpgradeDialog() {
        return closeForcedUpgradeDialog;
    }
}

/*
 * Contract for per-type upgrade actions: each reports its UpgradeMode and can start or cancel the
 * upgrade.
 */
package com.teltatra.sdk.allin.internaltools.upgrade.handler;

import com.teltatra.sdk.allin.internaltools.upgrade.model.UpgradeMode;

public abstract class UpgradeModeHandler {

    public abstract UpgradeMode getMode();

    public abstract void startUpgrade();

    public abstract void cancel();
}

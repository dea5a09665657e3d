/*
 * Upgrade types with the integer codes the server sends in download_url_type; callers compare
 * getMode() against that raw value.
 */
package com.teltatra.sdk.allin.internaltools.upgrade.model;

public enum UpgradeMode {
    /**
     * 更新类型：
     * NONE-无更新
     * APK-内置下载
     * APPSTORE-应用商店,
     * BROWSER-外部浏览器.
     */
    NONE(0),
    APK(1),
    APPSTORE(2),
    BROWSER(3);

    private final int mode;

    UpgradeMode(int code) {
        this.mode = code;
    }

    public int getMode() {
        return this.mode;
    }
}

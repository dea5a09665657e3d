package com.teltatra.sdk.allin.qrcode;

import android.content.Context;

/**
 * Base of the QR code plugin that the SDK loads for module "qrcode" (through its getInstance()). The start calls
 * attachBaseContext(base, app id) from the game's Application.attachBaseContext; AllinSDK.invoke("qrcode", func, map)
 * calls the plugin's public func(Map), which answers through BaseWrapperManager.wrapperCallback.
 */
public abstract class QRCodeTemplate {

    public abstract void attachBaseContext(Context base, String appId);

    public abstract String getPluginName();

    public abstract String getPluginVersion();
}

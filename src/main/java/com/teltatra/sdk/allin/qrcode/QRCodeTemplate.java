package com.teltatra.sdk.allin.qrcode;

import android.content.Context;

/** Base of the QR code plugin that the SDK loads for module "qrcode". */
public abstract class QRCodeTemplate {

    public abstract void attachBaseContext(Context base, String methodName);

    public abstract String getPluginName();

    public abstract String getPluginVersion();
}

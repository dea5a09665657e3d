package com.teltatra.sdk.allin.plugin.qrcode.allin;

/** The answer of a decode or a scan: exactly one of these calls. */
public interface OnDecodeQrCodeListener {

    void onResult(String content);

    void onError(int code, String msg);

    void onCancel();
}

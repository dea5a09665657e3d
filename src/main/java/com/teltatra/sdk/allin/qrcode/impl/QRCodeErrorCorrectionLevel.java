package com.teltatra.sdk.allin.qrcode.impl;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

/** The game's correctionLevel value ("L", "M", "Q" or "H") as zxing's level. */
public class QRCodeErrorCorrectionLevel {

    /** Null or any other value gives L, zxing's own default. */
    public static ErrorCorrectionLevel getLevelByValue(String value) {
        for (ErrorCorrectionLevel level : ErrorCorrectionLevel.values()) {
            if (level.name().equals(value)) {
                return level;
            }
        }
        return ErrorCorrectionLevel.L;
    }
}

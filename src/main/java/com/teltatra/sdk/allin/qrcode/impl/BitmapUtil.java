package com.teltatra.sdk.allin.qrcode.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {
    private static final String TAG = "BitmapUtil";

    /** The bitmap as a PNG in Base64 (no line breaks); null when it can't be compressed. */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
            return null;
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** The image that the Base64 text holds; null when it is no Base64 or no image. */
    public static Bitmap base64ToBitmap(String base64) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            Flog.e(TAG, "base64ToBitmap error: " + e.getMessage());
            return null;
        }
    }
}

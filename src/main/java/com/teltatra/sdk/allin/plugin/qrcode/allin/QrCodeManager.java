package com.teltatra.sdk.allin.plugin.qrcode.allin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** QR codes over zxing: encodes them to bitmaps, decodes them from bitmaps and from the scan screen's frames. */
public class QrCodeManager {
    private static final String TAG = "QrCodeManager";
    /** The decoder's code when a picture holds no readable QR code. */
    private static final int CODE_NOT_FOUND = 120001;

    private final AtomicReference<OnDecodeQrCodeListener> mScanListener = new AtomicReference<>();

    private QrCodeManager() {
    }

    public static QrCodeManager getInstance() {
        return Holder.INS;
    }

    /** A black on white code of at least width x height pixels (more when the code needs it); null on failure. */
    public Bitmap encodeQrcode(String content, int width, int height, ErrorCorrectionLevel level) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, level);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            Flog.e(TAG, "encodeQrcode error: " + e.getMessage());
            return null;
        }
    }

    /** Answers on the calling thread: onResult with the code's text, or onError(CODE_NOT_FOUND). */
    public void decodeQrcode(Context context, Bitmap bitmap, OnDecodeQrCodeListener listener) {
        String content = decode(bitmap);
        if (content == null) {
            listener.onError(CODE_NOT_FOUND, "no qrcode found in the picture");
        } else {
            listener.onResult(content);
        }
    }

    /** Opens the scan screen; it answers the listener with the first code it sees, or onCancel when closed. */
    public void scanQrCode(Activity activity, OnDecodeQrCodeListener listener) {
        mScanListener.set(listener);
        activity.startActivity(new Intent(activity, QrCodeScanActivity.class));
    }

    /** The scan's listener, handed over once. */
    OnDecodeQrCodeListener takeScanListener() {
        return mScanListener.getAndSet(null);
    }

    /** The text of the QR code in the picture, or null when there is none. */
    String decode(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
            return new QRCodeReader().decode(image, hints).getText();
        } catch (ReaderException e) {
            Flog.d(TAG, "decode: " + e);
            return null;
        }
    }

    private static class Holder {
        private static final QrCodeManager INS = new QrCodeManager();
    }
}

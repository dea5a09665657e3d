/*
 * Exposes QR-code generation, decoding of base64 images and camera scanning through a lazily
 * created singleton plugin. Results go back through BaseWrapperManager.wrapperCallback under the
 * "qrcode" module, with the method name, a code (1 on success), a message and a JSON data object.
 * Each entry point takes a loosely typed parameter map and validates it on the calling thread.
 * Generation and decoding then run on ThreadUtil's executor, converting between Bitmap and base64
 * with BitmapUtil. Decoding and scanning share decodeCallback, so their payload carries a
 * qrcodeContent field. Scanning checks the camera permission first and asks for it through
 * AllinPermission when it is missing.
 */
package com.teltatra.sdk.allin.qrcode.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.NoneUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.core.allin.AllinBaseManager;
import com.teltatra.sdk.allin.core.wrapper.BaseWrapperManager;
import com.teltatra.sdk.allin.plugin.permission.AllinPermission;
import com.teltatra.sdk.allin.plugin.permission.PermissionUnit;
import com.teltatra.sdk.allin.plugin.permission.RequestParams;
import com.teltatra.sdk.allin.plugin.permission.callback.OnRequestPermissionCallback;
import com.teltatra.sdk.allin.plugin.permission.internal.entity.SinglePermissionResult;
import com.teltatra.sdk.allin.plugin.qrcode.allin.OnDecodeQrCodeListener;
import com.teltatra.sdk.allin.plugin.qrcode.allin.QrCodeManager;
import com.teltatra.sdk.allin.qrcode.QRCodeTemplate;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeImpl extends QRCodeTemplate {

    private static final String TAG = "QRCodeImpl";

    /**
     * Private, so the only instance is the one Holder creates when getInstance is first called.
     */
    private QRCodeImpl() {

    }

    public static QRCodeImpl getInstance() {
        return Holder.INS;
    }

    /**
     * Empty. This plugin keeps no context of its own, and decodeQRCode fetches one from
     * AllinBaseManager when it needs one.
     */
    @Override
    public void attachBaseContext(Context base, String appId) {

    }

    @Override
    public String getPluginName() {
        return "qrcode-impl";
    }

    @Override
    public String getPluginVersion() {
        return "3.5.30";
    }

    /**
     * Reads qrcodeContent, qrcodeSizeInPixels and correctionLevel from params. Empty content is
     * rejected at once with 110008, and no background work is started.
     */
    public void generateQRCode(Map<String, Object> params) {
        String content = "";
        try {
            // A non-String value throws ClassCastException here. It is logged and leaves content
            // empty, so the emptiness check below rejects it.
            content = (String) params.get("qrcodeContent");
        } catch (Exception e) {
            Flog.e(TAG, "parse qrcodeContent error: " + e.getMessage());
        }
        if (TextUtils.isEmpty(content)) {
            BaseWrapperManager.getInstance().wrapperCallback("qrcode", "generateQRCode", 110008, "qrcodeContent cannot be empty", null);
            return;
        }
        int qrcodeSizeInPixels = 0;
        try {
            // String.valueOf turns a missing key into "null", whose parse fails and leaves 0. An
            // Integer 300 or the string "300" both parse, but a Double 300.0 becomes "300.0",
            // fails, and ends up as 256 below.
            qrcodeSizeInPixels = Integer.parseInt(String.valueOf(params.get("qrcodeSizeInPixels")));
        } catch (Exception e) {
            Flog.e(TAG, "parse qrcodeSizeInPixels error: " + e.getMessage());
        }
        // A zero or negative size, including the 0 left by a failed parse, falls back to 256, so
        // the image is 256x256.
        if (qrcodeSizeInPixels <= 0) {
            qrcodeSizeInPixels = 256;
        }
        String levelValue = "";
        try {
            levelValue = (String) params.get("correctionLevel");
        } catch (Exception e) {
            Flog.e(TAG, "parse correctionLevel error: " + e.getMessage());
        }
        // The lookup gets whatever was read, including an empty or null string, and
        // QRCodeErrorCorrectionLevel decides how such values map to a level.
        ErrorCorrectionLevel level = QRCodeErrorCorrectionLevel.getLevelByValue(levelValue);

        // These copies are effectively final, so the anonymous Runnable can capture them; the
        // reassigned content and size variables cannot be captured.
        String finalContent = content;
        int finalSizeInPixels = qrcodeSizeInPixels;
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                String base64Str = null;
                try {
                    // Width and height both come from the one size, so the image is square.
                    Bitmap bitmap = QrCodeManager.getInstance().encodeQrcode(finalContent, finalSizeInPixels, finalSizeInPixels, level);
                    // Codes follow the stage that failed: a null bitmap gives 110001, an empty
                    // base64 string gives 110002, any exception gives 110000, and success gives 1
                    // with an empty message.
                    if (bitmap == null) {
                        code = 110001;
                        msg = "bitmap is null, failed to encode qrcode";
                    } else {
                        base64Str = BitmapUtil.bitmapToBase64(bitmap);
                        if (TextUtils.isEmpty(base64Str)) {
                            code = 110002;
                            msg = "bitmap to base64 failed";
                        } else {
                            code = 1;
                            msg = "";
                        }
                    }
                } catch (Exception e) {
                    code = 110000;
                    msg = "generateQRCode error: " + e.getMessage();
                    Flog.e(TAG, msg);
                }
                // A data object is sent for every outcome. On failure base64Str is still null, and
                // JSONObject.put with a null value removes the key, so the object arrives empty.
                JSONObject data = new JSONObject();
                try {
                    data.put("base64QRCode", base64Str);
                } catch (JSONException e) {
                    // ignore
                }
                BaseWrapperManager.getInstance().wrapperCallback("qrcode", "generateQRCode", code, msg, data);
            }
        });
    }

    /**
     * Validates base64QRCode on the caller's thread, then converts and decodes on a worker thread.
     * Every outcome, including the listener callbacks, is reported through decodeCallback as
     * method decodeQRCode.
     */
    public void decodeQRCode(Map<String, Object> params) {
        String base64Str = "";
        try {
            // The cast failure is swallowed without logging, so a non-String value is treated like
            // an empty one and reported as 110008.
            base64Str = (String) params.get("base64QRCode");
        } catch (Exception e) {
            // ignore
        }
        if (TextUtils.isEmpty(base64Str)) {
            decodeCallback("decodeQRCode", 110008, "base64QRCode cannot be empty", "");
            return;
        }
        String finalBase64Str = base64Str;
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                Flog.d(TAG, "start decode qrcode");
                // A null bitmap means the base64 text could not be turned into an image. That is
                // reported as 110004 before any QR decoding is attempted.
                Bitmap bitmap = BitmapUtil.base64ToBitmap(finalBase64Str);
                if (bitmap == null) {
                    decodeCallback("decodeQRCode", 110004, "transfer base64 to bitmap failed", "");
                    return;
                }
                // The context comes from AllinBaseManager rather than from an Activity, unlike
                // scanQRCode.
                Context context = AllinBaseManager.getInstance().getContext();
                QrCodeManager.getInstance().decodeQrcode(context, bitmap, new OnDecodeQrCodeListener() {
                    private static final String METHOD_NAME = "decodeQRCode";

                    @Override
                    public void onResult(String content) {
                        decodeCallback(METHOD_NAME, 1, "", content);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // The listener's own code is folded into the message while the reported
                        // code stays 110003. For example, onError(5, "x") yields "subCode: 5,
                        // errorMsg: x".
                        decodeCallback(METHOD_NAME, 110003, "subCode: " + code + ", errorMsg: " + msg, "");
                    }

                    @Override
                    public void onCancel() {
                        decodeCallback(METHOD_NAME, 110005, "user cancel", "");
                    }
                });
            }
        });
    }

    /**
     * params is not read. Every outcome goes through the listener, so an invalid activity (110007)
     * or a denied permission (110006) arrives as code 110003 with the original as subCode, e.g.
     * "subCode: 110007, errorMsg: activity is null or is finishing".
     */
    public void scanQRCode(Map<String, Object> params) {
        final OnDecodeQrCodeListener listener = new OnDecodeQrCodeListener() {
            private static final String METHOD_NAME = "scanQRCode";

            @Override
            public void onResult(String content) {
                decodeCallback(METHOD_NAME, 1, "", content);
            }

            @Override
            public void onError(int code, String msg) {
                decodeCallback(METHOD_NAME, 110003, "subCode: " + code + ", errorMsg: " + msg, "");
            }

            @Override
            public void onCancel() {
                decodeCallback(METHOD_NAME, 110005, "user cancel", "");
            }
        };
        // The most recently tracked Activity hosts both the scanner and the permission request.
        Activity activity = ActivityLifeCycleManager.ins().getLastActivity();
        if (!NoneUtil.isValidActivity(activity)) {
            listener.onError(110007, "activity is null or is finishing");
            return;
        }
        if (AllinPermission.isGranted(activity, "android.permission.CAMERA")) {
            QrCodeManager.getInstance().scanQrCode(activity, listener);
        } else {
            // Both texts are localized strings looked up by key and passed to PermissionUnit
            // together with the camera permission.
            String permReasonDesc = LanguageUtil.getString(activity, "allin_teltatra_qrcode_camera_permission_request_desc");
            String permReasonGoToSetting = LanguageUtil.getString(activity, "allin_teltatra_qrcode_camera_permission_request_to_setting");
            PermissionUnit permissionUnit = new PermissionUnit("android.permission.CAMERA", permReasonDesc, permReasonGoToSetting);
            RequestParams requestParams = new RequestParams(activity)
                    .permission(permissionUnit)
                    .setRequestPermissionCallback(new OnRequestPermissionCallback() {
                        @Override
                        public void onSinglePermission(SinglePermissionResult requestResult) {
                            // Scanning starts from the same activity captured before the request,
                            // so the result goes through the same listener as the already-granted
                            // path.
                            if (requestResult.isGranted) {
                                QrCodeManager.getInstance().scanQrCode(activity, listener);
                            } else {
                                listener.onError(110006, "camera permission is request but no granted");
                            }
                        }
                    });
            AllinPermission.requestPermission(requestParams);
        }
    }

    /**
     * Shared reporter for decode and scan results. It logs every call, including the decoded
     * content, then wraps the content under qrcodeContent and forwards it to wrapperCallback under
     * the "qrcode" module.
     */
    private static void decodeCallback(String methodName, int code, String msg, String content) {
        Flog.d(TAG, "decodeCallback: " + methodName + ", code: " + code + ", msg: " + msg + ", qrcodeContent: " + content);
        JSONObject data = new JSONObject();
        try {
            data.put("qrcodeContent", content);
        } catch (JSONException e) {
            // ignore
        }
        BaseWrapperManager.getInstance().wrapperCallback("qrcode", methodName, code, msg, data);
    }

    /**
     * The JVM initializes Holder, and therefore INS, only when getInstance first touches it. Class
     * initialization runs once, so concurrent first calls see the same instance.
     */
    private static class Holder {
        private static final QRCodeImpl INS = new QRCodeImpl();
    }
}

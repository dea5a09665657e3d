package com.teltatra.sdk.allin.plugin.qrcode.allin;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.view.AllinFullScreenActivity;

import stubs.phone.Camera;

/**
 * The scan screen: shows the camera's frames and decodes them one after another off the main thread. The first
 * code found answers onResult; closing the screen (close button, back) answers onCancel.
 */
public class QrCodeScanActivity extends AllinFullScreenActivity {
    private static final String TAG = "QrCodeScanActivity";
    private static final long FRAME_INTERVAL_MS = 100;

    private ImageView mPreview;

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            // a screen destroyed for a configuration change stops too: its successor scans on
            if (isFinishing() || isDestroyed()) {
                return;
            }
            Bitmap frame = Camera.frame();
            if (frame == null) {
                ThreadUtil.executeUIDelay(this, FRAME_INTERVAL_MS);
                return;
            }
            mPreview.setImageBitmap(frame);
            ThreadUtil.execute(() -> {
                String content = QrCodeManager.getInstance().decode(frame);
                ThreadUtil.executeUI(() -> {
                    if (content == null) {
                        ThreadUtil.executeUIDelay(mNextFrame, FRAME_INTERVAL_MS);
                        return;
                    }
                    OnDecodeQrCodeListener listener = QrCodeManager.getInstance().takeScanListener();
                    if (listener != null) {
                        Flog.d(TAG, "scanned: " + content);
                        listener.onResult(content);
                    }
                    finish();
                });
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayout(this, "allin_teltatra_qrcode_scan_layout"));
        mPreview = findViewById(ResUtil.getId(this, "allin_teltatra_qrcode_preview"));
        findViewById(ResUtil.getId(this, "allin_teltatra_qrcode_close")).setOnClickListener(v -> finish());
        mNextFrame.run();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a screen rebuilt for a configuration change keeps the scan going
        OnDecodeQrCodeListener listener = isFinishing() ? QrCodeManager.getInstance().takeScanListener() : null;
        if (listener != null) {
            Flog.d(TAG, "scan closed");
            listener.onCancel();
        }
    }
}

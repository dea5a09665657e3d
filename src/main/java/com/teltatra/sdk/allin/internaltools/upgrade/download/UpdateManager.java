/*
 * One shared instance drives the APK upgrade. checkUpdate stores the version info and shows the
 * tip dialog. download streams the file on a worker thread and posts progress to the shared
 * listener. That listener then shows the progress dialog, installs on success, or shows the tip
 * again on failure. mCall ties a running download to cancel, and mVersionInfo feeds the retry and
 * the cancel-button rule.
 */
package com.teltatra.sdk.allin.internaltools.upgrade.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.core.allin.AllinBaseManager;
import com.teltatra.sdk.allin.core.data.AllinDataManager;
import com.teltatra.sdk.allin.core.utils.ResourceManager;
import com.teltatra.sdk.allin.internaltools.upgrade.UpdateTipDialog;
import com.teltatra.sdk.allin.internaltools.upgrade.UpgradeDelegate;
import com.teltatra.sdk.allin.internaltools.upgrade.handler.UpgradeHandlerFactory;
import com.teltatra.sdk.allin.internaltools.upgrade.model.HttpVersionInfo;
import com.teltatra.sdk.allin.internaltools.upgrade.model.UpgradeMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The in-app APK upgrade: the tip dialog, the download with its progress, the size and md5 check,
 * then the installer through the SDK's FileProvider. The upgrade counts as completed once the
 * installer is started or the player cancels; a failed download shows the tip dialog again.
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";
    /** FileProvider authority: the app's package + this suffix (see AndroidManifest.xml) */
    private static final String AUTHORITY_SUFFIX = ".allin.fileprovider";

    /** The download's progress and result, on the main thread. */
    public interface AllinApkUpgradeListener {
        void onProgress(int percent);

        void onSuccess(File apk);

        void onFailure(String reason);
    }

    private final OkHttpClient mClient = new OkHttpClient();
    private HttpVersionInfo mVersionInfo;
    /**
     * download writes this field and cancel reads it, possibly on another thread, so it is
     * volatile.
     */
    private volatile Call mCall;
    /**
     * The dialog is created by the first showProgress that finds a main activity and is cleared by
     * dismissProgress, so there is at most one at a time.
     */
    private ProgressDialog mProgressDialog;

    private final AllinApkUpgradeListener mApkUpgradeListener = new AllinApkUpgradeListener() {
        @Override
        public void onProgress(int percent) {
            showProgress(percent);
        }

        @Override
        public void onSuccess(File apk) {
            dismissProgress();
            install(apk);
            AllinDataManager.getInstance().setUpgradeCompletedStatus(true);
        }

        @Override
        public void onFailure(String reason) {
            Flog.e(TAG, "download failed: " + reason);
            dismissProgress();
            // The retry reuses the stored version info, so the player sees the same tip and can
            // restart the download. This repeats for as long as downloads fail.
            checkUpdate(mVersionInfo);
        }
    };

    private static class Holder {
        private static final UpdateManager INSTANCE = new UpdateManager();
    }

    public static UpdateManager getInstance() {
        return Holder.INSTANCE;
    }

    /** Shows the tip dialog whose button starts the download. */
    public void checkUpdate(HttpVersionInfo versionInfo) {
        setUpVersionInfo(versionInfo);
        // The version info is stored before the dialog shows, so the retry in onFailure and the
        // cancel-button rule in showProgress both see it.
        new UpdateTipDialog(UpgradeHandlerFactory.create(UpgradeMode.APK.getMode())).show();
    }

    /** True when the current upgrade is this APK download (the tip then names the file's size). */
    public boolean getCanDownloadApk() {
        // This compares references, not contents, so an equal but distinct HttpVersionInfo gives
        // false, and a null stored info gives false.
        return mVersionInfo != null && mVersionInfo == UpgradeDelegate.getCurrVersionInfo();
    }

    public void setUpVersionInfo(HttpVersionInfo versionInfo) {
        mVersionInfo = versionInfo;
    }

    public HttpVersionInfo getVersionInfo() {
        return mVersionInfo;
    }

    public AllinApkUpgradeListener getAllinApkUpgradeListener() {
        return mApkUpgradeListener;
    }

    /** Downloads the APK on a worker into the cache's allin_upgrade/ and checks its size and md5. */
    public void download(final HttpVersionInfo info, final AllinApkUpgradeListener listener) {
        Context context = AllinBaseManager.getInstance().getContext();
        // The name carries the version code; for example, version 42 becomes
        // allin_upgrade/upgrade_42.apk. An existing file of that name is overwritten.
        final File apk = new File(new File(context.getCacheDir(), "allin_upgrade"), "upgrade_" + info.getVersionCode() + ".apk");
        final Call call = mClient.newCall(new Request.Builder().url(info.getUrl()).build());
        // The call is stored before the worker starts, so cancel can reach it even before any byte
        // arrives.
        mCall = call;
        // This first progress runs on the calling thread rather than through executeUI.
        listener.onProgress(0);
        ThreadUtil.execute(() -> {
            String failure;
            try (Response response = call.execute()) {
                failure = save(response, info, apk, listener);
            } catch (Exception e) {
                failure = e.toString();
            }
            final String reason = failure;
            // Cancel is checked first, so a cancelled download only deletes its partial file and
            // reports nothing. Without this check, the failure path would reopen the tip dialog
            // after the player cancelled.
            if (call.isCanceled()) {
                apk.delete();
            } else if (reason != null) {
                apk.delete();
                ThreadUtil.executeUI(() -> listener.onFailure(reason));
            } else {
                ThreadUtil.executeUI(() -> listener.onSuccess(apk));
            }
        });
    }

    /** Writes the body to apk; the failure, or null when size and md5 match the version info. */
    private static String save(Response response, HttpVersionInfo info, File apk, AllinApkUpgradeListener listener)
            throws Exception {
        if (!response.isSuccessful()) {
            return "HTTP " + response.code();
        }
        ResponseBody body = response.body();
        // A positive size from the version info wins over the body length. contentLength is -1
        // when unknown, and then progress stays at 0.
        long total = info.getSize() > 0 ? info.getSize() : body.contentLength();
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        long done = 0;
        int percent = 0;
        if (!apk.getParentFile().isDirectory() && !apk.getParentFile().mkdirs()) {
            throw new IOException("cannot create " + apk.getParent());
        }
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apk)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                md5.update(buffer, 0, n);
                done += n;
                // For example, a total of 2,000,000 with 30,000 done gives 30000*100/2000000 = 1.
                // min caps the value at 100 if the body runs longer than expected.
                final int now = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
                // Only changes are posted, so the UI thread gets at most 100 progress tasks per
                // download.
                if (now != percent) {
                    percent = now;
                    ThreadUtil.executeUI(() -> listener.onProgress(now));
                }
            }
        }
        // Signum 1 keeps the digest positive and %032x pads leading zeros, so the hex always has
        // 32 digits.
        String sum = String.format("%032x", new BigInteger(1, md5.digest()));
        // Each check runs only when the version info supplies its value, so a size of 0 or less or
        // an empty md5 skips that check.
        if (info.getSize() > 0 && done != info.getSize()) {
            return "size " + done + ", expected " + info.getSize();
        }
        if (!TextUtils.isEmpty(info.getMd5()) && !sum.equalsIgnoreCase(info.getMd5())) {
            return "md5 " + sum + ", expected " + info.getMd5();
        }
        return null;
    }

    /** Stops a running download; the upgrade counts as completed. */
    public void cancel() {
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
        dismissProgress();
        AllinDataManager.getInstance().setUpgradeCompletedStatus(true);
    }

    private void showProgress(int percent) {
        Activity activity = ActivityLifeCycleManager.ins().getMainActivity();
        // Without a main activity, no dialog is created and this progress value is lost. A later
        // call creates the dialog once an activity exists.
        if (mProgressDialog == null && activity != null) {
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMax(100);
            mProgressDialog.setTitle(ResourceManager.getString(activity, "allin_teltatra_update_downloading"));
            // The dialog is not cancelable by back or an outside touch, so the cancel button is
            // the only way out, and a forced upgrade gets none.
            mProgressDialog.setCancelable(false);
            if (mVersionInfo != null && !mVersionInfo.isForce()) {
                mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel),
                        (dialog, which) -> cancel());
            }
            mProgressDialog.show();
        }
        if (mProgressDialog != null) {
            mProgressDialog.setProgress(percent);
        }
    }

    private void dismissProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private static void install(File apk) {
        Context context = AllinBaseManager.getInstance().getContext();
        // The authority must match the FileProvider declared in the manifest, or getUriForFile
        // throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required to start an activity from a non-activity context, and the read
        // grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Flog.d(TAG, "install " + uri);
        context.startActivity(intent);
    }
}

/*
 * Shows the upgrade prompt dialog over the main activity, using the version info captured when the
 * object is created. The download button hands off to the UpgradeModeHandler. The close button,
 * and any dismissal not made through dismiss(), mark the upgrade as completed and cancel the
 * handler. The dismissBySystem flag tells dismiss() calls apart from user-driven dismissals. Show,
 * cancel and close events are reported with the update trace id.
 */
package com.teltatra.sdk.allin.internaltools.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.core.data.AllinDataManager;
import com.teltatra.sdk.allin.core.utils.ResourceManager;
import com.teltatra.sdk.allin.core.wrapper.track.TraceIdManager;
import com.teltatra.sdk.allin.internaltools.KwaiUtil;
import com.teltatra.sdk.allin.internaltools.ResourceUtil;
import com.teltatra.sdk.allin.internaltools.ToolsReport;
import com.teltatra.sdk.allin.internaltools.upgrade.download.UpdateManager;
import com.teltatra.sdk.allin.internaltools.upgrade.handler.UpgradeModeHandler;
import com.teltatra.sdk.allin.internaltools.upgrade.model.HttpVersionInfo;
import com.teltatra.sdk.allin.internaltools.upgrade.model.UpgradeMode;

import java.util.HashMap;
import java.util.Map;

public class UpdateTipDialog {
    private UpgradeModeHandler mHandler;

    private Dialog alertDialog;
    //下载更新到本地
    private TextView gotoDownloadTv;
    //更新版本提示语
    private TextView tipTv;
    //关闭按钮
    private ImageView closeIv;
    /**
     * Set by dismiss() before it closes the dialog, so the dismiss listener skips the completion
     * mark and handler cancel. It is never cleared, so after dismiss() the instance does not
     * cancel the handler again.
     */
    private boolean dismissBySystem;

    /**
     * Read once when the dialog object is constructed. Later changes to the current version info
     * do not reach this dialog.
     */
    private HttpVersionInfo versionInfo = UpgradeDelegate.getCurrVersionInfo();

    public UpdateTipDialog(UpgradeModeHandler handler) {
        mHandler = handler;
    }

    public UpdateTipDialog show() {
        Activity activity = ActivityLifeCycleManager.ins().getMainActivity();
        // The layout and its child views are found by resource name at runtime, so the names here
        // must match the packaged resources.
        View updateTipDialogView = activity.getLayoutInflater().inflate(ResourceManager.findLayoutByName(activity, "allin_teltatra_update_tip_alert_dialog"), null);

        gotoDownloadTv = updateTipDialogView.findViewById(ResUtil.getId(activity, "bottom_tv"));
        gotoDownloadTv.setText(ResourceManager.getString(activity, "allin_teltatra_goto_download"));
        tipTv = updateTipDialogView.findViewById(ResUtil.getId(activity, "tip_tv"));
        closeIv = updateTipDialogView.findViewById(ResUtil.getId(activity, "close_btn"));
        alertDialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(updateTipDialogView);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // If show() throws, the exception is printed and the show event is not reported, but the
        // listeners below are still attached.
        try {
            alertDialog.show();
            if (versionInfo != null) {
                staticsShowDialog(versionInfo.isForce());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        gotoDownloadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.startUpgrade();
                // For the APK upgrade mode, the dialog closes through dismiss(), which leaves the
                // handler running. For other modes, the dialog stays open after the upgrade
                // starts.
                if (versionInfo.getUpgradeType() == UpgradeMode.APK.getMode()) {
                    dismiss();
                }
            }
        });

        if (versionInfo != null) {
            if (TextUtils.isEmpty(versionInfo.getDescription())) {
                String strFileSize = "";
                // The size suffix appears only when the size is positive and the UpdateManager
                // allows APK downloads. Otherwise an empty string fills the message's format
                // argument.
                if (versionInfo.getSize() > 0 && UpdateManager.getInstance().getCanDownloadApk()) {
                    strFileSize = "(" + KwaiUtil.getFileSizeStr(versionInfo.getSize()) + ")";
                }
                tipTv.setText(activity.getResources().getString(ResourceUtil.getString(activity, "allin_teltatra_update_tip_message"), strFileSize));
            } else {
                tipTv.setText(versionInfo.getDescription());
            }
            // With version info present, back press and outside touches cannot close the dialog.
            // Then only the close button or dismiss() ends it.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);

            if (versionInfo.isForce()) {
                //强更隐藏关闭按钮
                closeIv.setVisibility(View.GONE);
            } else {
                // 非强更显示关闭按钮，点击时报埋点同时弹窗消失。
                closeIv.setVisibility(View.VISIBLE);
                closeIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> extParams = new HashMap<>();
                        extParams.put("traceId", TraceIdManager.getInstance().getUpdateTraceId());
                        ToolsReport.report("allin_sdk_update_cancel_click", extParams);
                        // This dismissal comes from the user, so dismissBySystem is still false,
                        // and the dismiss listener marks the upgrade completed and cancels the
                        // handler.
                        alertDialog.dismiss();
                    }
                });
            }
        }

        //监听dialog消失，外部手动清空handler
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!dismissBySystem) {
                    //标记消除
                    AllinDataManager.getInstance().setUpgradeCompletedStatus(true);
                    mHandler.cancel();
                }
            }
        });
        // Runs only for dismissals Android treats as a cancel, such as back press. Cancelable is
        // turned off only when versionInfo is non-null, so in practice this path is reached only
        // without version info.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Map<String, Object> extParams = new HashMap<>();
                extParams.put("traceId", TraceIdManager.getInstance().getUpdateTraceId());
                ToolsReport.report("allin_sdk_update_cancel_click", extParams);
            }
        });

        return this;
    }

    public void dismiss() {
        // The flag must be set before dismissing, because the dismiss listener reads it. Nulling
        // alertDialog makes a second call do nothing.
        dismissBySystem = true;
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }
    }

    // 展示弹窗
    private void staticsShowDialog(boolean force) {
        Map<String, Object> params = new HashMap<>();
        // Forced upgrades are reported as "1" and optional ones as "2".
        params.put("force", force ? "1" : "2");
        params.put("type", versionInfo.getUpgradeType());
        params.put("traceId", TraceIdManager.getInstance().getUpdateTraceId());
        ToolsReport.report("allin_sdk_update_show", params);
    }
}

/*
 * Asks the server for the latest app version, decides whether the SDK itself should run an
 * upgrade, and reports the result to the game through the "onAppUpgradeListener" wrapper callback.
 * A successful response goes first through dispatchVersionInfo, which may start a download or show
 * a tip dialog. It then goes through callbackVersionInfo, which builds the JSON payload for the
 * game. Accepted version info is kept in a static field that UpgradeHandlerFactory reads back, so
 * it must be stored before a handler is created.
 */
package com.teltatra.sdk.allin.internaltools.upgrade;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.core.allin.AllinHostConstant;
import com.teltatra.sdk.allin.core.allin.AllinSystemUtils;
import com.teltatra.sdk.allin.core.data.AllinDataManager;
import com.teltatra.sdk.allin.core.wrapper.BaseWrapperManager;
import com.teltatra.sdk.allin.core.wrapper.track.TraceIdManager;
import com.teltatra.sdk.allin.internaltools.ToolsReport;
import com.teltatra.sdk.allin.internaltools.upgrade.download.UpdateManager;
import com.teltatra.sdk.allin.internaltools.upgrade.handler.UpgradeHandlerFactory;
import com.teltatra.sdk.allin.internaltools.upgrade.handler.UpgradeModeHandler;
import com.teltatra.sdk.allin.internaltools.upgrade.model.AppVersionInfoRequest;
import com.teltatra.sdk.allin.internaltools.upgrade.model.HttpVersionInfo;
import com.teltatra.sdk.allin.internaltools.upgrade.model.UpgradeMode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeDelegate {

    private static final String TAG = "UpgradeDelegate";

    private static HttpVersionInfo currVersionInfo = new HttpVersionInfo();

    public static HttpVersionInfo getCurrVersionInfo() {
        return currVersionInfo;
    }

    /**
     * 发起检查更新请求.
     *
     * @param initStatus 是否是initialize接口内部调用更新
     */
    public void startUpgrade(boolean initStatus) {
        requestGetVersionInfo(initStatus);
    }

    /**
     * 请求版本更新.
     *
     * @param initStatus 是否是initialize接口内部调用更新
     */
    private void requestGetVersionInfo(final boolean initStatus) {
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("app_id", AllinDataManager.getInstance().getAppId());
        eventMap.put("traceId", TraceIdManager.getInstance().generateUpdateTraceId());
        ToolsReport.report("allin_sdk_update_request", eventMap);

        KwaiHttp.ins().create(AppVersionInfoRequest.class).requestAppVersion(
                AllinHostConstant.getINS().getHostApp(),
                AllinDataManager.getInstance().getAppId()).subscribe(new KwaiHttp.KwaiHttpSubscriber<HttpVersionInfo>() {
            @Override
            public void onResponse(HttpVersionInfo response) {
                // Dispatch runs before the callback, so any SDK-side download or dialog is started
                // before the game hears of the result. The callback re-runs the same checks on its
                // own.
                dispatchVersionInfo(response, initStatus);
                callbackVersionInfo(response, initStatus);
            }

            @Override
            public void onFailure(KwaiNetException throwable) {
                Flog.e(TAG, String.format("强更接口调用失败 code:%s  msg:%s", throwable.getErrorCode(), throwable.getMessage()));
                //更新接口调用失败 - 传回错误信息
                BaseWrapperManager.getInstance().wrapperCallback("commonComp", "onAppUpgradeListener",
                        throwable.getErrorCode(), throwable.getMessage(), null);
            }
        });
    }

    /**
     * 版本信息处理，是否需要更新判断.
     *
     * @param currVersionInfo 后台返回版本信息
     * @param initStatus      是否是initialize接口内部调用更新
     */
    private void dispatchVersionInfo(HttpVersionInfo currVersionInfo, boolean initStatus) {
        // 接口返回值处理
        if (currVersionInfo.getResult() != 1) {
            Flog.d(TAG, "强更接口 code != 1 服务端返回失败");
            return;
        }

        // 游戏侧是否处理更新
        if (checkUpgradeInitParams(currVersionInfo, initStatus)) {
            // Custom UI, or a closed dialog for this kind of update, leaves everything to the
            // game, so neither the stored info nor the completed flag changes.
            Flog.d(TAG, "sdk不处理更新 回传版本信息给游戏");
            return;
        }

        String curPkg = AllinSystemUtils.getPackageName(); // 当前应用包名
        int curVersion = AllinSystemUtils.getVersionCode(); // 当前应用版本号

        // 最新版本号 <= 当前版本号
        if (currVersionInfo.getVersionCode() <= curVersion) {
            // Example: latest 10 against installed 10 stops here, as does any older server
            // version; only a strictly higher code goes on.
            Flog.d(TAG, "已是最新版本，无需更新");
            return;
        }
        // 渠道包包名 与 接口返回包名一致
        if (!curPkg.equals(currVersionInfo.getPackageName())) {
            // The version check comes first, so an older version with a different package ends as
            // up to date rather than as a package mismatch.
            Flog.d(TAG, "接口返回的包名 与 应用包名不一致 取消更新");
            return;
        }

        Flog.d(TAG, "执行sdk内置更新逻辑");
        // Marked not completed before any upgrade path starts; only the no-handler branch below
        // sets it back to true.
        AllinDataManager.getInstance().setUpgradeCompletedStatus(false);
        // Must be stored before UpgradeHandlerFactory.create, which reads the version info from
        // this static field rather than taking it as an argument.
        UpgradeDelegate.currVersionInfo = currVersionInfo;

        // Overseas builds always use UpdateManager's own check, whatever upgrade type the server
        // sent.
        if (AllinDataManager.getInstance().isOverseaEnv()) {
            UpdateManager.getInstance().checkUpdate(currVersionInfo);
            return;
        }

        int upgradeType = currVersionInfo.getUpgradeType();
        if (upgradeType == UpgradeMode.APK.getMode()) {
            UpdateManager.getInstance().checkUpdate(currVersionInfo);
            return;
        }

        UpgradeModeHandler upgradeModeHandler = UpgradeHandlerFactory.create(upgradeType);
        if (upgradeModeHandler != null) {
            new UpdateTipDialog(upgradeModeHandler).show();
        } else {
            // With no handler nothing is shown, so the completed flag cleared above is set back to
            // true.
            AllinDataManager.getInstance().setUpgradeCompletedStatus(true);
            Flog.d(TAG, "UpgradeModeHandler == null 国内更新中断");
        }
    }

    /**
     * 检查游戏侧 - 处理更新相关的参数配置.
     *
     * @param versionInfo 版本更新信息
     * @param initStatus  是否是initialize接口内部调用更新
     * @return true: sdk不处理更新，游戏处理更新逻辑 or 游戏侧不做处理 ； false：sdk处理
     */
    private boolean checkUpgradeInitParams(HttpVersionInfo versionInfo, boolean initStatus) {
        // The two close-dialog flags apply only when the check was triggered by initialize. On a
        // manual check they stay false, and only the custom UI setting can stop SDK handling.
        boolean isCustomUI = AllinDataManager.getInstance().getInitParamsData().isUpgradeCustomUI();
        boolean isCloseOptional = false; // 初始化-关闭可选弹窗
        boolean isCloseForce = false; // 初始化-关闭强更弹窗
        if (initStatus) {
            isCloseOptional = AllinDataManager.getInstance().getInitParamsData().isCloseOptionalUpgradeDialog();
            isCloseForce = AllinDataManager.getInstance().getInitParamsData().isCloseForcedUpgradeDialog();
        }
        // Custom UI wins regardless of force; otherwise the flag matching the update's force value
        // decides. For example, a forced update with only the optional dialog closed still returns
        // false.
        if (isCustomUI) {
            Flog.d(TAG, "自定义强更UI弹窗");
            return true;

        } else if (versionInfo.isForce() && isCloseForce) {
            Flog.d(TAG, "初始化-关闭强更弹窗");
            return true;

        } else if (!versionInfo.isForce() && isCloseOptional) {
            Flog.d(TAG, "初始化-关闭可选弹窗");
            return true;
        }
        return false;
    }

    /**
     * 将版本升级信息返给游戏侧.
     *
     * @param response   接口返回信息
     * @param initStatus 是否是initialize接口内部调用更新
     */
    private void callbackVersionInfo(HttpVersionInfo response, boolean initStatus) {
        // Code stays 1 with "success" both when the app is up to date and when an update is
        // available. The payload is empty only when the server result is not 1 or the package
        // differs.
        final JSONObject value = new JSONObject();
        int code = 1;
        String msg = "success";
        String curPkg = AllinSystemUtils.getPackageName(); // 当前应用包名
        int curVersion = AllinSystemUtils.getVersionCode(); // 当前应用版本号
        //接口返回值处理
        if (response.getResult() != 1) {
            code = response.getResult();
            msg = "强更接口调用失败";

        } else if (response.getVersionCode() <= curVersion) {
            //已是最新版本
            try {
                value.put("isUpgrade", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (!curPkg.equals(response.getPackageName())) {
            //包名不一致
            code = 20046;
            // The fixed code 20046 is paired with a message saying the server-configured package
            // name differs from the installed one.
            msg = "后台配置包名与当前应用包名不一致";

        } else {
            //当前版本号 < 最新版本号
            boolean isSDKHandle = false;
            // Mirrors checkUpgradeInitParams so that sdkHandled is exactly its negation; the two
            // checks must be changed together to stay in agreement.
            boolean isCustomUI = AllinDataManager.getInstance().getInitParamsData().isUpgradeCustomUI();
            boolean isCloseOptional = false; // 初始化-关闭可选弹窗
            boolean isCloseForce = false; // 初始化-关闭强更弹窗
            if (initStatus) {
                isCloseOptional = AllinDataManager.getInstance().getInitParamsData().isCloseOptionalUpgradeDialog();
                isCloseForce = AllinDataManager.getInstance().getInitParamsData().isCloseForcedUpgradeDialog();
            }
            if (isCustomUI) {
                isSDKHandle = false; // 自定义强更UI弹窗

            } else if (response.isForce() && isCloseForce) {
                isSDKHandle = false; // 初始化-关闭强更弹窗

            } else if (!response.isForce() && isCloseOptional) {
                isSDKHandle = false; // 初始化-关闭可选弹窗

            } else {
                // Example: latest 12, installed 10, same package, no custom UI, forced update,
                // initStatus false. The close flags stay false, so sdkHandled is true and
                // dispatchVersionInfo runs the upgrade.
                isSDKHandle = true;

            }

            try {
                value.put("isUpgrade", true);
                value.put("sdkHandled", isSDKHandle);
                value.put("force", response.isForce());
                value.put("version", response.getVersionCode());
                value.put("upgradeType", response.getUpgradeType());
                value.put("defaultUpgradeType", response.getDefaultUpgradeType());
                value.put("url", response.getUrl());
                value.put("description", response.getDescription());
                value.put("md5", response.getMd5());
                value.put("size", response.getSize());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        BaseWrapperManager.getInstance().wrapperCallback("commonComp", "onAppUpgradeListener", code, msg, value);
    }
}

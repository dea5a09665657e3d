/*
 * Eagerly created singleton component, registered under the name "tools_mock", that sets up the
 * mock tool. init builds a ToolsMockModel from the host, app id and device id, then an ApiLogger
 * and an AutoMonitorModel that is given that same logger. When the model reports that the mock
 * tool was opened, the component starts API monitoring, first asking for external storage write
 * permission below Android 10. showMockFloat and hideMockFloat forward to the model, and the
 * getters hand the three objects to other classes such as the function panel; all of them are null
 * until init has run.
 */
package com.teltatra.sdk.allin.comp.tools_mock;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.common_comp.CommonCompTemplate;
import com.teltatra.sdk.allin.comp.tools_mock.monitor.ApiLogger;
import com.teltatra.sdk.allin.comp.tools_mock.monitor.AutoMonitorModel;
import com.teltatra.sdk.allin.core.allin.AllinHostConstant;
import com.teltatra.sdk.allin.core.allin.AllinSystemUtils;
import com.teltatra.sdk.allin.core.data.AllinDataManager;
import com.teltatra.sdk.allin.plugin.permission.AllinPermission;
import com.teltatra.sdk.allin.plugin.permission.PermissionUnit;
import com.teltatra.sdk.allin.plugin.permission.RequestParams;
import com.teltatra.sdk.allin.plugin.permission.callback.OnRequestPermissionCallback;
import com.teltatra.sdk.allin.plugin.permission.internal.entity.SinglePermissionResult;

import java.util.Map;

public class ToolsMockTemplate extends CommonCompTemplate {
    private static final String TAG = "ToolsMockTemplate";
    private ToolsMockModel mModelToolsMock;
    private AutoMonitorModel mModelAutoMonitor;
    private ApiLogger mApiLogger;
    /**
     * Created when the class loads, so getInstance never returns null, but the fields above stay
     * null until init is called on this instance.
     */
    private static final ToolsMockTemplate sInstance = new ToolsMockTemplate();

    public static ToolsMockTemplate getInstance() {
        return sInstance;
    }

    @Override
    public void init() {
        super.init();
        // The host, app id and device id are read once, at init time, and fixed into the model.
        mModelToolsMock = new ToolsMockModel(AllinHostConstant.getINS().getHost(), AllinDataManager.getInstance().getAppId(), AllinSystemUtils.getDeviceID());
        // The callback leads to startMonitor, which dereferences mApiLogger and mModelAutoMonitor,
        // so both must be set before the callback can fire.
        mModelToolsMock.setOpenMockCallback(new ToolsMockModel.OnOpenMockCallback() {
            @Override
            public void onOpenMock() {
                // 打开测试工具后，自动开启监控log
                checkPermission();
            }
        });
        // Logger and monitor are created before mModelToolsMock.init() so the open-mock callback
        // finds both set, and the monitor shares this single logger instance.
        mApiLogger = new ApiLogger();
        mModelAutoMonitor = new AutoMonitorModel(mApiLogger);
        mModelToolsMock.init();
    }


    /**
     * The map argument is not read, and before init the call only writes a debug log;
     * hideMockFloat behaves the same way.
     */
    public void showMockFloat(Map<String, Object> map) {
        if (mModelToolsMock != null) {
            mModelToolsMock.showView();
        } else {
            Flog.d(TAG, "悬浮球未初始化");
        }
    }

    public void hideMockFloat(Map<String, Object> map) {
        if (mModelToolsMock != null) {
            mModelToolsMock.hideView();
        } else {
            Flog.d(TAG, "悬浮球未初始化");
        }
    }

    private void checkPermission() {
        // From Android 10 (Q) monitoring starts with no request. Below it, WRITE_EXTERNAL_STORAGE
        // is requested through the main activity, and only a grant starts monitoring while a
        // denial shows a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Flog.d("mock_monitor", "Android10及以上，不需要申请权限");
            startMonitor();
        } else {
            Flog.d("mock_monitor", "Android9.0及以下，需要申请权限");
            PermissionUnit permissionUnit = new PermissionUnit(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    "为了生成api监测日志（此功能仅在测试使用）" + "，" +
                            "需要申请您的文件读写权限",
                    "要生成api监测日志（此功能仅在测试使用）" + "，" +
                            "请在系统设置中打开游戏的文件读写权限");

            AllinPermission.requestPermission(
                    new RequestParams(ActivityLifeCycleManager.ins().getMainActivity()).permission(permissionUnit).
                            setRequestPermissionCallback(new OnRequestPermissionCallback() {
                                @Override
                                public void onSinglePermission(SinglePermissionResult pResult) {
                                    if (pResult.isGranted) {
                                        startMonitor();
                                    } else {
                                        ToastManager.showToast(ActivityLifeCycleManager.ins().getMainActivity(), "请同意权限后使用功能");
                                    }
                                }
                            }));
        }
    }

    /**
     * Writes a line to the model's log, then starts the logger before the monitor; needs init to
     * have created all three objects.
     */
    private void startMonitor() {
        Flog.d("mock_monitor", "开启api检测");
        mModelToolsMock.showLog("悬浮球展示，自动开启api检测");
        mApiLogger.start();
        mModelAutoMonitor.start();
    }

    @Override
    public void attachBaseContext(Context context, String appId) {

    }

    /**
     * Fixed name and version strings returned for the base template's overrides.
     */
    @Override
    public String getName() {
        return "tools_mock";
    }

    @Override
    public String getVersion() {
        return "3.5.30";
    }

    public ToolsMockModel getToolsMockModel() {
        return mModelToolsMock;
    }

    public AutoMonitorModel getAutoMonitorModel() {
        return mModelAutoMonitor;
    }

    public ApiLogger getApiLogger() {
        return mApiLogger;
    }
}

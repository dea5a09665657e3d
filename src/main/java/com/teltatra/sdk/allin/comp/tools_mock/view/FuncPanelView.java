/*
 * Debug panel view that shows the tool's functions in a grid, a command box and a log list.
 * Clicking a function logs its name, then it toggles API monitoring, sends a test crash command,
 * or logs the function's invokeSync result. Monitoring is started, stopped and restarted through
 * the ApiLogger and AutoMonitorModel held by the ToolsMockTemplate singleton, so the template must
 * have run init first. The command box takes a JSON object naming module, function, return type
 * and arguments, and runs it through AllinSDK after an optional delay. A long press hides the
 * whole panel.
 */
package com.teltatra.sdk.allin.comp.tools_mock.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.comp.tools_mock.ToolsMockTemplate;
import com.teltatra.sdk.allin.comp.tools_mock.func.ApiMonitorFunction;
import com.teltatra.sdk.allin.comp.tools_mock.func.BaseFunction;
import com.teltatra.sdk.allin.comp.tools_mock.monitor.ApiLogger;
import com.teltatra.sdk.allin.comp.tools_mock.monitor.AutoMonitorModel;
import com.teltatra.sdk.allin.comp.tools_mock.view.adapter.DebugLogAdapter;
import com.teltatra.sdk.allin.comp.tools_mock.view.adapter.FuncPanelAdapter;
import com.teltatra.sdk.allin.comp.tools_mock.view.adapter.ItemChildClickListener;
import com.teltatra.sdk.allin.core.AllinSDK;
import com.teltatra.sdk.allin.plugin.permission.AllinPermission;
import com.teltatra.sdk.allin.plugin.permission.PermissionUnit;
import com.teltatra.sdk.allin.plugin.permission.RequestParams;
import com.teltatra.sdk.allin.plugin.permission.callback.OnRequestPermissionCallback;
import com.teltatra.sdk.allin.plugin.permission.internal.entity.SinglePermissionResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能面板
 */
public class FuncPanelView extends FrameLayout {
    private static final String TAG = "FuncPanelView";
    private EditText mEtCmd;
    private EditText mEtCmdTimeDelay;
    private DebugLogAdapter mLogAdapter;

    public FuncPanelView(Context context) {
        super(context);
        // The layout is inflated into this view before the find calls below. initFuncPanel runs
        // first, but its click listener only reads mLogAdapter when a click happens, and by then
        // initLogView has set it.
        inflate(context, ResUtil.getLayout(context, "allin_teltatra_game_layout_func_panel"), this);
        initFuncPanel();
        initLogView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is set each time the view is attached, and setting it again only replaces
        // the previous one. GONE removes the panel from layout as well as hiding it.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                FuncPanelView.this.setVisibility(GONE);
                return true;
            }
        });
    }

    private void initFuncPanel() {
        GridView gvFunc = findViewById(ResUtil.getId(getContext(), "mock_allin_lv_func_panel"));
        FuncPanelAdapter funcPanelAdapter = new FuncPanelAdapter();
        gvFunc.setAdapter(funcPanelAdapter);
        funcPanelAdapter.setItemChildClickListener(new ItemChildClickListener<BaseFunction>() {
            @Override
            public void onChildViewClick(BaseAdapter adapter, View childView, int pos, BaseFunction itemData) {
                // Every click logs the function name as a header line before any output of its
                // own.
                mLogAdapter.add(String.format("-----%s-----", itemData.getFuncName()));
                // The cast requires every type-6 item to be an ApiMonitorFunction; another class
                // with that type would throw ClassCastException. Type 8 sends a command to the
                // crash module instead of calling invokeSync, so nothing follows its header in the
                // log.
                if (itemData.getFuncType() == 6) {
                    checkPermission((ApiMonitorFunction) itemData, adapter);
                } else if (itemData.getFuncType() == 8) {
                    // 发送一个crash类型的cmd给崩溃sdk，目前是测试崩溃的功能
                    AllinSDK.invoke("crash", "testCrash", null);
                } else {
                    // Any other type runs invokeSync on the UI thread and logs what it returns.
                    mLogAdapter.add(itemData.invokeSync());
                }
            }
        });

        mEtCmd = findViewById(ResUtil.getId(getContext(), "mock_allin_et_cmd"));
        mEtCmdTimeDelay = findViewById(ResUtil.getId(getContext(), "mock_allin_et_cmd_time_delay"));
        ((Button) findViewById(ResUtil.getId(getContext(), "mock_allin_btn_invoke"))).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delay is in milliseconds. The Handler is bound to the looper of the thread
                // running onClick, which is the UI thread. A delay that is no int runs the command
                // at once, as an empty one does.
                String delay = mEtCmdTimeDelay.getText().toString();
                if (!TextUtils.isEmpty(delay)) {
                    try {
                        // Integer.parseInt runs before postDelayed is called, so a bad number
                        // throws before anything is posted. Handler treats a negative delay as
                        // zero. invokeCmd reads the command box when it runs, so text edited
                        // during the delay is what gets sent.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                invokeCmd();
                            }
                        }, Integer.parseInt(delay));
                    } catch (NumberFormatException e) {
                        invokeCmd();
                    }
                } else {
                    invokeCmd();
                }

            }
        });
    }

    private void initLogView() {
        mLogAdapter = new DebugLogAdapter();
        ListView lvLog = findViewById(ResUtil.getId(getContext(), "mock_allin_lv_log"));
        lvLog.setAdapter(mLogAdapter);
        ((TextView) findViewById(ResUtil.getId(getContext(), "mock_allin_tv_clear_log"))).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing only empties the log list and leaves the monitor untouched.
                mLogAdapter.clear();
            }
        });
    }

    /**
     * Passes the add to ThreadUtil.executeUI, unlike the click handlers, which call the adapter
     * directly, so this is the entry for callers outside those handlers.
     */
    public void showLog(final String log) {
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                mLogAdapter.add(log);
            }
        });
    }

    /**
     * Below Q, if the permission is already granted, the click toggles like on newer versions. If
     * it has to be requested, a grant starts the logger and monitor directly and turns the item's
     * switch on; that path does not log invokeSync().
     */
    private void checkPermission(final ApiMonitorFunction apiMonitor, final BaseAdapter adapter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android10以及以上不需要申请权限
            handleMonitorClickEvent(apiMonitor, adapter);
        } else {
            // Android9.0及以下需要申请权限
            Activity activity = ActivityLifeCycleManager.ins().getMainActivity();
            // When the permission is already held, no prompt is shown and the click behaves as it
            // does on Android 10 and above.
            if (AllinPermission.isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                handleMonitorClickEvent(apiMonitor, adapter);
            } else {
                // The missing-permission message is logged before the request starts, whatever the
                // answer turns out to be.
                ToolsMockTemplate.getInstance().getToolsMockModel().showLog("无权限，无法完成检测，请同意权限后使用功能");
                PermissionUnit permissionUnit = new PermissionUnit(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        "为了生成api监测日志（此功能仅在测试使用）" + "，" +
                                "需要申请您的文件读写权限",
                        "要生成api监测日志（此功能仅在测试使用）" + "，" +
                                "请在系统设置中打开游戏的文件读写权限");

                AllinPermission.requestPermission(
                        new RequestParams(activity).permission(permissionUnit).
                                setRequestPermissionCallback(new OnRequestPermissionCallback() {
                                    @Override
                                    public void onSinglePermission(SinglePermissionResult pResult) {
                                        if (pResult.isGranted) {
                                            ToolsMockTemplate.getInstance().getToolsMockModel().showLog("检测模块开启成功，请跑测方法后查看报告");
                                            ToolsMockTemplate.getInstance().getApiLogger().start();
                                            ToolsMockTemplate.getInstance().getAutoMonitorModel().start();
                                            // The switch is only flipped when it is off, so after
                                            // a grant it is always on and matches the monitor that
                                            // was just started.
                                            if (!apiMonitor.isSwitchEnable()) {
                                                apiMonitor.changeSwitchEnable();
                                            }
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            ToastManager.showToast(ActivityLifeCycleManager.ins().getMainActivity(), "请同意权限后使用功能");
                                        }
                                    }
                                }));
            }
        }
    }

    /**
     * The switch is read before it is flipped: on means monitoring is running and gets stopped,
     * off means it gets restarted. The flip afterwards makes the switch match the new state, and
     * notifyDataSetChanged redraws the item.
     */
    private void handleMonitorClickEvent(ApiMonitorFunction apiMonitor, BaseAdapter adapter) {
        mLogAdapter.add(apiMonitor.invokeSync());
        if (apiMonitor.isSwitchEnable()) {
            stopMonitor();
        } else {
            restartMonitor();
        }
        apiMonitor.changeSwitchEnable();
        adapter.notifyDataSetChanged();
    }

    private void stopMonitor() {
        AutoMonitorModel autoMonitor = ToolsMockTemplate.getInstance().getAutoMonitorModel();
        ApiLogger apiLogger = ToolsMockTemplate.getInstance().getApiLogger();
        // The report is requested before either object is released, and the monitor is released
        // before the logger.
        autoMonitor.generateReport();
        autoMonitor.release();
        apiLogger.release();
    }

    private void restartMonitor() {
        AutoMonitorModel autoMonitor = ToolsMockTemplate.getInstance().getAutoMonitorModel();
        ApiLogger apiLogger = ToolsMockTemplate.getInstance().getApiLogger();
        // These use restart, while the first start in ToolsMockTemplate and the start after a
        // permission grant use start.
        autoMonitor.restart();
        apiLogger.restart();
    }

    private void invokeCmd() {
        // Empty text does nothing, and the box keeps its contents.
        String cmd = mEtCmd.getText().toString();
        Activity currentActivity = ActivityLifeCycleManager.ins().getMainActivity();
        if (!TextUtils.isEmpty(cmd)) {
            try {
                JSONObject cmdObj = new JSONObject(cmd);
                String module = cmdObj.optString("module");
                String func = cmdObj.optString("func");
                // optString gives an empty string for a missing key, so without returnType the
                // default branch runs and no result is shown. Lowercasing makes "Bool" match as
                // well.
                String returnType = cmdObj.optString("returnType").toLowerCase();
                Map<String, Object> dataMap = new HashMap<>();
                // Only a JSON object under args is copied, key by key, into the map, and each
                // value keeps its org.json type.
                JSONObject argsObj = cmdObj.optJSONObject("args");
                if (argsObj != null) {
                    Iterator<String> keyIterator = argsObj.keys();
                    while (keyIterator.hasNext()) {
                        String key = keyIterator.next();
                        dataMap.put(key, argsObj.get(key));
                    }
                }
                // int, float and long all go through invokeInt. Example:
                // {"module":"m","func":"f","returnType":"BOOLEAN","args":{"k":1}} calls invokeBool
                // with m, f and a map holding k=1, then shows the result in a toast.
                switch (returnType) {
                    case "string":
                        ToastManager.showToast(currentActivity, "cmd结果：" + AllinSDK.invokeString(module, func, dataMap));
                        break;
                    case "int":
                    case "float":
                    case "long":
                        ToastManager.showToast(currentActivity, "cmd结果：" + AllinSDK.invokeInt(module, func, dataMap));
                        break;
                    case "bool":
                    case "boolean":
                        ToastManager.showToast(currentActivity, "cmd结果：" + AllinSDK.invokeBool(module, func, dataMap));
                        break;
                    default:
                        AllinSDK.invoke(module, func, dataMap);
                        break;
                }
                // The box is cleared only after a call that did not throw.
                mEtCmd.setText("");
            } catch (Exception e) {
                ToastManager.showToast(currentActivity, "请检查CMD格式");
                e.printStackTrace();
            }
        }
    }

}

/*
 * Counts are kept in nested LinkedHashMaps, so the report lists modules and functions in the order
 * they were first seen. The callbacks and generateReport are synchronized on this object, so a
 * report never sees a half-updated counter. release does not clear the counts. Only restart clears
 * them, so a start after release adds to the old numbers.
 */
package com.teltatra.sdk.allin.comp.tools_mock.monitor;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.comp.tools_mock.ToolsMockTemplate;
import com.teltatra.sdk.allin.comp.tools_mock.common.JsonUtil;
import com.teltatra.sdk.allin.core.monitor.ApiMonitor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * API自动检测：从start（restart清零）到release，按模块和方法统计调用次数和返回结果次数；
 * generateReport把统计（JsonUtil格式化）写到面板日志和ApiLogger的日志文件。
 */
public class AutoMonitorModel implements ApiMonitor.Observer {
    private static final String TAG = "AutoMonitorModel";
    private final ApiLogger mApiLogger;
    /** module -> func -> {calls, results} */
    private final Map<String, Map<String, int[]>> mCounts = new LinkedHashMap<>();

    public AutoMonitorModel(ApiLogger apiLogger) {
        mApiLogger = apiLogger;
    }

    public void start() {
        ApiMonitor.addObserver(this);
    }

    public synchronized void restart() {
        mCounts.clear();
        start();
    }

    public void release() {
        ApiMonitor.removeObserver(this);
    }

    public synchronized void generateReport() {
        JSONObject report = new JSONObject();
        try {
            for (Map.Entry<String, Map<String, int[]>> module : mCounts.entrySet()) {
                JSONObject funcs = new JSONObject();
                for (Map.Entry<String, int[]> func : module.getValue().entrySet()) {
                    // For example, two calls to push.send with one result give
                    // {"push":{"send":{"calls":2,"results":1}}}.
                    funcs.put(func.getKey(), new JSONObject().put("calls", func.getValue()[0])
                            .put("results", func.getValue()[1]));
                }
                report.put(module.getKey(), funcs);
            }
        } catch (JSONException e) {
            Flog.e(TAG, "report: " + e);
        }
        String text = "API检测报告：\n" + JsonUtil.jsonFormat(report.toString());
        // The panel log shows it only while mock is open; otherwise ToolsMockModel sends the text
        // to Flog.
        ToolsMockTemplate.getInstance().getToolsMockModel().showLog(text);
        // ApiLogger drops the text when it has been released.
        mApiLogger.write(text);
    }

    @Override
    public synchronized boolean onApiCall(ApiMonitor.Section section, String module, String func, Map<String, Object> params) {
        // A function seen for the first time gets a zeroed counter, so its first call makes calls
        // 1.
        count(module, func)[0]++;
        return true;
    }

    @Override
    public synchronized void onApiResult(ApiMonitor.Section section, String module, String func, Object result) {
        // A result with no counted call still counts, leaving calls at 0 and results at 1.
        count(module, func)[1]++;
    }

    private int[] count(String module, String func) {
        // new int[2] starts at {0, 0}: index 0 counts calls and index 1 counts results.
        return mCounts.computeIfAbsent(module, k -> new LinkedHashMap<>()).computeIfAbsent(func, k -> new int[2]);
    }
}

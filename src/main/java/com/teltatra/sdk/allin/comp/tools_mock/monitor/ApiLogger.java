/*
 * start builds a new file path and registers with ApiMonitor. Each call or result callback then
 * becomes one appended line. release unregisters and clears the path, so later writes are dropped.
 * write is public so that AutoMonitorModel can append its report to the same file.
 */
package com.teltatra.sdk.allin.comp.tools_mock.monitor;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.core.allin.AllinBaseManager;
import com.teltatra.sdk.allin.core.monitor.ApiMonitor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * API检测日志：从start到release，把ApiMonitor看到的每次模块调用和结果各写一行到日志文件
 * （应用外部文件目录下 allin_api_log/api_时间.log，每次start/restart一个新文件）。
 */
public class ApiLogger implements ApiMonitor.Observer {
    private static final String TAG = "ApiLogger";
    private File mLogFile;

    public synchronized void start() {
        File dir = new File(AllinBaseManager.getInstance().getContext().getExternalFilesDir(null), "allin_api_log");
        dir.mkdirs();
        // Millisecond precision lets two starts in the same second get separate files; a start at
        // 10:15:30.250 gives a name ending "_101530_250.log".
        mLogFile = new File(dir, "api_" + now("yyyyMMdd_HHmmss_SSS") + ".log");
        Flog.d(TAG, "api log: " + mLogFile);
        ApiMonitor.addObserver(this);
    }

    public void restart() {
        // release runs first, so the old file is closed off before a new name is made.
        release();
        start();
    }

    public synchronized void release() {
        ApiMonitor.removeObserver(this);
        mLogFile = null;
    }

    @Override
    public boolean onApiCall(ApiMonitor.Section section, String module, String func, Map<String, Object> params) {
        write("call " + module + "." + func + " " + params);
        return true;
    }

    @Override
    public void onApiResult(ApiMonitor.Section section, String module, String func, Object result) {
        write("result " + module + "." + func + " " + result);
    }

    /** Appends a line to the current log file; nothing after release. */
    public synchronized void write(String text) {
        if (mLogFile == null) {
            return;
        }
        // Append mode adds to the end; the writer is reopened and closed for every line.
        try (FileWriter writer = new FileWriter(mLogFile, true)) {
            writer.write(now("HH:mm:ss.SSS") + " " + text + "\n");
        } catch (IOException e) {
            Flog.e(TAG, "write api log failed: " + e);
        }
    }

    private static String now(String pattern) {
        // A new formatter on each call, so no formatter instance is shared across threads;
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}

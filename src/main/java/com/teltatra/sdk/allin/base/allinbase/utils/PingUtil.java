package com.teltatra.sdk.allin.base.allinbase.utils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Runs the system ping. */
public class PingUtil {
    private static final String TAG = "PingUtil";

    /**
     * ping -c count [-W timeout s] host; returns its output, with "timeout" added when no reply
     * came (ping exits with 1: it prints only "100% packet loss" then), "" when it could not run.
     */
    public static String execPing(String host, int count, int timeout) {
        List<String> command = new ArrayList<>();
        command.add("ping");
        command.add("-c");
        command.add(String.valueOf(count));
        if (timeout > 0) {
            command.add("-W");
            command.add(String.valueOf(timeout));
        }
        command.add(host);
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            String output = out.toString("UTF-8");
            return process.waitFor() == 1 ? output + "\ntimeout" : output;
        } catch (Exception e) {
            Flog.e(TAG, "ping failed: " + e);
            return "";
        }
    }
}

/*
 * Pings a host once and turns the round-trip time into a JSON object keyed by the host string.
 * pingSync blocks the calling thread. pingAsync runs pingSync on a background thread and passes
 * the result to callbackPingResult, which reports it on the UI thread. Failures come back as the
 * sentinel strings below instead of times.
 */
package com.teltatra.sdk.allin.internaltools.ping;

import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.PingUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.core.wrapper.BaseWrapperManager;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PingManager {
    private static final String TAG = "PingManager";
    /**
     * Sentinel RTT values: -2 means the ping output mentioned a timeout, and -3 means the output
     * was empty, contained "unknown" or had no parseable time.
     */
    private static final String RTT_FOR_TIMEOUT = "-2";
    private static final String RTT_PARSE_ERROR = "-3";

    private PingManager() { }

    /**
     * The holder class is loaded on the first call, so the single instance is created lazily and
     * without explicit locking.
     */
    public static PingManager getInstance() {
        return PingManagerHolder.INSTANCE;
    }

    public JSONObject pingSync(Map<String, Object> params) {
        if (params == null) {
            // A null return, not an empty object, signals missing input. callbackPingResult maps
            // null to error code 20052.
            return null;
        }
        Object host = params.get("host");
        if (host == null) {
            return null;
        }
        String hostLink = String.valueOf(host);
        int timeout = 0;
        // Only an Integer or a numeric String is read. Any other type, or an unparseable string,
        // leaves the timeout at 0.
        if (params.containsKey("timeout")) {
            Object o = params.get("timeout");
            try {
                if (o instanceof Integer) {
                    timeout = (int) o;
                } else if (o instanceof String) {
                    timeout = Integer.parseInt((String) o);
                }

            } catch (Exception e) {
                Flog.d(TAG, "timeout parseInt exception: " + e);
            }
        }

        Flog.d(TAG, "start ping " + hostLink + " -w " + timeout);
        // Sends exactly one ping packet, using the parsed timeout.
        String result = PingUtil.execPing(hostLink, 1, timeout);
        Flog.d(TAG, "end ping result=" + result);
        String rttResult = parsePingRTT(result);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(hostLink, rttResult);
        } catch (Exception e) {
            Flog.d(TAG, "pingSync put data exception: " + e);
        }
        return jsonObject;
    }

    public void pingAsync(Map<String, Object> params) {
        ThreadUtil.execute(() -> callbackPingResult(pingSync(params)));
    }

    /**
     * 解析 ping 结果
     */
    private String parsePingRTT(String output) {
        // The text checks are case-insensitive. "unknown" is tested before "timeout", so output
        // containing both gives -3.
        if (TextUtils.isEmpty(output) || (output.toLowerCase().contains("unknown"))) {
            return RTT_PARSE_ERROR;
        }
        if (output.toLowerCase().contains("timeout")) {
            return RTT_FOR_TIMEOUT;
        }
        try {
            // Takes the digits between "=" and "ms". For example, "time=12.3 ms" matches "12.3 ",
            // which trim turns into "12.3". Only the first match in the output is used.
            Pattern p = Pattern.compile("(?<==)([.0-9\\s]+)(?=ms)");
            Matcher m = p.matcher(output);
            if (m.find()) {
                return m.group().trim().replaceAll("ms", "");
            }
        } catch (Exception e) {
            Flog.d(TAG, "parsePingRTT exception:" + e);
        }
        return RTT_PARSE_ERROR;
    }


    private void callbackPingResult(JSONObject jsonObject) {
        ThreadUtil.executeUI(() -> {
            if (jsonObject == null) {
                BaseWrapperManager.getInstance().wrapperCallback("commonComp", "pingAsync",
                        20052,
                        "host is null", null);
            } else {
                BaseWrapperManager.getInstance().wrapperCallback("commonComp", "pingAsync",
                        1,
                        "ping success", jsonObject);
            }
        });
    }

    private static class PingManagerHolder {
        private static final PingManager INSTANCE = new PingManager();
    }

}

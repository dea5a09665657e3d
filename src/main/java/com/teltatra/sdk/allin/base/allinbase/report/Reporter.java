package com.teltatra.sdk.allin.base.allinbase.report;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.sourcelib.gson.Gson;
import com.teltatra.sdk.allin.core.wrapper.track.TrackingTemplate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the modules' events to the tracking plugins. Each event carries its params, with object
 * values serialised to JSON, and the reporting module as allin_plugin_name/allin_plugin_version.
 */
public class Reporter {
    private static final String TAG = "Reporter";
    private static final Gson GSON = new Gson();

    /** Reports to every tracking plugin. */
    public static void report(String sdkName, String sdkVersion, String eventId, Map<String, Object> params) {
        reportBySDKId(sdkName, sdkVersion, null, eventId, params);
    }

    /** Reports to the tracking plugin named by sdkId ("hive" is bi-hive), or to all when it is null. */
    public static void reportBySDKId(String sdkName, String sdkVersion, String sdkId, String eventId,
                                     Map<String, Object> params) {
        Map<String, Object> event = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                event.put(entry.getKey(), toJsonValue(entry.getValue()));
            }
        }
        event.put("allin_plugin_name", sdkName);
        event.put("allin_plugin_version", sdkVersion);
        int count = 0;
        for (TrackingTemplate tracker : TrackingTemplate.getTrackers()) {
            String name = tracker.getTrackingName();
            if (sdkId == null || sdkId.equals(name) || name.endsWith("-" + sdkId)) {
                tracker.track(eventId, new HashMap<>(event));
                count++;
            }
        }
        Flog.d(TAG, "report " + eventId + " from " + sdkName + " to " + count + " tracker(s)");
    }

    private static Object toJsonValue(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        try {
            return new JSONTokener(GSON.toJson(value)).nextValue();
        } catch (JSONException e) {
            return String.valueOf(value);
        }
    }
}

package com.teltatra.sdk.allin.plugin.hive.bean;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** The fields common to a tracker's events: app, channel, device and session. */
public class CommonPackageBean {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** Sets a field; a null value is left out. */
    public CommonPackageBean put(String key, Object value) {
        if (value != null) {
            values.put(key, value);
        }
        return this;
    }

    public void setAppId(String appId) {
        put("appId", appId);
    }

    public void setRandomId(String randomId) {
        put("randomId", randomId);
    }

    public void setChannel(String channel) {
        put("channel", channel);
    }

    public void setPackageChannel(String packageChannel) {
        put("packageChannel", packageChannel);
    }

    public void setAllinSdkVersion(String allinSdkVersion) {
        put("allinSdkVersion", allinSdkVersion);
    }

    JSONObject toJSON() {
        return new JSONObject(values);
    }
}

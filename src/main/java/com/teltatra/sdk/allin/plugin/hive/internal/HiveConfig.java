/*
 * Settings in builder style, read by HiveTracker, which keeps this object and not a copy, so later
 * changes reach later tracks and uploads. Each identity setter also stores its value in
 * commonParams under a fixed key, and HiveTracker copies that map into every record's common
 * package. Host and app id address the upload, while the interval, report count and cache cap
 * steer batching and retry.
 */
package com.teltatra.sdk.allin.plugin.hive.internal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HiveTracker's settings: the collector host and app id, the upload figures, the fixed fields of
 * every event's common package (under the setters' names) and the listener that answers the
 * dynamic ones ("getServerId", "getSessionId", ...) at track time.
 */
public class HiveConfig {
    private String host;
    private String appId;
    /**
     * In seconds; 0 makes the upload timer fire with no delay.
     */
    private int reportInterval;
    /**
     * The batch size, and also the queue length at which the tracker uploads at once.
     */
    private int reportCount;
    /**
     * 0 or less means no cap on the queue.
     */
    private int maxCacheCount;
    /**
     * When this is null, every dynamic field is left out of the common package.
     */
    private DynamicParamListener dynamicParamListener;
    /**
     * Keeps insertion order; setting the same key again replaces its value in place.
     */
    private final Map<String, Object> commonParams = new LinkedHashMap<>();

    /**
     * Answers a dynamic key such as "getServerId" with its current value; null leaves that field
     * out.
     */
    public interface DynamicParamListener {
        String getDynamicParam(String key);
    }

    /**
     * Null values are stored here too, but CommonPackageBean.put skips them, so an unset field
     * never reaches the JSON.
     */
    private HiveConfig put(String key, Object value) {
        commonParams.put(key, value);
        return this;
    }

    public HiveConfig setHost(String host) {
        this.host = host;
        return this;
    }

    /**
     * Feeds both the upload's app_id query and the common package's appId field.
     */
    public HiveConfig setAppId(String appId) {
        this.appId = appId;
        return put("appId", appId);
    }

    public HiveConfig setChannel(String channel) {
        return put("channel", channel);
    }

    public HiveConfig setVersionName(String versionName) {
        return put("versionName", versionName);
    }

    public HiveConfig setVersionCode(int versionCode) {
        // Stored as an Integer, so it goes out as a JSON number.
        return put("versionCode", versionCode);
    }

    public HiveConfig setPackageName(String packageName) {
        return put("packageName", packageName);
    }

    public HiveConfig setOsVersion(String osVersion) {
        return put("osVersion", osVersion);
    }

    public HiveConfig setDeviceBrand(String deviceBrand) {
        return put("deviceBrand", deviceBrand);
    }

    public HiveConfig setDeviceModel(String deviceModel) {
        return put("deviceModel", deviceModel);
    }

    public HiveConfig setSdkVersion(String sdkVersion) {
        return put("sdkVersion", sdkVersion);
    }

    public HiveConfig setDistributionChannels(String distributionChannels) {
        return put("distributionChannels", distributionChannels);
    }

    public HiveConfig setNetworkType(String networkType) {
        return put("networkType", networkType);
    }

    public HiveConfig setNetworkIsp(String networkIsp) {
        return put("networkIsp", networkIsp);
    }

    public HiveConfig setPublishAppMarket(String publishAppMarket) {
        return put("publishAppMarket", publishAppMarket);
    }

    public HiveConfig setOverseaEnv(boolean overseaEnv) {
        return put("overseaEnv", overseaEnv);
    }

    /** Seconds between uploads of the queued events. */
    public HiveConfig setReportInterval(int seconds) {
        this.reportInterval = seconds;
        return this;
    }

    /** Events per upload; this many queued events are uploaded at once. */
    public HiveConfig setReportCount(int count) {
        this.reportCount = count;
        return this;
    }

    /** The most events kept while uploads fail; the oldest go first. */
    public HiveConfig setMaxCacheCount(int count) {
        this.maxCacheCount = count;
        return this;
    }

    public HiveConfig setDynamicParamListener(DynamicParamListener listener) {
        this.dynamicParamListener = listener;
        return this;
    }

    public String getHost() {
        return host;
    }

    public String getAppId() {
        return appId;
    }

    public int getReportInterval() {
        return reportInterval;
    }

    public int getReportCount() {
        return reportCount;
    }

    public int getMaxCacheCount() {
        return maxCacheCount;
    }

    public DynamicParamListener getDynamicParamListener() {
        return dynamicParamListener;
    }

    /**
     * Returns the live map, which HiveTracker reads for every record.
     */
    public Map<String, Object> getCommonParams() {
        return commonParams;
    }
}

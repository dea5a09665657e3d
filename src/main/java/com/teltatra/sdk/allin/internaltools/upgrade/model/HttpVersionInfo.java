/*
 * Read-only holder for the version-check response, filled by Gson-style deserialization through
 * the SerializedName keys. There are no setters, so absent keys leave Java defaults (0, false,
 * null).
 */
package com.teltatra.sdk.allin.internaltools.upgrade.model;

import com.teltatra.sdk.allin.base.allinbase.sourcelib.gson.annotations.SerializedName;

public class HttpVersionInfo {

    /**
     * UpgradeDelegate treats only 1 as success; any other value, including the default 0, stops
     * the upgrade.
     */
    @SerializedName("result")
    private int result;

    /**
     * Selects which close-dialog flag applies: forced updates check the forced flag, others the
     * optional one.
     */
    @SerializedName("force_update")
    private boolean force;

    @SerializedName("package")
    private String packageName;

    /**
     * Compared as an int against the installed version code; an update needs it strictly higher.
     */
    @SerializedName("latest_version_code")
    private int versionCode;

    @SerializedName("latest_version_name")
    private String versionName;

    @SerializedName("description")
    private String description;

    @SerializedName("file_size")
    private long size;

    @SerializedName("download_url")
    private String url;

    @SerializedName("checksum")
    private String md5;

    /**
     * 下载类型：直接下载地址(APK)/应用商店/外部浏览器.
     */
    @SerializedName("download_url_type")
    private int upgradeType;

    /**
     * 应用商店下载，应用商店跳转失败后下载类型默认APK包下载/外部浏览器.
     */
    @SerializedName("store_fail_type")
    private int defaultUpgradeType;

    public int getResult() {
        return result;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDescription() {
        return description;
    }

    public boolean isForce() {
        return force;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public String getMd5() {
        return md5;
    }

    public int getUpgradeType() {
        return upgradeType;
    }

    public int getDefaultUpgradeType() {
        return defaultUpgradeType;
    }
}

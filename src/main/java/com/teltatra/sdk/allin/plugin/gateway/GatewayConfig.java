package com.teltatra.sdk.allin.plugin.gateway;

/**
 * GatewayManager's settings: the app id, channel, package channel and app version sent with the
 * requests and matched against the CDN rules, the gateway host and the CDN host. Unset values are "".
 */
public class GatewayConfig {
    private String appId = "";
    private String channel = "";
    private String packageChannel = "";
    private String appVersion = "";
    private String host = "";
    private String cdnHost = "";

    public GatewayConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public GatewayConfig setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public GatewayConfig setPackageChannel(String packageChannel) {
        this.packageChannel = packageChannel;
        return this;
    }

    public GatewayConfig setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    /** The gateway's base URL (zone, server list and catalogue requests). */
    public GatewayConfig setHost(String host) {
        this.host = host;
        return this;
    }

    /** The CDN's base URL; the zone file is {cdnHost}/gm/{appId}/zoneServerInfos. */
    public GatewayConfig setCdnHost(String cdnHost) {
        this.cdnHost = cdnHost;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public String getPackageChannel() {
        return packageChannel;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getHost() {
        return host;
    }

    public String getCdnHost() {
        return cdnHost;
    }
}

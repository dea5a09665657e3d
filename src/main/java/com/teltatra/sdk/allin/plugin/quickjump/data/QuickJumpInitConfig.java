/*
 * Collects quick-jump setup through chained setters that each return this: host, app id, channel,
 * size scales and listeners. Server id, role level, zone id, app name and global config are not
 * stored. Each call asks the dynamic param listener for them, keyed by the FUNC_ names, so they
 * reflect the caller's state at that moment. Without that listener they read as empty strings, and
 * feedback reads as false.
 */
package com.teltatra.sdk.allin.plugin.quickjump.data;

import com.teltatra.sdk.allin.plugin.quickjump.internal.OnClickAppMarketListener;
import com.teltatra.sdk.allin.plugin.quickjump.internal.OnInnerJumpListener;

public class QuickJumpInitConfig {

    /**
     * Supplies values on demand: getParam receives one of the FUNC_ names and returns the matching
     * value.
     */
    public interface IQuickJumpDynamicParamListener {

        String FUNC_GET_SERVER_ID = "getServerId";
        String FUNC_GET_ROLE_LEVEL = "getRoleLevel";
        String FUNC_GET_ZONE_ID = "getZoneId";
        String FUNC_GET_APP_NAME = "getAppName";
        String FUNC_GET_GLOBAL_CONFIG = "getGlobalConfig";
        String FUNC_IS_FEED_BACK_ENABLE = "isFeedBackEnable";

        Object getParam(String functionName);
    }

    private String host;

    private String appId;

    private String channel;

    private OnClickAppMarketListener onClickAppMarketListener;

    private OnInnerJumpListener onInnerJumpListener;

    /**
     * Used until setWidthScale replaces it; heightScale below likewise starts at 80 until
     * setHeightScale is called.
     */
    private double widthScale = 71d;

    private double heightScale = 80d;

    private IQuickJumpDynamicParamListener quickJumpDynamicParamListener;

    public String getHost() {
        return host;
    }

    public QuickJumpInitConfig setHost(String host) {
        this.host = host;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public QuickJumpInitConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public QuickJumpInitConfig setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getServerId(){
        if (getQuickJumpDynamicParamListener() != null){
            // String.valueOf turns a null param into the text "null" rather than an empty string;
            // only a missing listener gives "". The other getters below work the same way.
            return String.valueOf(getQuickJumpDynamicParamListener().getParam(IQuickJumpDynamicParamListener.FUNC_GET_SERVER_ID));
        }
        return "";
    }

    public String getRoleLevel(){
        if (getQuickJumpDynamicParamListener() != null){
            return String.valueOf(getQuickJumpDynamicParamListener().getParam(IQuickJumpDynamicParamListener.FUNC_GET_ROLE_LEVEL));
        }
        return "";
    }

    public String getZoneId(){
        if (getQuickJumpDynamicParamListener() != null){
            return String.valueOf(getQuickJumpDynamicParamListener().getParam(IQuickJumpDynamicParamListener.FUNC_GET_ZONE_ID));
        }
        return "";
    }

    public String getGlobalConfig(){
        if (getQuickJumpDynamicParamListener() != null){
            return String.valueOf(getQuickJumpDynamicParamListener().getParam(IQuickJumpDynamicParamListener.FUNC_GET_GLOBAL_CONFIG));
        }
        return "";
    }

    public String getAppName(){
        if (getQuickJumpDynamicParamListener() != null){
            return String.valueOf(getQuickJumpDynamicParamListener().getParam(IQuickJumpDynamicParamListener.FUNC_GET_APP_NAME));
        }
        return "";
    }

    public QuickJumpInitConfig setOnClickAppMarketListener(OnClickAppMarketListener onClickAppMarketListener) {
        this.onClickAppMarketListener = onClickAppMarketListener;
        return this;
    }

    public OnClickAppMarketListener getOnClickAppMarketListener() {
        return onClickAppMarketListener;
    }

    public OnInnerJumpListener getOnInnerJumpListener() {
        return onInnerJumpListener;
    }

    public QuickJumpInitConfig setOnInnerJumpListener(OnInnerJumpListener onInnerJumpListener) {
        this.onInnerJumpListener = onInnerJumpListener;
        return this;
    }

    /**
     * Accepts a Boolean, or a String parsed without regard to case, so "TRUE" counts as true. Any
     * other type, null, or a missing listener gives false.
     */
    public boolean isFeedBackEnable() {
        if (getQuickJumpDynamicParamListener() != null) {
            Object param = getQuickJumpDynamicParamListener().getParam(IQuickJumpDynamicParamListener.FUNC_IS_FEED_BACK_ENABLE);
            if (param instanceof Boolean) {
                return (boolean) param;
            } else if (param instanceof String) {
                return Boolean.parseBoolean((String) param);
            }
        }
        return false;
    }

    public IQuickJumpDynamicParamListener getQuickJumpDynamicParamListener() {
        return quickJumpDynamicParamListener;
    }

    public QuickJumpInitConfig setQuickJumpDynamicParamListener(IQuickJumpDynamicParamListener quickJumpDynamicParamListener) {
        this.quickJumpDynamicParamListener = quickJumpDynamicParamListener;
        return this;
    }

    public double getHeightScale() {
        return heightScale;
    }

    public QuickJumpInitConfig setHeightScale(double heightScale) {
        this.heightScale = heightScale;
        return this;
    }

    public double getWidthScale() {
        return widthScale;
    }

    public QuickJumpInitConfig setWidthScale(double widthScale) {
        this.widthScale = widthScale;
        return this;
    }
}

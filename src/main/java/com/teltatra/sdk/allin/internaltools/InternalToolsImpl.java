/*
 * Exposes the internal tools as one singleton. init and checkAppUpgrade each start a new
 * UpgradeDelegate. Pings go to the PingManager singleton, and the web view calls pass their params
 * unchanged to WebViewImpl's static methods. getName and getVersion also label every ToolsReport
 * event, so changing them changes how those reports are filed.
 */
package com.teltatra.sdk.allin.internaltools;

import android.content.Context;

import com.teltatra.sdk.allin.common_comp.CommonCompTemplate;
import com.teltatra.sdk.allin.internaltools.ping.PingManager;
import com.teltatra.sdk.allin.internaltools.upgrade.UpgradeDelegate;

import java.util.Map;

import org.json.JSONObject;

/**
 * The internal tools' entry in module "commonComp": ping, the game web view and the app upgrade.
 * SDK init runs the upgrade check; the game runs its own with checkAppUpgrade.
 */
public class InternalToolsImpl extends CommonCompTemplate {

    private static class Holder {
        private static final InternalToolsImpl INSTANCE = new InternalToolsImpl();
    }

    public static InternalToolsImpl getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Left empty, so nothing runs for these tools at attach time.
     */
    @Override
    public void attachBaseContext(Context base, String appId) {
    }

    @Override
    public void init() {
        // The template's init runs before the upgrade check starts.
        super.init();
        // The SDK's own check passes true here, and the game's checkAppUpgrade passes false. That
        // argument is the only difference between the two calls.
        new UpgradeDelegate().startUpgrade(true);
    }

    @Override
    public String getName() {
        return "internal_tools";
    }

    @Override
    public String getVersion() {
        return "3.5.30";
    }

    /** Answers through onAppUpgradeListener. */
    public void checkAppUpgrade(Map<String, Object> params) {
        // params is not read here. Each call builds a new UpgradeDelegate, so two quick calls
        // start two checks.
        new UpgradeDelegate().startUpgrade(false);
    }

    public JSONObject pingSync(Map<String, Object> params) {
        return PingManager.getInstance().pingSync(params);
    }

    public void pingAsync(Map<String, Object> params) {
        PingManager.getInstance().pingAsync(params);
    }

    public void initConfig(Map<String, Object> params) {
        WebViewImpl.initConfig(params);
    }

    public void openWebViewUrl(Map<String, Object> params) {
        WebViewImpl.openWebViewUrl(params);
    }

    public void closeWebView(Map<String, Object> params) {
        WebViewImpl.closeWebView(params);
    }

    public boolean registerJSBridge(Map<String, Object> params) {
        return WebViewImpl.registerJSBridge(params);
    }

    public boolean callJs(Map<String, Object> params) {
        return WebViewImpl.callJs(params);
    }
}

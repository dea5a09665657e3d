package com.teltatra.sdk.allin.base.allinbase.views.webview.bridge;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * A native function the page reaches by navigating to jsbridge://&lt;getBridgeName()&gt;?...
 */
public abstract class BaseBridge {

    /**
     * Extra parameters given by the one who opens the page (AllinWebView.addBridgeParameters).
     */
    protected final Map<String, Object> mCustomParameters = new HashMap<>();

    public abstract void executeIFrameJS(AllinWebView webView, Uri uri);

    public abstract String getBridgeName();

    public void addCustomParameters(Map<String, Object> parameters) {
        if (parameters != null) {
            mCustomParameters.putAll(parameters);
        }
    }
}

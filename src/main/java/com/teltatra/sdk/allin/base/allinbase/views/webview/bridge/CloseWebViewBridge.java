/*
 * Handles the closeWebView bridge by closing the web view's container, ignoring the URI's query.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.bridge;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;

/**
 * jsbridge://closeWebView: closes the container that shows the page.
 */
public class CloseWebViewBridge extends BaseBridge {

    @Override
    public void executeIFrameJS(AllinWebView webView, Uri uri) {
        // AllinWebFrameView registers its finish() as the web view's close-container listener.
        webView.closeContainer();
    }

    @Override
    public String getBridgeName() {
        return "closeWebView";
    }
}

package com.teltatra.sdk.allin.base.allinbase.views.webview.bridge;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;

/**
 * jsbridge://finish: the page is done; its container finishes (activity) or is removed (overlay).
 * The container decides through the web view's close listeners, as for closeWebView.
 */
public class FinishBridge extends BaseBridge {

    @Override
    public void executeIFrameJS(AllinWebView webView, Uri uri) {
        webView.closeContainer();
    }

    @Override
    public String getBridgeName() {
        return "finish";
    }
}

/*
 * Reloads the web view that sent the bridge call. A single shared instance serves every page,
 * which works because the bridge holds no state of its own.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.bridge;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;

/**
 * jsbridge://reload from the timeout page: loads the page again.
 */
public class ReloadBridge extends BaseBridge {

    /**
     * Holder idiom: the instance is created on first getInstance, and class initialisation makes
     * that thread-safe.
     */
    private static class Holder {
        private static final ReloadBridge INSTANCE = new ReloadBridge();
    }

    public static ReloadBridge getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void executeIFrameJS(AllinWebView webView, Uri uri) {
        webView.reload();
    }

    @Override
    public String getBridgeName() {
        return "reload";
    }
}

package com.teltatra.sdk.allin.base.allinbase.views.webview.observer;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;

/**
 * Events of an AllinWebView's page. Every callback does nothing by default, so subclasses override
 * only the ones they need.
 */
public class WebViewObserver {

    public void onLoadCompleted(AllinWebView allinWebView) {
    }

    public void onRefreshTitle(String title) {
    }

    /**
     * @return true when the url is handled here and the web view must not load it.
     */
    public boolean onInterceptUrlLoading(AllinWebView allinWebView, String url) {
        return false;
    }

    public void onTimeout(int errorCode, String description) {
    }

    public void onCloseContainer() {
    }

    public void onCloseBtnVisibilityChanged(int visibility) {
    }

    public void onReload() {
    }
}

package com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;

/** Called when the page's progress reaches 100. */
public interface OnLoadUrlCompletedListener {
    void completed(AllinWebView allinWebView);
}

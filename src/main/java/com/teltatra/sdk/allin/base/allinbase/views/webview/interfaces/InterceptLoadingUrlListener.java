package com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;

public interface InterceptLoadingUrlListener {
    /** The answer becomes shouldOverrideUrlLoading's: true keeps the web view from loading the url. */
    boolean load(AllinWebView allinWebView, String url);
}

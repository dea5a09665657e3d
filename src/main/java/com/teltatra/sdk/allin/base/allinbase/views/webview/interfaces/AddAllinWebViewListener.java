package com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;

/** Called once the web view is in its parent, before bridges, cookies and the url are applied. */
public interface AddAllinWebViewListener {
    void success(AllinWebView allinWebView);
}

package com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces;

/** Gets the authority of every scheme url the page navigates to. */
public interface InterceptBridgeFunNameListener {
    void funName(String funName);
}

package com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces;

/** The page asked to close whatever shows it. */
public interface AllinWebViewCloseContainerListener {
    void close();
}

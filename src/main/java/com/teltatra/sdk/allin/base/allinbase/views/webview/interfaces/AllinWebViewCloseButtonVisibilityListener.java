package com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces;

/** The page asked to show (View.VISIBLE) or hide (View.GONE) the close buttons. */
public interface AllinWebViewCloseButtonVisibilityListener {
    void visibility(int visibility);
}

package com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces;

/** The page asked for a new title; "" while the timeout page is shown. */
public interface AllinWebRefreshTitleListener {
    void refresh(String title);
}

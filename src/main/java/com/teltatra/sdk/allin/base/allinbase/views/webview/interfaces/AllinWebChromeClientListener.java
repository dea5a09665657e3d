/*
 * Receives the page's title and its loading progress as they change.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces;

public interface AllinWebChromeClientListener {
    void onReceivedTitle(String title);

    void onProgressChanged(int newProgress);
}

/*
 * A callback with no arguments, run when the web page reloads.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces;

public interface AllinWebReloadListener {
    void webViewReloadListener();
}

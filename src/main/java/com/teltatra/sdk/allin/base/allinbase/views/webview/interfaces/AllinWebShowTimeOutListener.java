/*
 * Receives an error code and description when the timeout page is to be shown.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces;

public interface AllinWebShowTimeOutListener {
    void showTimeOutWebView(int errorCode, String description);
}

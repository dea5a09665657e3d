/*
 * Shows or hides the container's close buttons from the page's "visible" parameter, through the
 * web view's visibility setter.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.bridge;

import android.net.Uri;
import android.view.View;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;

/**
 * jsbridge://toggleCloseBtn?visible=true|false: shows or hides the container's close buttons.
 */
public class ToggleCloseBtnBridge extends BaseBridge {

    @Override
    public void executeIFrameJS(AllinWebView webView, Uri uri) {
        // parseBoolean is true only for "true" in any case, so visible=TRUE shows the buttons
        // while visible=1, any other value or no parameter hides them.
        boolean visible = Boolean.parseBoolean(uri.getQueryParameter("visible"));
        webView.setCloseButtonVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getBridgeName() {
        return "toggleCloseBtn";
    }
}

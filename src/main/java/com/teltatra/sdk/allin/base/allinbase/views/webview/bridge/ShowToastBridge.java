/*
 * Shows a toast for web content by joining the msg and code query parameters of the bridge URI as
 * msg[code] and showing the result through ToastManager with the web view's context.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.bridge;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;

public class ShowToastBridge extends BaseBridge {
    @Override
    public void executeIFrameJS(AllinWebView webView, Uri uri) {
        try {
            String code = uri.getQueryParameter("code");
            String msg = uri.getQueryParameter("msg");
            // For msg=Saved and code=0 the text is "Saved[0]". A missing parameter is formatted as
            // null, giving for example "Saved[null]".
            ToastManager.showToast(webView.getContext(), String.format("%s[%s]", msg, code));
        } catch (Exception e) {
            Flog.d(getBridgeName(), "executeIFrameJS e:" + e.getMessage());
        }
    }

    @Override
    public String getBridgeName() {
        return "showToast";
    }
}

/*
 * Hands a url from the bridge uri to the system as a view intent, so whichever installed app
 * handles its scheme opens it. An absent url is ignored silently, and a failed launch is logged.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.bridge;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;

/**
 * jsbridge://openOutsideBrowser?url=...: opens the url in the phone's browser.
 */
public class OpenOutsideBrowser extends BaseBridge {

    @Override
    public void executeIFrameJS(AllinWebView webView, Uri uri) {
        // Same "url" parameter as OpenBrowserBridge.
        String url = uri.getQueryParameter(OpenBrowserBridge.KEY_URL);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Uri.parse does not check the url; an unhandled scheme shows up only as the exception
        // below.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because the web view's context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // ActivityNotFoundException, when no app takes the intent, is caught and logged.
        try {
            webView.getContext().startActivity(intent);
        } catch (Exception e) {
            Flog.e(getBridgeName(), "executeIFrameJS e:" + e);
        }
    }

    @Override
    public String getBridgeName() {
        return "openOutsideBrowser";
    }
}

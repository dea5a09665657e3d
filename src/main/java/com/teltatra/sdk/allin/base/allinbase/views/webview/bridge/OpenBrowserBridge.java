/*
 * Reads a url from the bridge uri and opens it as a new SDK web page through AllinWebViewManager.
 * The host activity is the web view's own context when that is an Activity, or else the last
 * activity the lifecycle manager knows. Nothing opens when either the url or an activity is
 * missing.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.bridge;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.AllinWebViewConfig;

/**
 * jsbridge://openBrowser?url=...: opens the url in a new SDK web page with back and close buttons,
 * over the page's activity (or the current one).
 */
public class OpenBrowserBridge extends BaseBridge {
    /**
     * Package-visible so OpenOutsideBrowser reads the same query parameter name.
     */
    static final String KEY_URL = "url";

    @Override
    public void executeIFrameJS(AllinWebView webView, Uri uri) {
        String url = uri.getQueryParameter(KEY_URL);
        // A web view built on a MutableContextWrapper is not an Activity instance, so such pages
        // always take the fallback, which can be null.
        Activity activity = webView.getContext() instanceof Activity
                ? (Activity) webView.getContext() : ActivityLifeCycleManager.ins().getLastActivity();
        // An empty or absent url, or no activity at all, ends the call with a debug log and no
        // page.
        if (TextUtils.isEmpty(url) || activity == null) {
            Flog.d(getBridgeName(), "no url or activity: " + uri);
            return;
        }
        // The new page gets only the url and an enabled fixed-title close button; every other
        // setting is the builder's default.
        AllinWebViewManager.getInstance().openWebView(activity, new AllinWebViewConfig.Builder()
                .setUrl(url)
                .setFixedTitleCloseBtnEnabled(true)
                .build());
    }

    @Override
    public String getBridgeName() {
        return "openBrowser";
    }
}

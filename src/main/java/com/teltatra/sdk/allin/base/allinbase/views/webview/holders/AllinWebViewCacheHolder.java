package com.teltatra.sdk.allin.base.allinbase.views.webview.holders;

import android.app.Application;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Looper;
import android.webkit.WebView;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;

/**
 * Keeps one WebView built in advance (building the first WebView of a process is slow), made when
 * the main thread is idle. Every WebView handed out sits on a MutableContextWrapper, so that a
 * container can re-base it on its own activity.
 */
public class AllinWebViewCacheHolder {
    private static final String TAG = "AllinWebViewCacheHolder";

    private static Application sApplication;
    private static WebView sCachedWebView;

    public static void init(Application application) {
        sApplication = application;
        prepareWebView();
    }

    /**
     * The cached WebView re-based on context, or a new one; works before init too. Main thread only.
     */
    public static WebView acquireWebViewInternal(Context context) {
        WebView webView = sCachedWebView;
        sCachedWebView = null;
        if (webView == null) {
            return new WebView(new MutableContextWrapper(context));
        }
        ((MutableContextWrapper) webView.getContext()).setBaseContext(context);
        return webView;
    }

    /**
     * Builds the next cached WebView once the main thread is idle; does nothing before init.
     */
    public static void prepareWebView() {
        if (sApplication == null) {
            return;
        }
        ThreadUtil.executeUI(() -> Looper.myQueue().addIdleHandler(() -> {
            if (sCachedWebView == null) {
                try {
                    sCachedWebView = new WebView(new MutableContextWrapper(sApplication));
                } catch (Throwable e) {
                    // e.g. no WebView package on the device: pages then build their own.
                    Flog.e(TAG, "prepareWebView: " + e);
                }
            }
            return false;
        }));
    }
}

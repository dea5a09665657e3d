/*
 * Wraps a WebView in a FrameLayout that adds a thin load progress bar, a second WebView used as a
 * timeout or error page, a URL-scheme JavaScript bridge and cookie setup. loadUrl records the page
 * host, writes the stored cookies, loads the URL and arms a delayed runnable on the handler.
 * Progress reaching 100 or onPageFinished cancels that runnable; if the delay runs out or a
 * network-class error arrives, the timeout page is shown over the main page instead. Navigations
 * pass through shouldOverrideUrlLoading, where bridge-scheme URLs are sent by their authority to
 * registered BaseBridge objects, but only while the current page's host equals the loaded host.
 * Listeners and observer proxies receive title, progress, timeout, close and reload events, and
 * destroy tears down both WebViews and drops pending handler callbacks.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.utils.MMKVUtils;
import com.teltatra.sdk.allin.base.allinbase.utils.SharedDataManager;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.CloseWebViewBridge;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.FinishBridge;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.ForwardToSettingsBridge;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.OpenBrowserBridge;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.OpenOutsideBrowser;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.ReloadBridge;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.ReportActionBridge;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.SendDataToJSBridge;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.ShowToastBridge;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.ToggleCloseBtnBridge;
import com.teltatra.sdk.allin.base.allinbase.views.webview.holders.AllinWebViewCacheHolder;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.AllinWebChromeClientListener;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.AllinWebRefreshTitleListener;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.AllinWebReloadListener;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.AllinWebShowTimeOutListener;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.AllinWebViewCloseButtonVisibilityListener;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.AllinWebViewCloseContainerListener;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.InterceptBridgeFunNameListener;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.InterceptLoadingUrlListener;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.OnLoadUrlCompletedListener;
import com.teltatra.sdk.allin.base.allinbase.views.webview.observer.BridgeObserver;
import com.teltatra.sdk.allin.base.allinbase.views.webview.observer.WebViewObserver;
import com.teltatra.sdk.allin.base.allinbase.views.webview.proxys.WebChromeClientProxy;
import com.teltatra.sdk.allin.base.allinbase.views.webview.proxys.WebViewClientProxy;
import com.teltatra.sdk.allin.base.allinbase.views.webview.proxys.WebViewDownloadListenerProxy;
import com.teltatra.sdk.allin.base.allinbase.views.webview.proxys.WebViewObserverProxy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 比较通用的WebView容器封装.
 *
 */
public class AllinWebView extends FrameLayout {
    private static final String TAG = "AllinWebView";

    /**
     * 主WebView容器.
     */
    private WebView mMainWebView;
    /**
     * 超时自定义WebView.
     */
    private WebView mTimeoutWebView;

    /**
     * Horizontal bar above the main WebView. Its 0–100 range matches WebView load progress. It is
     * hidden when progress reaches 100 or when hideProgressBar is called.
     */
    private ProgressBar mProgressBar;

    /**
     * Keyed by each bridge's getBridgeName, which is matched against the authority of a
     * bridge-scheme URL. Registering a second bridge with the same name replaces the first, so a
     * custom bridge can take over a default one.
     */
    private final Map<String, BaseBridge> mBridgeMap = new HashMap<>();
    /**
     * Cookie name to value pairs. They are written to the CookieManager only by syncCookie on the
     * next loadUrl, so cookies added after a load do not affect the current page.
     */
    private final Map<String, String> mUrlCookie = new HashMap<>();

    /**
     * The proxies are created once in initView and set on the WebViews. Callers add handlers to
     * these proxies instead of replacing them, so the container's own handlers and the added ones
     * share one client.
     */
    private WebChromeClientProxy mWebChromeClientProxy;
    private WebViewClientProxy mWebViewClientProxy;
    private WebViewDownloadListenerProxy mDownloadListenerProxy;
    private WebViewObserverProxy mWebViewObserverProxy;
    /**
     * Single-slot listeners: each setter replaces the previous value, and null turns that callback
     * off. Every use below checks for null first.
     */
    private AllinWebChromeClientListener mWebChromeClientListener;
    private InterceptBridgeFunNameListener mInterceptBridgeFunNameListener;
    private InterceptLoadingUrlListener mInterceptLoadingUrlListener;
    private AllinWebRefreshTitleListener mWebRefreshTitleListener;
    private AllinWebViewCloseContainerListener mWebViewCloseContainerListener;
    private AllinWebViewCloseButtonVisibilityListener mAllinWebViewCloseButtonVisibilityListener;
    private OnLoadUrlCompletedListener mLoadUrlCompletedListener;
    /**
     * The request-based shouldOverrideUrlLoading notifies these observers of every URL that has a
     * scheme and an authority, and the game scheme also reaches them. A HashSet holds each
     * observer once and gives no fixed notification order.
     */
    private Set<BridgeObserver> mBridgeObserverSet = new HashSet<>();

    private AllinWebShowTimeOutListener mAllinWebShowTimeOutListener;
    private AllinWebReloadListener mAllinWebReloadListener;

    /**
     * When false, showTimeoutWebView only logs. Neither the delay nor a network error then stops
     * the main load or shows the timeout page.
     */
    private boolean mTimeoutEnable = true;

    /**
     * 白屏超时时间，默认 10000 毫秒
     */
    private long mTimeoutMills = WebConstants.DEFAULT_TIMEOUT_MILLIS;

    /**
     * Loaded into the timeout WebView, with query params added, only the first time the timeout
     * page is shown. After that the view's URL is non-empty, so changing this field no longer has
     * any effect.
     */
    private String mTimeoutPageUrl = WebConstants.URI_TIME_OUT_PAGE;

    /**
     * loadUrl 加载的 url 的 host: 只有这个 host 的页面能调用 bridge.
     */
    private String mLoadedHost;

    /**
     * Set by hideProgressBar and never reset. Once true, progress values below 100 no longer make
     * the bar visible again.
     */
    private boolean hideProgressBar = false;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that built the view. The timeout runnables and the error posts all run on that thread.
     */
    private Handler mHandler;

    /**
     * Posted with mTimeoutMills delay by loadUrl and reload. It is removed when progress reaches
     * 100, in onPageFinished, and before a network error posts its own display of the timeout
     * page.
     */
    private Runnable mShowTimeoutPageRunnable = new Runnable() {
        @Override
        public void run() {
            showTimeoutWebView(WebViewClient.ERROR_TIMEOUT, "Allin WebView 20s time out");
        }
    };

    /**
     * Posted 100 ms after reload so the timeout page goes away once a new load has started.
     * showTimeoutWebView removes it, so a timeout that fires inside that window stays visible.
     */
    private Runnable mHideTimeoutWebViewRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTimeoutWebView != null) {
                mTimeoutWebView.setVisibility(GONE);
            }
        }
    };

    /**
     * Passed to clearCache in destroy. True also deletes the disk cache files, not only the
     * in-memory cache.
     */
    private boolean mClearDiskFiles = true;

    public AllinWebView(Context context) {
        this(context, null);
    }

    public AllinWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The handler is created before initView because the clients installed there post and remove
     * runnables on it.
     */
    public AllinWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHandler = new Handler();
        initView(context);
    }

    /**
     * The proxies must exist before addMainWebView, which hands the download proxy to the WebView
     * and adds the container's own handlers into the client proxies. Default bridges are
     * registered last.
     */
    private void initView(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mWebViewClientProxy = new WebViewClientProxy();
        mWebChromeClientProxy = new WebChromeClientProxy();
        mWebViewObserverProxy = new WebViewObserverProxy();
        mDownloadListenerProxy = new WebViewDownloadListenerProxy();

        addMainWebView(context);
        addTimeoutWebView(context);

        // setWebContentsDebuggingEnabled is static, so it affects every WebView in the process,
        // not just this one. It is turned on only when the shared log tag is loggable at DEBUG.
        if (Log.isLoggable(Flog.globalTag, Log.DEBUG)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        registerDefaultBridge();
    }

    private void addMainWebView(Context context) {
        // The vertical LinearLayout stacks the bar above the WebView. The bar therefore takes its
        // own height instead of lying over the page.
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout.LayoutParams progressLayoutParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,

                        getResources().getDimensionPixelSize(ResUtil.getDimen(context, "allin_teltatra_3px")));
        mProgressBar.setLayoutParams(progressLayoutParams);
        // WebView reports progress from 0 to 100, so a max of 100 lets onProgressChanged pass its
        // value straight through.
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);

        Drawable drawable = context.getDrawable(
                ResUtil.getDrawable(context, "allin_teltatra_base_webview_progress_line"));
        mProgressBar.setProgressDrawable(drawable);
        linearLayout.addView(mProgressBar);

        // Obtained from the cache holder instead of being constructed here. destroy later destroys
        // it and asks the holder to prepare again.
        mMainWebView = AllinWebViewCacheHolder.acquireWebViewInternal(context);
        mMainWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mMainWebView.setBackgroundColor(Color.TRANSPARENT);
        mMainWebView.setVerticalScrollBarEnabled(false);
        // Each removal takes out the JavaScript interface of that name, so page scripts cannot
        // reach an object under these names.
        mMainWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mMainWebView.removeJavascriptInterface("accessibility");
        mMainWebView.removeJavascriptInterface("accessibilityTraversal");
        mMainWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        linearLayout.addView(mMainWebView);

        // The LinearLayout is added before the timeout WebView. The timeout view is therefore
        // drawn on top and covers the main page when it is visible.
        addView(linearLayout);

        mMainWebView.setDownloadListener(mDownloadListenerProxy);

        // Both clients are installed before the settings are applied. Navigation events are then
        // routed through the proxies from the first load.
        initWebChromeClient();
        initWebViewClient();
        initWebViewSettings(mMainWebView);
    }

    private void addTimeoutWebView(Context context) {
        // Gets the same WebView setup as the main view, starts GONE, and is added directly to this
        // FrameLayout above the LinearLayout.
        mTimeoutWebView = AllinWebViewCacheHolder.acquireWebViewInternal(context);
        mTimeoutWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTimeoutWebView.setBackgroundColor(Color.TRANSPARENT);
        mTimeoutWebView.setVerticalScrollBarEnabled(false);
        mTimeoutWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mTimeoutWebView.removeJavascriptInterface("accessibility");
        mTimeoutWebView.removeJavascriptInterface("accessibilityTraversal");
        mTimeoutWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mTimeoutWebView.setVisibility(View.GONE);

        addView(mTimeoutWebView);

        // Handles only the bridge-scheme "reload" call, sending it to the ReloadBridge singleton
        // with this container. Unlike the main view, no host check is made here; every other URL
        // goes to the default WebViewClient handling.
        mTimeoutWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String schema = uri.getScheme();
                String funName = uri.getAuthority();
                if (WebConstants.Scheme.JS_BRIDGE.equals(schema)) {
                    if ("reload".equals(funName)) {
                        ReloadBridge.getInstance().executeIFrameJS(AllinWebView.this, uri);
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Same reload handling for the request-based overload, which newer WebViews call in
            // place of the string version.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String schema = uri.getScheme();
                String funName = uri.getAuthority();
                if (WebConstants.Scheme.JS_BRIDGE.equals(schema)) {
                    if ("reload".equals(funName)) {
                        ReloadBridge.getInstance().executeIFrameJS(AllinWebView.this, uri);
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        initWebViewSettings(mTimeoutWebView);
    }

    private void initWebChromeClient() {
        // Added into the proxy rather than set directly, so chrome clients added later with
        // addWebChromeClient receive the same callbacks.
        mWebChromeClientProxy.add(new WebChromeClientProxy() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Flog.d(TAG, "onReceivedTitle:" + title);
                // Empty or null titles are not forwarded, so a page without a title leaves the
                // caller's last title in place.
                if (!TextUtils.isEmpty(title)) {
                    if (mWebChromeClientListener != null) {
                        mWebChromeClientListener.onReceivedTitle(title);
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Flog.d(TAG, "onProgressChanged:" + newProgress + ", url: " + view.getUrl());
                if (mProgressBar != null) {
                    mProgressBar.setProgress(newProgress);
                    // A value of 100 cancels the pending timeout runnable, hides the bar and fires
                    // the completion listener and the observers. For example, 40 then 100 shows
                    // the bar at 40 and hides it at 100.
                    if (newProgress >= 100) {
                        mHandler.removeCallbacks(mShowTimeoutPageRunnable);
                        mProgressBar.setVisibility(View.GONE);
                        if (mLoadUrlCompletedListener != null) {
                            mLoadUrlCompletedListener.completed(AllinWebView.this);
                        }
                        mWebViewObserverProxy.onLoadCompleted(AllinWebView.this);
                    } else {
                        // The bar reappears for a value below 100 only if hideProgressBar was
                        // never called and the bar is not already visible.
                        if (!hideProgressBar && mProgressBar.getVisibility() != VISIBLE) {
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // The listener gets every progress value, including 100, after the bar has been
                // updated.
                if (mWebChromeClientListener != null) {
                    mWebChromeClientListener.onProgressChanged(newProgress);
                }
            }
        });
        mMainWebView.setWebChromeClient(mWebChromeClientProxy);
    }

    /**
     * Applied to both the main and the timeout WebView, so both start with JavaScript on, no HTTP
     * cache and DOM storage on.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // 将图片调整到适合WebView的大小
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // 是否支持缩放
        settings.setSupportZoom(true);
        // 是否应使用其内置的缩放机制。如果为false，则WebView不可缩放。setDisplayZoomControls(boolean)控制是否显示这些控件
        settings.setBuiltInZoomControls(false);
        // 控制是否显示缩放控件，setBuiltInZoomControls(true)必须启用.
        settings.setDisplayZoomControls(false);
        // 文件-默认编码
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(false);

        // 不使用缓存.
        settings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        // DOM的本地存储。默认情况下为 false .
        settings.setDomStorageEnabled(true);

        // 设置H5缓存.
        settings.setAppCacheEnabled(true);
        // The app cache uses the application's cache directory, which is shared by every container
        // in the process.
        settings.setAppCachePath(getContext().getApplicationContext().getCacheDir().getAbsolutePath());

        // With MIXED_CONTENT_NEVER_ALLOW, an https page cannot load http subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    /**
     * Sets the text zoom.
     *
     * @param size 100 is by default
     */
    public void setDefaultText(int size) {
        // The value is a percentage applied to the main WebView only. For example, 150 shows text
        // at 150% and 100 restores the default.
        mMainWebView.getSettings().setTextZoom(size);
    }

    /**
     * Overrides the LOAD_NO_CACHE set in initWebViewSettings for the main WebView only; the
     * timeout view keeps no-cache.
     */
    public void setCacheMode(int cacheMode) {
        mMainWebView.getSettings().setCacheMode(cacheMode);
    }

    public void setCacheEnable(boolean isEnable) {
        mMainWebView.getSettings().setAppCacheEnabled(isEnable);
    }

    /**
     * Takes effect only at destroy, where it chooses whether clearCache also removes disk files.
     */
    public void setClearDiskFiles(boolean clearDiskFiles) {
        mClearDiskFiles = clearDiskFiles;
    }

    private void initWebViewClient() {
        // The container's own view client, added to the proxy so that clients added later with
        // addWebViewClient also see these events.
        mWebViewClientProxy.add(new WebViewClientProxy() {
            // Start: Android error handler
            @Override
            public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
                // The SDK version checks make only one of the two onReceivedError overloads act on
                // a given device. The same error is therefore not handled twice.
                super.onReceivedError(view, request, error);
                // Android版本变量
                int sdkVersion = Build.VERSION.SDK_INT;
                // Android 6.0 以上
                if (sdkVersion >= Build.VERSION_CODES.M) {
                    int errorCode = error.getErrorCode();
                    CharSequence description = error.getDescription();
                    Flog.d(TAG, "higher onReceivedError->error.errorCode: " + errorCode + ", error.desc: " + description);
                    Flog.d(TAG, "higher onReceivedError->uri=" + request.getUrl());
                    // Only main-frame errors can switch to the timeout page. A failed subresource,
                    // such as an image, is just logged.
                    if (request.isForMainFrame()) {
                        handleOnReceivedError(errorCode, (String) description);
                    }
                }
            }

            @Override
            public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Android版本变量
                int sdkVersion = Build.VERSION.SDK_INT;
                // Android 6.0 以下
                if (sdkVersion < Build.VERSION_CODES.M) {
                    Flog.d(TAG, "lower onReceivedError->error.errorCode: " + errorCode + ", error.desc: " + description);
                    Flog.d(TAG, "lower onReceivedError->uri=" + failingUrl);

                    // Below Android 6.0 this overload cannot tell a main-frame failure from a
                    // subresource failure, so every error it receives is checked.
                    handleOnReceivedError(errorCode, description);
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Only logs the error. Whether the load goes on is left to the proxy's base
                // implementation.
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                Flog.d(TAG, "onReceivedSslError->error=" + sslError.toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                Flog.d(TAG, "shouldOverrideUrlLoading->uri=" + uri.toString());
                String schema = uri.getScheme();
                String funName = uri.getAuthority();

                // For example, about:blank has scheme "about" and no authority, so it returns
                // false and the WebView loads it.
                if (TextUtils.isEmpty(schema) || TextUtils.isEmpty(funName)) {
                    return false;
                }

                Flog.d(TAG, "shouldOverrideUrlLoading->schema=" + schema + ", funName=" + funName);
                // The listener receives the authority of every URL that gets this far, which is
                // the host for http(s) links, not only bridge names.
                if (mInterceptBridgeFunNameListener != null) {
                    mInterceptBridgeFunNameListener.funName(funName);
                }

                if ("http".equals(schema) || "https".equals(schema)) {
                    return false;
                } else if (WebConstants.Scheme.JS_BRIDGE.equals(schema)) {
                    BaseBridge baseBridge = mBridgeMap.get(funName);
                    // An unregistered name or a page from another host is not an error. The URL
                    // just falls through to the later checks.
                    if (baseBridge != null && isLoadedHostPage(view)) {
                        Flog.d(TAG, "shouldOverrideUrlLoading->executeIFrameJS uri=" + uri);
                        baseBridge.executeIFrameJS(AllinWebView.this, uri);
                        return true;
                    }
                }

                // In this overload a setTitle URL is consumed only when the name parameter is
                // non-empty and a refresh listener is set. Otherwise it falls through to the
                // intercept listener.
                if (uri.toString().startsWith("com.kwai.game.sdk://setTitle")) {
                    String title = uri.getQueryParameter("name");
                    Flog.e(TAG, "refresh title =" + title);
                    if (!TextUtils.isEmpty(title)) {
                        if (mWebRefreshTitleListener != null) {
                            mWebRefreshTitleListener.refresh(title);
                            return true;
                        }
                    }
                }
                // When set, the intercept listener alone decides the result for every URL that
                // reaches here.
                if (mInterceptLoadingUrlListener != null) {
                    return mInterceptLoadingUrlListener.load(AllinWebView.this, url);
                }
                // 不支持 http/https 的一律给客户端处理，比如 mailto命令
                return true;
            }

            // Differs from the string overload: it notifies bridge observers, handles the game
            // scheme, and consumes setTitle without needing a listener. When no intercept listener
            // is set, it asks the observer proxy before the final scheme test.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String url = uri.toString();
                Flog.d(TAG, "shouldOverrideUrlLoading->uri=" + url);
                String schema = uri.getScheme();
                String funName = uri.getAuthority();

                if (TextUtils.isEmpty(schema) || TextUtils.isEmpty(funName)) {
                    return false;
                }

                Flog.d(TAG, "shouldOverrideUrlLoading->schema=" + schema + ", funName=" + funName);
                if (mInterceptBridgeFunNameListener != null) {
                    mInterceptBridgeFunNameListener.funName(funName);
                }

                // Observers are told about every URL with a scheme and an authority, before any
                // scheme-specific handling, including plain http(s) links.
                for (BridgeObserver bridgeObserver : mBridgeObserverSet) {
                    if (bridgeObserver != null) {
                        bridgeObserver.onJsBridgeCalled(schema, funName);
                    }
                }

                if ("http".equals(schema) || "https".equals(schema)) {
                    return false;
                } else if (WebConstants.Scheme.JS_BRIDGE.equals(schema)) {
                    BaseBridge baseBridge = mBridgeMap.get(funName);
                    if (baseBridge != null && isLoadedHostPage(view)) {
                        Flog.d(TAG, "shouldOverrideUrlLoading->executeIFrameJS uri=" + uri);
                        baseBridge.executeIFrameJS(AllinWebView.this, uri);
                        return true;
                    }
                } else if (WebConstants.Scheme.JS_TO_GAME.equals(schema) && isLoadedHostPage(view)) {
                    JSONObject params = new JSONObject();
                    String path = uri.getPath();
                    Set<String> names = uri.getQueryParameterNames();
                    for (String name : names) {
                        try {
                            params.put(name, uri.getQueryParameter(name));
                        } catch (Exception e) {
                            // Ignore.
                        }
                    }
                    for (BridgeObserver observer : getBridgeObserverSet()) {
                        if (observer != null) {
                            observer.onJsToGame(funName, path, params);
                        }
                    }
                }

                // Once the name parameter is non-empty, the URL is consumed even with no refresh
                // listener, and the observers are still told the new title.
                if (uri.toString().startsWith("com.kwai.game.sdk://setTitle")) {
                    String title = uri.getQueryParameter("name");
                    Flog.e(TAG, "refresh title =" + title);
                    if (!TextUtils.isEmpty(title)) {
                        if (mWebRefreshTitleListener != null) {
                            mWebRefreshTitleListener.refresh(title);
                        }
                        mWebViewObserverProxy.onRefreshTitle(title);
                        return true;
                    }
                }

                // The intercept listener takes precedence over the observer proxy. If an observer
                // returns true the URL is consumed. Otherwise the result is true unless the URL
                // text starts with "http", so a scheme such as mailto is kept from the WebView.
                if (mInterceptLoadingUrlListener != null) {
                    return mInterceptLoadingUrlListener.load(AllinWebView.this, request.getUrl().toString());
                }
                // 代理给具体的业务代码，如果返回 true 表示业务处理了，不再做进一步处理.
                if (mWebViewObserverProxy.onInterceptUrlLoading(AllinWebView.this, request.getUrl().toString())) {
                    return true;// 表示业务已经处理过了，不需要再处理了.
                } else {
                    // 不支持 http/https 的一律给客户端处理，比如 mailto命令
                    return !(url.startsWith("http") || url.startsWith("https"));
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                Flog.d(TAG, "onPageStarted->url=" + url);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // Finishing a page cancels the pending timeout even if the progress callback never
                // reported 100.
                super.onPageFinished(webView, url);
                Flog.d(TAG, "onPageFinished, removeCallbacks mShowTimeoutPageRunnable");
                mHandler.removeCallbacks(mShowTimeoutPageRunnable);
                Flog.d(TAG, "onPageFinished->url=" + url);
            }

            // Only host lookup, connection, timeout and proxy authentication errors show the
            // timeout page. Other codes, such as ERROR_FILE_NOT_FOUND, leave the page as it is.
            // The display is posted to the handler so it runs after the current WebView callback
            // returns.
            private void handleOnReceivedError(int errorCode, String description) {
                if (errorCode == ERROR_HOST_LOOKUP
                        || errorCode == ERROR_CONNECT
                        || errorCode == ERROR_TIMEOUT
                        || errorCode == ERROR_PROXY_AUTHENTICATION) {
                    try {
                        Flog.d(TAG, "handleOnReceivedError, removeCallbacks mShowTimeoutPageRunnable");
                        mHandler.removeCallbacks(mShowTimeoutPageRunnable);
                        mHandler.post(()-> {
                            Flog.d(TAG, "handleOnReceivedError, loadTimeoutPage");
                            showTimeoutWebView(errorCode, description);
                        });
                    } catch (Exception e) {
                        Flog.e(TAG, "handleOnReceivedError: " + e.getMessage());
                    }
                }
            }
            // End: Android error handler
        });
        mMainWebView.setWebViewClient(mWebViewClientProxy);
    }

    /**
     * 页面是否来自 loadUrl 加载的 host; 其他页面 (如点链接到了别的网站) 调用 bridge 不会执行.
     */
    private boolean isLoadedHostPage(WebView view) {
        String url = view.getUrl();
        return mLoadedHost != null && url != null && mLoadedHost.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    public void setDownloadListener(WebViewDownloadListenerProxy webViewDownloadListener) {
        // Adds to the download proxy instead of replacing it, so several listeners can all be
        // notified of a download.
        mDownloadListenerProxy.add(webViewDownloadListener);
    }

    public void setTimeoutEnable(boolean timeoutEnable) {
        mTimeoutEnable = timeoutEnable;
    }

    public void setTimeoutMills(long timeoutMills) {
        // Read by the next loadUrl or reload; a runnable already posted keeps its old delay. A
        // value of 0 makes the timeout page appear on the handler's next turn unless it is
        // cancelled first.
        mTimeoutMills = timeoutMills;
    }

    public void setTimeoutUrl(String url) {
        // Has an effect only before the timeout page is first shown, because later displays reuse
        // the page that is already loaded.
        mTimeoutPageUrl = url;
    }

    /**
     * Stops the main load, loads the timeout page once, cancels a pending hide and shows the view.
     * It then clears the title with "" for both the listener and the observers and reports the
     * error code and description.
     */
    private void showTimeoutWebView(int errorCode, String description) {
        Flog.d(TAG, "showTimeoutWebView");
        if (mTimeoutEnable) {
            if (mMainWebView != null) {
                mMainWebView.stopLoading();// 不再继续加载
            }
            // An empty URL means the timeout page was never loaded. Later timeouts only make the
            // existing page visible again.
            if (TextUtils.isEmpty(mTimeoutWebView.getUrl())) {
                String url = WebConstants.urlWithQueryParams(mTimeoutPageUrl);
                Flog.d(TAG, "showTimeoutWebView, url = " + url);
                mTimeoutWebView.loadUrl(url);
            }
            // Removing the hide runnable keeps a reload's 100 ms hide from immediately covering a
            // new timeout.
            mHandler.removeCallbacks(mHideTimeoutWebViewRunnable);
            if (mTimeoutWebView != null) {
                mTimeoutWebView.setVisibility(VISIBLE);
            }
            if (mWebRefreshTitleListener != null) {
                mWebRefreshTitleListener.refresh("");
            }
            mWebViewObserverProxy.onRefreshTitle("");
            if (mAllinWebShowTimeOutListener != null) {
                mAllinWebShowTimeOutListener.showTimeOutWebView(errorCode, description);
            }
            mWebViewObserverProxy.onTimeout(errorCode, description);
        } else {
            Flog.d(TAG, "do nothing, mTimeoutEnable: " + mTimeoutEnable);
        }
    }

    public void setVerticalScrollBarEnabled(boolean isEnabled) {
        // Applies to the main WebView only; the timeout view keeps its scrollbar off.
        mMainWebView.setVerticalScrollBarEnabled(isEnabled);
    }

    public boolean isTimeout() {
        // The timeout state is read from the timeout view's visibility and is not stored
        // separately, so goBack, goForward and reload clear it by hiding that view.
        return mTimeoutWebView != null && mTimeoutWebView.getVisibility() == VISIBLE;
    }

    public void closeContainer() {
        // The single listener is called before the observer proxy, which forwards to every added
        // WebViewObserver.
        if (mWebViewCloseContainerListener != null) {
            mWebViewCloseContainerListener.close();
        }
        mWebViewObserverProxy.onCloseContainer();
    }

    public void setCloseButtonVisibility(int visibility) {
        if (mAllinWebViewCloseButtonVisibilityListener != null) {
            mAllinWebViewCloseButtonVisibilityListener.visibility(visibility);
        }
        mWebViewObserverProxy.onCloseBtnVisibilityChanged(visibility);
    }

    public void hideProgressBar() {
        // Hides the bar right away and sets the flag, so later progress updates keep it hidden as
        // well.
        hideProgressBar = true;
        if (mProgressBar != null) {
            mProgressBar.setVisibility(GONE);
        }
    }

    /**
     * 注册默认的 bridge.
     */
    private void registerDefaultBridge() {
        // The default headers are copied once, when the view is built. Later changes to the HTTP
        // config do not reach these two bridges, which share the same map instance.
        HashMap headers =  new HashMap<>(KwaiHttp.ins().getKwaiHttpConfig()
                .getKwaiHttpProxy().getDefaultHeaders());
        registerBridge(new SendDataToJSBridge("getDefaultHeaders", headers));
        registerBridge(new SendDataToJSBridge("getBaseInfo", headers));
        registerBridge(new CloseWebViewBridge());
        registerBridge(new ForwardToSettingsBridge());
        registerBridge(new ShowToastBridge());
        registerBridge(new FinishBridge());
        registerBridge(new OpenBrowserBridge());
        registerBridge(new OpenOutsideBrowser());
        registerBridge(new ReportActionBridge());
        registerBridge(new ToggleCloseBtnBridge());
    }

    /**
     * 注册自定义的 bridge.
     */
    public void registerBridges(List<BaseBridge> bridges) {
        // A null or empty list does nothing, and null entries are skipped, so one bad entry does
        // not stop the others.
        if (bridges == null || bridges.isEmpty()) {
            return;
        }
        for (BaseBridge bridge : bridges) {
            if (bridge == null) {
                continue;
            }
            registerBridge(bridge);
        }
    }

    public void registerBridge(BaseBridge bridge) {
        if (bridge == null) {
            return;
        }
        // put replaces any bridge already stored under that name, including a default one.
        mBridgeMap.put(bridge.getBridgeName(), bridge);
    }

    /**
     * 添加Cookie.
     */
    public void addCookie(Map<String, String> cookies) {
        // Merges into the stored cookies, and a name that is already present gets the new value.
        // The cookies reach the WebView only on the next loadUrl.
        if (cookies == null || cookies.isEmpty()) {
            return;
        }
        mUrlCookie.putAll(cookies);
    }

    public void addBridgeParameters(String funName, Map<String, Object> params) {
        if (TextUtils.isEmpty(funName) || params == null) {
            return;
        }
        // Parameters are added only to a bridge that is already registered; for an unknown name
        // they are dropped without error.
        BaseBridge bridge = mBridgeMap.get(funName);
        if (bridge == null) {
            return;
        }
        bridge.addCustomParameters(params);
    }

    public void setAllinWebChromeClientListener(AllinWebChromeClientListener chromeClientCallback) {
        mWebChromeClientListener = chromeClientCallback;
    }

    public void setInterceptBridgeFunNameListener(InterceptBridgeFunNameListener interceptBridgeFunNameListener) {
        mInterceptBridgeFunNameListener = interceptBridgeFunNameListener;
    }

    public void setInterceptLoadingUrlListener(InterceptLoadingUrlListener interceptLoadingUrlListener) {
        mInterceptLoadingUrlListener = interceptLoadingUrlListener;
    }

    public void setRefreshTitleListener(AllinWebRefreshTitleListener refreshTitleListener) {
        mWebRefreshTitleListener = refreshTitleListener;
    }

    public void setCloseContainerListener(AllinWebViewCloseContainerListener closeContainerListener) {
        mWebViewCloseContainerListener = closeContainerListener;
    }

    public void setCloseButtonVisibilityListener(AllinWebViewCloseButtonVisibilityListener closeButtonVisibilityListener) {
        mAllinWebViewCloseButtonVisibilityListener = closeButtonVisibilityListener;
    }

    public void setLoadUrlCompletedListener(OnLoadUrlCompletedListener loadUrlCompletedListener) {
        mLoadUrlCompletedListener = loadUrlCompletedListener;
    }

    /**
     * 设置 WebChromeClient, 替换容器自己的 (含进度条和标题的处理).
     */
    @Deprecated
    public void setWebChromeClientProxy(WebChromeClientProxy webChromeClientProxy) {
        // The replacement loses the container's inner chrome handler. The progress bar, the
        // progress-based timeout cancel and the completion callbacks then stop, and only
        // onPageFinished still cancels the timeout.
        mWebChromeClientProxy = webChromeClientProxy;
        mMainWebView.setWebChromeClient(mWebChromeClientProxy);
    }

    /**
     * 添加 WebChromeClient.
     */
    public void addWebChromeClient(WebChromeClientProxy other) {
        // Adds to whatever proxy is current, so after setWebChromeClientProxy the handler goes
        // into the replacement.
        mWebChromeClientProxy.add(other);
    }

    /**
     * 添加 WebViewClient.
     */
    public void addWebViewClient(WebViewClientProxy other) {
        mWebViewClientProxy.add(other);
    }

    /**
     * 添加 WebViewObserver.
     */
    public void addWebViewObserver(WebViewObserver webViewObserver) {
        mWebViewObserverProxy.add(webViewObserver);
    }

    /**
     * 注册 BridgeObserver
     *
     */
    public void registerBridgeObserver(BridgeObserver observer) {
        if (observer != null) {
            // Null is ignored; because the set is a HashSet, adding the same observer again has no
            // effect.
            mBridgeObserverSet.add(observer);
        }
    }

    public void registerBridgeObserver(Set<BridgeObserver> observers) {
        if (observers != null) {
            mBridgeObserverSet.addAll(observers);
        }
    }

    /**
     * 注销 BridgeObserver
     *
     */
    public void unregisterBridgeObserver(BridgeObserver observer) {
        // Removing an observer that was never registered, or null, changes nothing.
        mBridgeObserverSet.remove(observer);
    }

    /**
     * 返回 已注册的 BridgeObserver 列表.
     */
    public Set<BridgeObserver> getBridgeObserverSet() {
        // Returns the live set, not a copy, so changes made by the caller affect later bridge
        // notifications directly.
        return mBridgeObserverSet;
    }

    public void setAllinWebShowTimeOutListener(AllinWebShowTimeOutListener webShowTimeOutListener) {
        mAllinWebShowTimeOutListener = webShowTimeOutListener;
    }

    public void setAllinWebReloadListener(AllinWebReloadListener webReloadListener) {
        mAllinWebReloadListener = webReloadListener;
    }

    public WebView getWebView() {
        return mMainWebView;
    }

    public void loadUrl(final String url, boolean isAppendQueryParams) {
        // Steps: optionally add query params, record the host for bridge checks, rewrite cookies,
        // load, then arm the timeout. An earlier pending timeout is not removed here;
        // removeCallbacks later clears every posting of the runnable at once.
        if (mMainWebView == null) {
            return;
        }

        String newUrl;
        if (isAppendQueryParams) {
            newUrl = WebConstants.urlWithQueryParams(url);
        } else {
            newUrl = url;
        }
        // The host is taken before appendLaneId. That only adds a query parameter, so the host
        // stays the same.
        mLoadedHost = Uri.parse(newUrl).getHost();
        syncCookie(newUrl);
        mMainWebView.loadUrl(appendLaneId(newUrl));

        Flog.d(TAG, "loadUrl, postDelayed mShowTimeoutPageRunnable");
        mHandler.postDelayed(mShowTimeoutPageRunnable, mTimeoutMills);
    }

    private String appendLaneId(String url) {
        // Append laneId.
        String envValue = SharedDataManager.getInstance().getData(
                "allin_sdk_env", "");
        // Only when the stored environment is "staging" or "prt" is a laneId parameter added, read
        // from the MMKV store with "" as its default. Any other value leaves the URL unchanged.
        if ("staging".equals(envValue) || "prt".equals(envValue)) {
            String laneId = MMKVUtils.getString("allin_sdk_game_config",
                    "allin_sdk_lane_id",
                    "");
            return WebConstants.urlWithQueryParams(url, "laneId", laneId);
        }
        return url;
    }

    public void loadUrl(final String url) {
        // The single-argument form always adds the shared query params.
        loadUrl(url, true);
    }

    public void reload() {
        // Reloads the main page, notifies the listener and observers, hides the timeout view after
        // 100 ms and re-arms the timeout for the new load.
        if (mMainWebView == null || mTimeoutWebView == null) {
            return;
        }
        mMainWebView.reload();
        if (mAllinWebReloadListener != null) {
            mAllinWebReloadListener.webViewReloadListener();
        }
        mWebViewObserverProxy.onReload();
        mHandler.postDelayed(mHideTimeoutWebViewRunnable, 100);
        Flog.d(TAG, "reload, postDelayed mShowTimeoutPageRunnable");
        mHandler.postDelayed(mShowTimeoutPageRunnable, mTimeoutMills);
    }

    /**
     * 同步Cookie信息.
     *
     * @param originUrl 要同步到的url.
     */
    private void syncCookie(String originUrl) {
        try {
            // An empty URL returns before the CookieManager is touched, so the cookies already
            // stored are kept.
            if (TextUtils.isEmpty(originUrl)) {
                return;
            }
            CookieSyncManager.createInstance(getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // CookieManager is one instance for the whole process, so this removes the cookies of
            // every site and every WebView before the stored pairs are written.
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();

            for (String key : mUrlCookie.keySet()) {
                String value = mUrlCookie.get(key);
                // Each pair is set as "name=value" for the exact URL, for example "token=abc".
                cookieManager.setCookie(originUrl, key + "=" + value);
            }

            try {
                // 设置域名
                Uri uri = Uri.parse(originUrl);

                if (uri != null && uri.getHost() != null) {
                    String host = uri.getHost();
                    // For host m.a.example.com: hostWithoutTld is m.a.example, whose last dot is
                    // at index 3, so the suffix is ".m.a.example.com".substring(4), which is
                    // ".example.com". For a.example the index is -1 and the whole ".a.example" is
                    // used. A host with no dot throws here, and the inner catch skips the suffix
                    // cookies.
                    String hostWithoutTld = host.substring(0, host.lastIndexOf("."));
                    // 只有一个点的 host (如 a.example) 取整个 host: ".a.example"
                    String hostSuffix = ("." + host).substring(hostWithoutTld.lastIndexOf(".") + 1);
                    Flog.d(TAG, "host = " + host + ", hostSuffix = " + hostSuffix);
                    for (String key : mUrlCookie.keySet()) {
                        String value = mUrlCookie.get(key);
                        cookieManager.setCookie(hostSuffix, key + "=" + value);
                    }
                }
            } catch (Throwable e) {
                Flog.d(TAG, "syncCookie set host suffix e: " + e);
            }

            // flush writes the cookies to persistent storage before the page request is made.
            cookieManager.flush();

            // 测试获取 cookie
            String tempCookie = cookieManager.getCookie(originUrl);
            // Only whether a cookie exists is logged, never its value.
            Flog.d(TAG, "syncCookie, has cookie: " + !TextUtils.isEmpty(tempCookie));
        } catch (Exception e) {
            Flog.d(TAG, "syncCookie exception e: " + e.getMessage());
        }
    }

    public boolean canGoBack() {
        if (mMainWebView == null) {
            return false;
        }
        return mMainWebView.canGoBack();
    }

    public void goBack() {
        if (mMainWebView == null) {
            return;
        }
        mMainWebView.goBack();
        // Navigating away from a timeout hides the timeout view so the page it goes back to is
        // visible.
        if (mTimeoutWebView.getVisibility() != GONE) {
            mTimeoutWebView.setVisibility(GONE);// 可能出现超时时,再 canGoBack
        }
    }

    public boolean canGoForward() {
        if (mMainWebView == null) {
            return false;
        }
        return mMainWebView.canGoForward();
    }

    public void goForward() {
        if (mMainWebView == null) {
            return;
        }
        mMainWebView.goForward();
        if (mTimeoutWebView.getVisibility() != GONE) {
            mTimeoutWebView.setVisibility(GONE);// 可能出现超时时,再 canGoBack
        }
    }

    /**
     * Returns true when a back step was taken, so a caller such as a back-key handler knows
     * whether to do its own default action.
     */
    public boolean handleGoBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    /**
     * EX, 回调JS函数, 使用函数 callback1, 回调参数 {"key1": "value1", "key2": "value2"}
     *
     * @param methodName
     * @param callbackData
     */
    public void evaluateJavascript(final String methodName, final JSONObject callbackData, final ValueCallback<String> resultCallback) {
        // The WebView is captured first and the call runs on the UI thread. For example,
        // "callback1" with {"key1":"value1"} runs javascript:callback1({"key1":"value1"}), and
        // null data gives callback1().
        final WebView webView = getWebView();
        ThreadUtil.executeUI(() -> {
            if (webView != null) {
                String dataString = "";
                if (callbackData == null) {
                    dataString = "";
                } else {
                    dataString = callbackData.toString();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // evaluateJavascript passes the script's result string to resultCallback when
                    // it finishes.
                    webView.evaluateJavascript("javascript:" + methodName + "(" + dataString + ")", resultCallback);
                } else {
                    // The loadUrl path gives no result, so "success" is reported as soon as the
                    // script is queued.
                    webView.loadUrl("javascript:" + methodName + "(" + dataString + ");");
                    if (resultCallback != null) {
                        resultCallback.onReceiveValue("success");
                    }
                }
            } else {
                if (resultCallback != null) {
                    resultCallback.onReceiveValue("failed, webview is null");
                }
            }
        });
    }

    /**
     * Destroy.
     */
    public void destroy() {
        // Teardown order: detach the view, remove the clients so no callbacks run during cleanup,
        // blank and pause the page, clear state and cache, then destroy.
        if (mMainWebView != null) {
            // 主 WebView 在内层 LinearLayout 里, 从它的父布局移除.
            if (mMainWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mMainWebView.getParent()).removeView(mMainWebView);
            }
            mMainWebView.setWebChromeClient(null);
            mMainWebView.setWebViewClient(null);
            mMainWebView.loadUrl("about:blank");
            mMainWebView.onPause();
            mMainWebView.removeAllViews();
            mMainWebView.destroyDrawingCache();
            mMainWebView.stopLoading();
            mMainWebView.getSettings().setJavaScriptEnabled(false);
            mMainWebView.clearHistory();
            mMainWebView.clearCache(mClearDiskFiles);
            mMainWebView.destroy();
        }

        if (mTimeoutWebView != null) {
            // The timeout view was added straight to this FrameLayout, so it is removed from here
            // before it is destroyed.
            removeView(mTimeoutWebView);
            mTimeoutWebView.destroy();
        }

        // Drops every pending timeout and hide runnable, so none of them runs against destroyed
        // WebViews.
        mHandler.removeCallbacksAndMessages(null);
        // The cache holder is asked to prepare a WebView once this container's views are gone.
        AllinWebViewCacheHolder.prepareWebView();
    }

}

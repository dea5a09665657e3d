/*
 * Wraps the construction of an AllinWebView around a WebViewConfig. The constructor copies the
 * config's container observer, bridges and URL, and attaches the config's chrome client, web
 * client and observer. It then applies the bridge, timeout, cache, cookie and progress-bar
 * settings, and loads the URL last if one is set. Callers reach the built view through
 * getAllinWebView and can add more clients or observers later, which go straight to the same view.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.base;

import android.content.Context;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.WebViewConfig;
import com.teltatra.sdk.allin.base.allinbase.views.webview.observer.WebViewObserver;
import com.teltatra.sdk.allin.base.allinbase.views.webview.proxys.ContainerObserverProxy;
import com.teltatra.sdk.allin.base.allinbase.views.webview.proxys.WebChromeClientProxy;
import com.teltatra.sdk.allin.base.allinbase.views.webview.proxys.WebViewClientProxy;

import java.util.List;
import java.util.Map;

public class WebViewMediator {
  private static final String TAG = "WebViewMediator";
  /**
   * Created once in the constructor and never replaced, so every getter and add method acts on
   * this one view.
   */
  private AllinWebView mAllinWebView;
  private WebViewConfig mWebViewConfig;
  private ContainerObserverProxy mContainerObserverProxy;
  private List<BaseBridge> mBridgeList;
  private String mUrl;

  public WebViewMediator(Context context, WebViewConfig config) {
    mAllinWebView = new AllinWebView(context);
    // A null config falls back to WebViewConfig.EMPTY, so the getter calls here and in the init
    // methods never run on null.
    mWebViewConfig = config == null ? WebViewConfig.EMPTY : config;
    mContainerObserverProxy = new ContainerObserverProxy();
    mContainerObserverProxy.add(mWebViewConfig.getContainerObserver());
    mBridgeList = mWebViewConfig.getBridgeList();
    mUrl = mWebViewConfig.getUrl();
    // Clients and observers are attached before initWebViewSetting, whose last step is loadUrl, so
    // they are in place before the first page request starts.
    initObserver();
    initWebViewSetting();
  }

  public AllinWebView getAllinWebView() {
    return mAllinWebView;
  }

  public ContainerObserverProxy getContainerObserverProxy() {
    return mContainerObserverProxy;
  }

  private void initWebViewSetting() {
    registerBridges();
    addBridgeParameters();
    mAllinWebView.registerBridges(mWebViewConfig.getBridgeList());
    mAllinWebView.setTimeoutEnable(mWebViewConfig.isTimeoutEnable());
    mAllinWebView.setTimeoutMills(mWebViewConfig.getTimeoutMillis());
    mAllinWebView.setTimeoutUrl(mWebViewConfig.getTimeoutUrl());
    mAllinWebView.setCacheMode(mWebViewConfig.getCacheMode());
    mAllinWebView.setCacheEnable(mWebViewConfig.isCacheEnable());
    mAllinWebView.setClearDiskFiles(mWebViewConfig.isClearDiskFiles());
    mAllinWebView.setDefaultText(mWebViewConfig.getDefaultText());
    mAllinWebView.setDownloadListener(mWebViewConfig.getWebViewDownloadListener());
    // The progress bar is only ever hidden here, never shown, so when it is visible the view keeps
    // its own default.
    if (!mWebViewConfig.isProgressBarVisible()) {
      mAllinWebView.hideProgressBar();
    }
    mAllinWebView.addCookie(mWebViewConfig.getCookieMap());
    mAllinWebView.registerBridgeObserver(mWebViewConfig.getBridgeObserver());
    // A null or empty URL skips loading entirely, leaving the view configured but blank until a
    // caller loads something.
    if (!TextUtils.isEmpty(mUrl)) {
      mAllinWebView.loadUrl(mUrl);
      Flog.d(TAG, "loadUrl -> " + mUrl);
    }
  }

  private void initObserver() {
    mAllinWebView.addWebChromeClient(mWebViewConfig.getWebChromeClient());
    mAllinWebView.addWebViewClient(mWebViewConfig.getWebViewClient());
    mAllinWebView.addWebViewObserver(mWebViewConfig.getWebViewObserver());
  }

  private void registerBridges() {
    // A null or empty bridge list is skipped rather than handed to the view.
    if (mBridgeList == null || mBridgeList.isEmpty()) {
      return;
    }
    mAllinWebView.registerBridges(mBridgeList);
  }

  private void addBridgeParameters() {
    final Map<String, Map<String, Object>> parameters = mWebViewConfig.getBridgeParameters();
    if (parameters == null || parameters.isEmpty()) {
      return;
    }
    // Each entry maps a bridge name to its parameter map, and entries with an empty name or a null
    // map are skipped; for example, {"": {...}, "pay": null, "share": {"k": 1}} adds only the
    // "share" parameters.
    for (String bridgeName : parameters.keySet()) {
      final Map<String, Object> params = parameters.get(bridgeName);
      if (TextUtils.isEmpty(bridgeName) || params == null) {
        continue;
      }
      mAllinWebView.addBridgeParameters(bridgeName, params);
    }
  }

  /**
   * These add methods can be called at any time after construction and pass straight through to
   * the wrapped view.
   */
  public void addWebViewObserver(WebViewObserver webViewListener) {
    mAllinWebView.addWebViewObserver(webViewListener);
  }

  public void addWebChromeClient(WebChromeClientProxy webChromeClientProxy) {
    mAllinWebView.addWebChromeClient(webChromeClientProxy);
  }

  public void addWebViewClient(WebViewClientProxy webViewClientProxy) {
    mAllinWebView.addWebViewClient(webViewClientProxy);
  }
}

/*
 * Because the proxy is itself a WebViewObserver, a web view that holds one observer can hold this
 * proxy, and each callback is passed on to the list it keeps. Walking from the newest index down
 * to zero lets the latest observer act first. For example, if A and then B are added, an
 * intercepted URL goes to B first, and A is asked only when B returns false.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.proxys;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.observer.WebViewObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Fans each page event out to every registered observer, from the most recently added back to the
 * first. onInterceptUrlLoading stops at the first observer that returns true.
 */
public class WebViewObserverProxy extends WebViewObserver {

    /**
     * Registration order; the callbacks read it from the end, so the latest added sits at the
     * highest index.
     */
    private final List<WebViewObserver> mWebViewObserverList = new ArrayList<>();

    /**
     * Null and an already registered observer are both ignored.
     */
    public void add(WebViewObserver webViewObserver) {
        if (webViewObserver != null && !mWebViewObserverList.contains(webViewObserver)) {
            mWebViewObserverList.add(webViewObserver);
        }
    }

    @Override
    public void onLoadCompleted(AllinWebView allinWebView) {
        // An empty list skips the loop, so each event is dropped without error.
        for (int i = mWebViewObserverList.size() - 1; i >= 0; i--) {
            mWebViewObserverList.get(i).onLoadCompleted(allinWebView);
        }
    }

    @Override
    public void onRefreshTitle(String title) {
        for (int i = mWebViewObserverList.size() - 1; i >= 0; i--) {
            mWebViewObserverList.get(i).onRefreshTitle(title);
        }
    }

    @Override
    public boolean onInterceptUrlLoading(AllinWebView allinWebView, String url) {
        // The first true return skips every earlier-added observer and tells the caller that the
        // load was taken.
        for (int i = mWebViewObserverList.size() - 1; i >= 0; i--) {
            if (mWebViewObserverList.get(i).onInterceptUrlLoading(allinWebView, url)) {
                return true;
            }
        }
        // Reached when the list is empty or every observer declined, so the web view goes on
        // loading the URL.
        return false;
    }

    @Override
    public void onTimeout(int errorCode, String description) {
        for (int i = mWebViewObserverList.size() - 1; i >= 0; i--) {
            mWebViewObserverList.get(i).onTimeout(errorCode, description);
        }
    }

    @Override
    public void onCloseContainer() {
        for (int i = mWebViewObserverList.size() - 1; i >= 0; i--) {
            mWebViewObserverList.get(i).onCloseContainer();
        }
    }

    @Override
    public void onCloseBtnVisibilityChanged(int visibility) {
        for (int i = mWebViewObserverList.size() - 1; i >= 0; i--) {
            mWebViewObserverList.get(i).onCloseBtnVisibilityChanged(visibility);
        }
    }

    @Override
    public void onReload() {
        for (int i = mWebViewObserverList.size() - 1; i >= 0; i--) {
            mWebViewObserverList.get(i).onReload();
        }
    }
}

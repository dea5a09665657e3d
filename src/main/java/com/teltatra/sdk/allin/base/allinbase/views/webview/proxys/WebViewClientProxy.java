package com.teltatra.sdk.allin.base.allinbase.views.webview.proxys;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Composite WebViewClient, in the manner of WebChromeClientProxy: children are WebViewClientProxy
 * instances themselves, walked from the last added to the first. Void callbacks reach all of them;
 * shouldOverrideUrlLoading stops at the first child that returns true. The WebViewClient default
 * runs only in a proxy without children (a leaf), so that it runs once per client and not again
 * in the composite above it.
 */
public class WebViewClientProxy extends WebViewClient {

    private final List<WebViewClientProxy> mWebViewClientList = new ArrayList<>();

    /**
     * Null and an already registered child are both ignored.
     */
    public void add(WebViewClientProxy webViewClientProxy) {
        if (webViewClientProxy != null && !mWebViewClientList.contains(webViewClientProxy)) {
            mWebViewClientList.add(webViewClientProxy);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        for (int i = mWebViewClientList.size() - 1; i >= 0; i--) {
            if (mWebViewClientList.get(i).shouldOverrideUrlLoading(view, url)) {
                return true;
            }
        }
        return mWebViewClientList.isEmpty() && super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        for (int i = mWebViewClientList.size() - 1; i >= 0; i--) {
            if (mWebViewClientList.get(i).shouldOverrideUrlLoading(view, request)) {
                return true;
            }
        }
        // A leaf hands on to its own shouldOverrideUrlLoading(WebView, String).
        return mWebViewClientList.isEmpty() && super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        for (int i = mWebViewClientList.size() - 1; i >= 0; i--) {
            mWebViewClientList.get(i).onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        for (int i = mWebViewClientList.size() - 1; i >= 0; i--) {
            mWebViewClientList.get(i).onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        for (int i = mWebViewClientList.size() - 1; i >= 0; i--) {
            mWebViewClientList.get(i).onReceivedError(view, request, error);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        for (int i = mWebViewClientList.size() - 1; i >= 0; i--) {
            mWebViewClientList.get(i).onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * A leaf cancels the load, as WebViewClient does; a child that proceeds must not call super.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        for (int i = mWebViewClientList.size() - 1; i >= 0; i--) {
            mWebViewClientList.get(i).onReceivedSslError(view, handler, error);
        }
        if (mWebViewClientList.isEmpty()) {
            super.onReceivedSslError(view, handler, error);
        }
    }
}

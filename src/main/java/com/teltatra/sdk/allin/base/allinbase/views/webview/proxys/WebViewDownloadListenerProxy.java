package com.teltatra.sdk.allin.base.allinbase.views.webview.proxys;

import android.webkit.DownloadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Composite DownloadListener: each download the page starts goes to every child, from the last
 * added to the first. Subclasses override onDownloadStart.
 */
public class WebViewDownloadListenerProxy implements DownloadListener {

    private final List<WebViewDownloadListenerProxy> mDownloadListenerList = new ArrayList<>();

    /**
     * Null and an already registered child are both ignored.
     */
    public void add(WebViewDownloadListenerProxy downloadListener) {
        if (downloadListener != null && !mDownloadListenerList.contains(downloadListener)) {
            mDownloadListenerList.add(downloadListener);
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        for (int i = mDownloadListenerList.size() - 1; i >= 0; i--) {
            mDownloadListenerList.get(i).onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
        }
    }
}

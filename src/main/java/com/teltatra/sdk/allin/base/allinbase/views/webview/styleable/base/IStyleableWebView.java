package com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.base;

import android.view.View;

import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.WebViewConfig;
import com.teltatra.sdk.allin.base.allinbase.views.webview.proxys.ContainerObserverProxy;

/**
 * A web page with its style (bars, buttons around the AllinWebView), shown by
 * AllinWebViewManager.openWebView in a ContainerActivity or a ContainerFrameView. An implementation
 * usually keeps a WebViewMediator and answers from it.
 */
public interface IStyleableWebView {

    /**
     * Decides the container (type, size, orientation, background, notch).
     */
    WebViewConfig getWebViewConfig();

    AllinWebView getAllinWebView();

    /**
     * The view the container shows: the AllinWebView itself or a layout holding it.
     */
    View getView();

    /**
     * Receives the container's events (WebViewMediator.getContainerObserverProxy()).
     */
    ContainerObserverProxy getContainerObserverProxy();

    /**
     * Closes the container that shows this page; any thread.
     */
    default void close() {
        ThreadUtil.executeUI(() -> getAllinWebView().closeContainer());
    }
}

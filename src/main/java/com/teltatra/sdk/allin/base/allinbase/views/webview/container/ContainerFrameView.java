/*
 * Shows a styled web page as an overlay view managed by KwaiFrameViewManager on top of the current
 * activity. Building the view, its size and the attach steps reuse ContainerActivity's static
 * helpers. Back presses, finish and detach follow the same order as in the activity. Unlike the
 * activity, it takes the page directly in its constructor and sets no screen orientation.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.container;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.WebViewConfig;
import com.teltatra.sdk.allin.base.allinbase.views.webview.observer.WebViewObserver;
import com.teltatra.sdk.allin.base.allinbase.views.webview.proxys.ContainerObserverProxy;
import com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.base.IStyleableWebView;

/**
 * Overlay container of a styled web page, over the activity that opened it. Same rules as
 * ContainerActivity, except that the orientation stays the activity's.
 */
public class ContainerFrameView extends KwaiFrameView {
    private final IStyleableWebView mPage;
    /**
     * Closes this overlay when the page asks to close its container.
     */
    private final WebViewObserver mCloser = new WebViewObserver() {
        @Override
        public void onCloseContainer() {
            finish();
        }
    };

    public ContainerFrameView(IStyleableWebView page) {
        // The overlay takes no arguments; an empty Bundle satisfies the superclass.
        super(new Bundle());
        mPage = page;
    }

    private ContainerObserverProxy observers() {
        return mPage.getContainerObserverProxy();
    }

    @Override
    protected String groupId() {
        return "allin_web_container";
    }

    @Override
    protected String viewId() {
        // The identity hash separates each overlay instance within the shared group.
        return String.valueOf(System.identityHashCode(this));
    }

    /**
     * The config's background behind the page, or none (-1) when it is disabled.
     */
    @Override
    protected int backgroundColor() {
        WebViewConfig config = mPage.getWebViewConfig();
        // -1 means no background, so the activity below stays visible around the page.
        return config.isBackgroundColorEnabled() ? config.getBackgroundColor() : -1;
    }

    @Override
    protected FrameLayout.LayoutParams getLayoutParams() {
        return ContainerActivity.pageLayoutParams(mPage.getWebViewConfig());
    }

    @Override
    protected View onCreateRootView() {
        return ContainerActivity.pageView(mPage);
    }

    @Override
    protected void initView() {
        // Uses the activity the overlay sits on, which the web view's dialogs then take.
        ContainerActivity.onPageAttached(getActivity(), getRootView(), mPage, mCloser);
    }

    @Override
    protected void onBackPressed() {
        // Observers first, then the page's history; only when neither consumes the press does the
        // overlay close.
        if (!observers().onBackPressed(mPage.getAllinWebView()) && !mPage.getAllinWebView().handleGoBack()) {
            finish();
        }
    }

    @Override
    public void finish() {
        // onFinish fires only while the manager still holds this overlay, so a second finish does
        // not repeat it.
        if (KwaiFrameViewManager.getInstance().contains(this)) {
            observers().onFinish();
        }
        super.finish();
    }

    @Override
    protected void onDetached() {
        // The page was handed in directly, so there is no manager binding to remove, only the web
        // view to destroy.
        observers().onContainerDestroy();
        mPage.getAllinWebView().destroy();
    }
}

/*
 * Shows a styled web page, looked up by the id in its intent, as the whole content of a
 * full-screen activity. onCreate builds a FrameLayout root, adds the page's view with sizes from
 * the config, then wires the page to the activity. pageView, pageLayoutParams and onPageAttached
 * are static so ContainerFrameView uses the same steps. Activity results, permission results,
 * configuration changes, back presses, finish and destroy are forwarded to the page's container
 * observers. onDestroy destroys the web view and removes the page's binding in the manager.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.container;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.view.AllinFullScreenActivity;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.WebViewConfig;
import com.teltatra.sdk.allin.base.allinbase.views.webview.observer.WebViewObserver;
import com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.base.IStyleableWebView;

/**
 * Activity container of a styled web page. AllinWebViewManager binds the page under an id that
 * comes in the extra "styled_webview_id"; the entry is removed when this activity is destroyed.
 */
public class ContainerActivity extends AllinFullScreenActivity {
    private static final String TAG = "ContainerActivity";
    /**
     * The same key must be used by whoever starts this activity, or the lookup finds no page.
     */
    private static final String KEY_STYLED_WEBVIEW_ID = "styled_webview_id";

    private String mId;
    /**
     * Null when no page was bound under the id, and again after onDestroy; every later callback
     * checks it.
     */
    private IStyleableWebView mPage;
    /**
     * Registered on the web view in onPageAttached, so a close request from the page finishes this
     * activity.
     */
    private final WebViewObserver mCloser = new WebViewObserver() {
        @Override
        public void onCloseContainer() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mId = getIntent().getStringExtra(KEY_STYLED_WEBVIEW_ID);
        mPage = AllinWebViewManager.getInstance().getStyleableWebView(mId);
        // With no page there is nothing to show, so the activity closes at once and the other
        // callbacks see a null mPage.
        if (mPage == null) {
            Flog.e(TAG, "no web page for id " + mId);
            finish();
            return;
        }
        WebViewConfig config = mPage.getWebViewConfig();
        // Android 8.0 refuses an orientation request from a translucent activity.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(config.getScreenOrientation());
        }
        FrameLayout root = new FrameLayout(this);
        // With the background disabled the root keeps no color of its own.
        if (config.isBackgroundColorEnabled()) {
            root.setBackgroundColor(config.getBackgroundColor());
        }
        // pageView first detaches the view from any former parent, which addView requires.
        root.addView(pageView(mPage), pageLayoutParams(config));
        setContentView(root);
        // Runs after setContentView so the notch strategy and observers get the attached root.
        onPageAttached(this, root, mPage, mCloser);
    }

    /**
     * The page's view, out of any former parent, with the config's round corner.
     */
    static View pageView(IStyleableWebView page) {
        View view = page.getView();
        // A View can have only one parent; adding it again without this throws
        // IllegalStateException.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        final int radius = page.getWebViewConfig().getWebViewRoundCorner();
        // A radius of 0 or below leaves the view unclipped.
        if (radius > 0) {
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline covers the whole view at its current size, so the corners follow
                    // later size changes.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                }
            });
            view.setClipToOutline(true);
        }
        return view;
    }

    /**
     * Full screen, or the config's size (MATCH_PARENT where unset) at its margins.
     */
    static FrameLayout.LayoutParams pageLayoutParams(WebViewConfig config) {
        // Full screen ignores every size and margin in the config.
        if (config.isFullScreen()) {
            return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        int width = config.getWidthPixels();
        int height = config.getHeightPixels();
        // Sizes of 0 or below fall back to MATCH_PARENT: width 600 and height 0 give 600 px wide
        // by the full parent height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                width > 0 ? width : FrameLayout.LayoutParams.MATCH_PARENT,
                height > 0 ? height : FrameLayout.LayoutParams.MATCH_PARENT);
        // Unset margins (-1) become 0, so the page sits at the top left.
        params.leftMargin = Math.max(0, config.getMarginLeftPixels());
        params.topMargin = Math.max(0, config.getMarginTopPixels());
        return params;
    }

    /**
     * The web view's dialogs and popups take the container's activity; the notch strategy is
     * applied, the page's close request reaches closer, and the observers learn of the attach.
     */
    static void onPageAttached(Activity activity, View root, IStyleableWebView page, WebViewObserver closer) {
        AllinWebView allinWebView = page.getAllinWebView();
        Context context = allinWebView.getWebView().getContext();
        // Only a MutableContextWrapper can be re-based; a web view on another context keeps it.
        if (context instanceof MutableContextWrapper) {
            ((MutableContextWrapper) context).setBaseContext(activity);
        }
        if (page.getWebViewConfig().getNotchStrategy() != null) {
            page.getWebViewConfig().getNotchStrategy().apply(root);
        }
        // Without this the page's close request would not reach the container.
        allinWebView.addWebViewObserver(closer);
        // Observers are told last, after the notch strategy has run on the root.
        page.getContainerObserverProxy().onWebViewAttached(root, allinWebView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The guard covers an activity that closed in onCreate for lack of a page.
        if (mPage != null) {
            mPage.getContainerObserverProxy().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPage != null) {
            mPage.getContainerObserverProxy().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mPage != null) {
            // percentages follow the screen's new size
            mPage.getView().setLayoutParams(pageLayoutParams(mPage.getWebViewConfig()));
            // The layout is reset before observers run, so they see the new size.
            mPage.getContainerObserverProxy().onConfigurationChanged(newConfig);
        }
    }

    /**
     * Observers first, then the page's history, then the activity closes.
     */
    @Override
    public void onBackPressed() {
        // Short-circuit order: the web view's history is tried only when no observer consumed the
        // press.
        if (mPage != null && (mPage.getContainerObserverProxy().onBackPressed(mPage.getAllinWebView())
                || mPage.getAllinWebView().handleGoBack())) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // isFinishing makes onFinish fire once even when finish is called again, e.g. by a close
        // request during closing.
        if (mPage != null && !isFinishing()) {
            mPage.getContainerObserverProxy().onFinish();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (mPage != null) {
            // Observers hear of the destroy before the web view is destroyed; then the binding is
            // dropped and mPage cleared so later callbacks do nothing.
            mPage.getContainerObserverProxy().onContainerDestroy();
            mPage.getAllinWebView().destroy();
            AllinWebViewManager.getInstance().removeStyleableWebView(mId);
            mPage = null;
        }
        super.onDestroy();
    }
}

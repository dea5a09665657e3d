/*
 * Builds the game web page's whole view once, in the constructor. It inflates the layout, puts the
 * mediator's web view under the bars, sets each bar's visibility from the style config, and wires
 * the chrome client listener to the title text and progress bar. Taps go through
 * SingleClickListener. The share button toggles a list that holds one inflated item per share
 * type, and a tap on an item hides the list and hands its type to the config's listener. After
 * that the getters only hand out the built view, the config and the mediator's parts.
 */
package com.teltatra.sdk.allin.internaltools.webview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickListener;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.WebViewConfig;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.AllinWebChromeClientListener;
import com.teltatra.sdk.allin.base.allinbase.views.webview.proxys.ContainerObserverProxy;
import com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.base.IStyleableWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.base.WebViewMediator;
import com.teltatra.sdk.allin.internaltools.webview.base.GameStyleConfig;

import java.util.List;

/**
 * The game's web page: a title bar (the page's title, close), a progress bar, the page, and a tool
 * bar (back, forward, reload, share) whose share button opens the share list; each bar as
 * GameStyleConfig says. WebViewImpl opens it in an activity container.
 */
public class GameFullScreenWebView implements IStyleableWebView {
    /**
     * Holds the web view and the container observer; both matching getters read from it, so the
     * page added below and the one handed out are the same object.
     */
    private final WebViewMediator mMediator;
    private final WebViewConfig mWebViewConfig;
    private final View mView;

    public GameFullScreenWebView(Context context, WebViewConfig webViewConfig, GameStyleConfig styleConfig) {
        mWebViewConfig = webViewConfig;
        mMediator = new WebViewMediator(context, webViewConfig);
        mView = LayoutInflater.from(context).inflate(ResUtil.getLayout(context, "allin_teltatra_game_web_view"), null);
        // The web view is added next at index 0, so it sits first in game_web_layout and the
        // layout's other children there draw above it.
        final AllinWebView webView = mMediator.getAllinWebView();
        ((FrameLayout) find("game_web_layout")).addView(webView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final TextView title = (TextView) find("game_tv_title");
        final ProgressBar progressBar = (ProgressBar) find("game_progress_bar");
        // The title and tool bars are set only here, so later changes to the style config do not
        // reach them; the progress bar instead rereads isHideProcessBar on each progress change.
        find("game_title_bar").setVisibility(styleConfig.isHideTitleBar() ? View.GONE : View.VISIBLE);
        find("game_tool_bar").setVisibility(styleConfig.isHideToolBar() ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(styleConfig.isHideProcessBar() ? View.GONE : View.VISIBLE);
        webView.setAllinWebChromeClientListener(new AllinWebChromeClientListener() {
            @Override
            public void onReceivedTitle(String text) {
                title.setText(text);
            }

            @Override
            public void onProgressChanged(int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides once loading completes: progress 40 gives VISIBLE, and progress
                // 100 gives GONE, unless the config hides the bar, in which case both give GONE.
                progressBar.setVisibility(styleConfig.isHideProcessBar() || newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        onClick("game_iv_close", this::close);
        onClick("game_iv_back", webView::goBack);
        onClick("game_iv_forward", webView::goForward);
        onClick("game_iv_reload", webView::reload);

        final LinearLayout shareList = (LinearLayout) find("game_share_list");
        List<String> shareTypes = styleConfig.getShareList();
        // A null or empty share list hides the share button, and the loop below then adds no
        // items; a list of two types gives two items, in list order.
        find("game_iv_share").setVisibility(shareTypes == null || shareTypes.isEmpty() ? View.GONE : View.VISIBLE);
        // Each tap flips the list between shown and hidden.
        onClick("game_iv_share", () -> shareList.setVisibility(shareList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        for (int i = 0; shareTypes != null && i < shareTypes.size(); i++) {
            final String shareType = shareTypes.get(i);
            // The item is inflated against the list but not attached, so it takes the list's
            // layout params; it is attached by addView at the end of the loop.
            TextView item = (TextView) LayoutInflater.from(context).inflate(
                    ResUtil.getLayout(context, "allin_teltatra_game_web_view_share_item"), shareList, false);
            item.setText(shareType);
            item.setOnClickListener(new SingleClickListener() {
                @Override
                protected void onSingleClick(View view) {
                    shareList.setVisibility(View.GONE);
                    // The listener is read at tap time, not at build time, so one set on the
                    // config after construction still gets the taps.
                    if (styleConfig.getShareItemClickListener() != null) {
                        styleConfig.getShareItemClickListener().onClick(shareType);
                    }
                }
            });
            shareList.addView(item);
        }
    }

    /**
     * Resolves the id name through ResUtil on every call and searches only within the inflated
     * root view.
     */
    private View find(String id) {
        return mView.findViewById(ResUtil.getId(mView.getContext(), id));
    }

    /**
     * Every button goes through this method, so all of them share SingleClickListener's tap
     * handling.
     */
    private void onClick(String id, final Runnable action) {
        find(id).setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                action.run();
            }
        });
    }

    @Override
    public WebViewConfig getWebViewConfig() {
        return mWebViewConfig;
    }

    @Override
    public AllinWebView getAllinWebView() {
        return mMediator.getAllinWebView();
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public ContainerObserverProxy getContainerObserverProxy() {
        return mMediator.getContainerObserverProxy();
    }
}

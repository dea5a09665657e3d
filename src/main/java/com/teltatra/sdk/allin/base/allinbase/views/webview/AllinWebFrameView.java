/*
 * Shows a web page as a KwaiFrameView overlay driven by an AllinWebViewConfig. onCreateRootView
 * fetches the config by the view id from the params and inflates the layout; initView then sizes
 * and rounds the page area, binds both title bars, creates the AllinWebView and gives it the
 * config's bridges, listeners, timeout settings and cookies before loading the URL.
 * onCreateRootView has to run before initView, since initView and every later handler read
 * mConfig. The close buttons, the page's close request and back with no history all end in
 * finish(), and onDetached destroys the web view.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview;

import android.graphics.Outline;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickListener;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.AllinWebViewConfig;
import com.teltatra.sdk.allin.base.allinbase.views.webview.holders.AllinWebViewConfigHolder;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.AllinWebChromeClientListener;

import java.util.Map;

/**
 * Overlay form of AllinWebViewActivity, used when the view style is on: the same layout, title
 * bars, size, round corner and listeners, from the AllinWebViewConfig bound under the id in its
 * params (CONFIG_ID_KEY). Back goes to the intercept listener, then the page's history, then closes.
 */
@Deprecated
public class AllinWebFrameView extends KwaiFrameView {
    /**
     * Also serves as the group id of every instance.
     */
    private static final String TAG = "AllinWebFrameView";
    private AllinWebViewConfig mConfig;
    private AllinWebView mAllinWebView;
    private TextView mTvTitle;
    /**
     * The close buttons of the fixed bar at index 0 and the floating bar at index 1, kept so that
     * the page can show or hide both at once.
     */
    private final View[] mCloseBtns = new View[2];

    public AllinWebFrameView(Bundle params) {
        super(params);
    }

    @Override
    protected String groupId() {
        return TAG;
    }

    @Override
    protected String viewId() {
        // The config's id is this view's id, and onCreateRootView uses it to fetch the config.
        return getParams().getString(AllinWebViewActivity.CONFIG_ID_KEY, "");
    }

    @Override
    protected FrameLayout.LayoutParams getLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected View onCreateRootView() {
        // Fetched here, before initView, because everything after this point reads mConfig.
        mConfig = AllinWebViewConfigHolder.getInstance().getWebViewConfig(viewId());
        return LayoutInflater.from(getActivity()).inflate(
                ResUtil.getLayout(getActivity(), "allin_teltatra_base_activity_allin_web_view"), null);
    }

    /**
     * Unchecked generic: a wrong T fails with ClassCastException at the caller's assignment.
     */
    private <T extends View> T find(String name) {
        return getRootView().findViewById(ResUtil.getId(getActivity(), name));
    }

    @Override
    protected void initView() {
        LinearLayout webParentLayout = find("ll_web_parent_layout");
        // A size of 0 or less means fill the parent: width 800 and height 0 give a page 800 px
        // wide and full height.
        int width = mConfig.getWebViewWidth() > 0 ? mConfig.getWebViewWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = mConfig.getWebViewHeight() > 0 ? mConfig.getWebViewHeight() : ViewGroup.LayoutParams.MATCH_PARENT;
        webParentLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        if (mConfig.getWebViewRoundCorner() > 0) {
            // The outline is computed from the view's current size, so the corners follow later
            // resizes, and clipToOutline cuts the page to it.
            webParentLayout.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mConfig.getWebViewRoundCorner());
                }
            });
            webParentLayout.setClipToOutline(true);
        }
        // Both bars are bound either way; the index tells initTitleBar where in mCloseBtns to keep
        // each close button.
        TextView fixedTitle = initTitleBar("fixed", 0, mConfig.isFixedTitleBarEnabled(), mConfig.isFixedLTitleBackBtnEnabled(),
                mConfig.isFixedTitleCloseBtnEnabled(), mConfig.isHideFixedTitle());
        TextView floatingTitle = initTitleBar("floating", 1, mConfig.isFloatingTitleBarEnabled(), mConfig.isFloatTitleBackBtnEnabled(),
                mConfig.isFloatTitleCloseBtnEnabled(), mConfig.isHideFloatTitle());
        // When the floating bar is enabled its title is the one updated later; otherwise it is the
        // fixed bar's.
        mTvTitle = mConfig.isFloatingTitleBarEnabled() ? floatingTitle : fixedTitle;
        mTvTitle.setText(mConfig.getTitleStr());

        mAllinWebView = new AllinWebView(getActivity());
        FrameLayout flWebParent = find("load_web_layout");
        // Index 0 places the web view beneath the other children of load_web_layout, so views
        // declared there stay on top.
        flWebParent.addView(mAllinWebView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The listener gets the view before any bridge, listener or URL is set on it.
        if (mConfig.getAddAllinWebViewListener() != null) {
            mConfig.getAddAllinWebViewListener().success(mAllinWebView);
        }
        mAllinWebView.registerBridges(mConfig.getBridgeList());
        // Runs after registerBridges; each entry's key is a bridge name and its value that
        // bridge's parameters.
        for (Map.Entry<String, Map<String, Object>> entry : mConfig.getBridgeParameters().entrySet()) {
            mAllinWebView.addBridgeParameters(entry.getKey(), entry.getValue());
        }
        mAllinWebView.setAllinWebChromeClientListener(new AllinWebChromeClientListener() {
            @Override
            public void onReceivedTitle(String title) {
                // The page's own title is shown only when no title was configured.
                if (TextUtils.isEmpty(mConfig.getTitleStr())) {
                    mTvTitle.setText(title);
                }
            }

            @Override
            public void onProgressChanged(int newProgress) {
            }
        });
        mAllinWebView.addWebChromeClient(mConfig.getWebChromeClientProxy());
        mAllinWebView.setLoadUrlCompletedListener(mConfig.getLoadUrlCompletedListener());
        mAllinWebView.setInterceptBridgeFunNameListener(mConfig.getInterceptBridgeFunNameListener());
        mAllinWebView.setInterceptLoadingUrlListener(mConfig.getInterceptLoadingUrlListener());
        mAllinWebView.setTimeoutEnable(mConfig.isTimeoutEnable());
        mAllinWebView.setTimeoutMills(mConfig.getTimeoutMillis());
        mAllinWebView.setTimeoutUrl(mConfig.getTimeoutUrl());
        // Both close buttons follow the page's visibility together, whichever bar is in use.
        mAllinWebView.setCloseButtonVisibilityListener((visibility) -> {
            mCloseBtns[0].setVisibility(visibility);
            mCloseBtns[1].setVisibility(visibility);
        });
        // A close request from the page, such as the closeWebView bridge, goes through finish()
        // like the close buttons.
        mAllinWebView.setCloseContainerListener(this::finish);
        mAllinWebView.setRefreshTitleListener((title) -> mTvTitle.setText(title));
        if (mConfig.isHideProgressBar()) {
            mAllinWebView.hideProgressBar();
        }
        // Cookies are added before loadUrl so that the first request can carry them.
        mAllinWebView.addCookie(mConfig.getCookieMap());
        mAllinWebView.loadUrl(mConfig.getUrl());
    }

    /**
     * Binds one title bar (ids "&lt;bar&gt;_title_bar", "iv_&lt;bar&gt;_back", "iv_&lt;bar&gt;_close",
     * "tv_&lt;bar&gt;_title") and returns its title view.
     */
    private TextView initTitleBar(String bar, int index, boolean enabled, boolean backEnabled, boolean closeEnabled, boolean hideTitle) {
        find(bar + "_title_bar").setVisibility(enabled ? View.VISIBLE : View.GONE);
        View back = find("iv_" + bar + "_back");
        back.setVisibility(backEnabled ? View.VISIBLE : View.GONE);
        // The bar's back button runs the same chain as the back key: intercept listener, page
        // history, then close.
        back.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                onBackPressed();
            }
        });
        mCloseBtns[index] = find("iv_" + bar + "_close");
        mCloseBtns[index].setVisibility(closeEnabled ? View.VISIBLE : View.GONE);
        mCloseBtns[index].setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                finish();
            }
        });
        TextView title = find("tv_" + bar + "_title");
        // hideTitle hides only the title text; the bar and its buttons follow their own flags.
        title.setVisibility(hideTitle ? View.GONE : View.VISIBLE);
        return title;
    }

    @Override
    protected void onBackPressed() {
        // A listener that returns true consumes back, and nothing else happens.
        if (mConfig.getInterceptBackPressedListener() != null
                && mConfig.getInterceptBackPressedListener().interceptBack(mAllinWebView)) {
            return;
        }
        // While the page can go back the overlay stays; only a false result closes it.
        if (!mAllinWebView.handleGoBack()) {
            finish();
        }
    }

    @Override
    public void finish() {
        // The config's finish listener hears of the close before the base class's finish runs.
        if (mConfig.getAllinWebActivityFinishListener() != null) {
            mConfig.getAllinWebActivityFinishListener().finish();
        }
        super.finish();
    }

    @Override
    protected void onDetached() {
        // Handlers must not touch mAllinWebView after this point, since the view is destroyed once
        // the overlay detaches.
        mAllinWebView.destroy();
    }
}

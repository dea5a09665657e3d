/*
 * Shows a web page in a full-screen activity whose settings come from an AllinWebViewConfig looked
 * up by the id in the launching intent. onCreate inflates the layout. initConfig then copies the
 * config's url, title, bridges and listeners into fields. initView sizes and rounds the web
 * container, sets up the fixed and floating title bars, creates the AllinWebView, applies its
 * settings and loads the url. Titles from the page, from a bridge listener and from timeouts all
 * pass through setTitleText. Back handling tries an intercept listener, then the page history,
 * then closing, and both finish and onDestroy release the web view.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickListener;
import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.view.AllinFullScreenActivity;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.AllinWebViewConfig;
import com.teltatra.sdk.allin.base.allinbase.views.webview.holders.AllinWebViewConfigHolder;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.AddAllinWebViewListener;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.AllinWebActivityFinishListener;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.AllinWebActivityOnActivityResultListener;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.AllinWebChromeClientListener;

import java.util.List;
import java.util.Map;
import java.util.Set;

@Deprecated
public class AllinWebViewActivity extends AllinFullScreenActivity {
    public static final String TAG = "AllinWebViewActivity";
    /**
     * Intent extra key holding the id under which the launcher stored the config in
     * AllinWebViewConfigHolder.
     */
    public static final String CONFIG_ID_KEY = "web_config_id";
    private AllinWebActivityFinishListener mAllinWebActivityFinishListener;
    private AllinWebActivityOnActivityResultListener mAllinWebActivityOnActivityResultListener;
    private AddAllinWebViewListener mAddAllinWebViewListener;
    private TextView mTvFixedTitle;
    private TextView mTvFloatingTitle;
    /**
     * Title configured up front. When it is empty, titles reported by the page are shown instead,
     * and refreshTitle skips any title equal to it.
     */
    private String mTitleStr;
    private String mUrl;
    /**
     * Created in initView and set to null once destroyed, so later callers check it for null
     * before use.
     */
    private AllinWebView mAllinWebView;
    private List<BaseBridge> mBridgeList;
    private ImageView mFloatingCloseBtn;
    private ImageView mFixedCloseBtn;
    private AllinWebViewConfig mAllinWebViewConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayout(this, "allin_teltatra_base_activity_allin_web_view"));
        initConfig();
        initView();
    }

    private void initConfig() {
        // Without extras, a default built config is used and the method returns early. The
        // orientation, url, title, bridges and listeners are then never read, so those fields keep
        // their null defaults.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            mAllinWebViewConfig = new AllinWebViewConfig.Builder().build();
            return;
        }
        String configId = extras.getString(CONFIG_ID_KEY, "");
        mAllinWebViewConfig = AllinWebViewConfigHolder.getInstance().getWebViewConfig(configId);
        // On Android 8.0 (API 26) no orientation is requested and the activity keeps its default.
        // On other versions the config chooses sensor landscape or portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            if (mAllinWebViewConfig.getActivityLandscape()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        mBridgeList = mAllinWebViewConfig.getBridgeList();
        mUrl = mAllinWebViewConfig.getUrl();
        mTitleStr = mAllinWebViewConfig.getTitleStr();
        mAllinWebActivityFinishListener = mAllinWebViewConfig.getAllinWebActivityFinishListener();
        mAllinWebActivityOnActivityResultListener = mAllinWebViewConfig.getAllinWebActivityOnActivityResultListener();
        mAddAllinWebViewListener = mAllinWebViewConfig.getAddAllinWebViewListener();
    }

    private void initView() {
        LinearLayout webParentLayout = findViewById(ResUtil.getId(this, "ll_web_parent_layout"));
        // A configured size of zero or less means fill the parent. For example, width 0 and height
        // 600 give MATCH_PARENT by 600 pixels.
        int width = mAllinWebViewConfig.getWebViewWidth() > 0 ? mAllinWebViewConfig.getWebViewWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = mAllinWebViewConfig.getWebViewHeight() > 0 ? mAllinWebViewConfig.getWebViewHeight() : ViewGroup.LayoutParams.MATCH_PARENT;
        webParentLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        // Set the rounded corners
        if (mAllinWebViewConfig.getWebViewRoundCorner() > 0) {
            // Set the ViewOutlineProvider
            webParentLayout.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
                    outline.setRoundRect(rect, mAllinWebViewConfig.getWebViewRoundCorner());
                }
            });

            // Enable outlineProvider
            webParentLayout.setClipToOutline(true);
        }

        // Both title bars must be set up before setTitleText, which writes into their TextViews.
        // At this point mAllinWebView is still null, so the timeout check there is skipped.
        initFixedTitleBar();
        initFloatingTitleBar();
        setTitleText(mTitleStr);
        FrameLayout flWebParent = findViewById(ResUtil.getId(this, "load_web_layout"));
        mAllinWebView = new AllinWebView(this);
        // Inserted at index 0, so any other children of this FrameLayout draw on top of the web
        // view.
        flWebParent.addView(mAllinWebView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The listener receives the web view before bridges, listeners, cookies and the url are
        // applied in initWebViewSetting.
        if (mAddAllinWebViewListener != null) {
            mAddAllinWebViewListener.success(mAllinWebView);
        }
        initWebViewSetting();
    }

    /**
     * The back button defers to goBack, while the close button finishes outright. Each control's
     * visibility comes from its own config flag, and GONE also frees the hidden control's space.
     */
    private void initFixedTitleBar() {
        RelativeLayout fixedTitleBar = findViewById(ResUtil.getId(this, "fixed_title_bar"));
        ImageView ivFixedBack = findViewById(ResUtil.getId(this, "iv_fixed_back"));
        ivFixedBack.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                goBack();
            }
        });
        mTvFixedTitle = findViewById(ResUtil.getId(this, "tv_fixed_title"));
        mFixedCloseBtn = findViewById(ResUtil.getId(this, "iv_fixed_close"));
        mFixedCloseBtn.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                finish();
            }
        });
        fixedTitleBar.setVisibility(mAllinWebViewConfig.isFixedTitleBarEnabled() ? View.VISIBLE : View.GONE);
        mTvFixedTitle.setVisibility(mAllinWebViewConfig.isHideFixedTitle() ? View.GONE : View.VISIBLE);
        mFixedCloseBtn.setVisibility(mAllinWebViewConfig.isFixedTitleCloseBtnEnabled() ? View.VISIBLE : View.GONE);
        ivFixedBack.setVisibility(mAllinWebViewConfig.isFixedLTitleBackBtnEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * Mirrors initFixedTitleBar for the floating bar, with a separate set of config flags.
     */
    private void initFloatingTitleBar() {
        RelativeLayout floatingTitleBar = findViewById(ResUtil.getId(this, "floating_title_bar"));
        ImageView ivFloatingBack = findViewById(ResUtil.getId(this, "iv_floating_back"));
        ivFloatingBack.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                goBack();
            }
        });
        mTvFloatingTitle = findViewById(ResUtil.getId(this, "tv_floating_title"));
        mFloatingCloseBtn = findViewById(ResUtil.getId(this, "iv_floating_close"));
        mFloatingCloseBtn.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                finish();
            }
        });
        floatingTitleBar.setVisibility(mAllinWebViewConfig.isFloatingTitleBarEnabled() ? View.VISIBLE : View.GONE);
        mFloatingCloseBtn.setVisibility(mAllinWebViewConfig.isFloatTitleCloseBtnEnabled() ? View.VISIBLE : View.GONE);
        mTvFloatingTitle.setVisibility(mAllinWebViewConfig.isHideFloatTitle() ? View.GONE : View.VISIBLE);
        ivFloatingBack.setVisibility(mAllinWebViewConfig.isFloatTitleBackBtnEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * Only one title view is written: the floating one when the floating bar is enabled, otherwise
     * the fixed one, even if the fixed bar itself is hidden. After the web view reports a timeout,
     * the title is blanked instead.
     */
    private void setTitleText(String text) {
        if (mAllinWebViewConfig == null) return;
        if (mAllinWebView != null && mAllinWebView.isTimeout()) {
            // Timeout does not display the title
            text = "";
        }
        if (mAllinWebViewConfig.isFloatingTitleBarEnabled()) {
            mTvFloatingTitle.setText(text);
        } else {
            mTvFixedTitle.setText(text);
        }
    }

    /**
     * Refresh the title
     */
    public void refreshTitle(String title) {
        // The argument must not be null, because equals is called on it. A title equal to the
        // configured one is not written again.
        if (title.equals(mTitleStr)) {
            return;
        }
        setTitleText(title);
    }

    /**
     * Applies bridges and their parameters, wires the page callbacks and timeout settings, and
     * adds cookies, and only then loads the url. This way every setting is in place before the
     * first request.
     */
    private void initWebViewSetting() {
        registerBridges();
        addBridgeParameters();
        mAllinWebView.setAllinWebChromeClientListener(new AllinWebChromeClientListener() {
            @Override
            public void onReceivedTitle(String title) {
                // Page titles are ignored whenever a title was configured.
                if (TextUtils.isEmpty(mTitleStr)) {
                    // Use the page title only when no title is configured
                    setTitleText(title);
                }
            }

            @Override
            public void onProgressChanged(int newProgress) {

            }
        });
        mAllinWebView.registerBridges(mAllinWebViewConfig.getBridgeList());
        mAllinWebView.addWebChromeClient(mAllinWebViewConfig.getWebChromeClientProxy());
        mAllinWebView.setLoadUrlCompletedListener(mAllinWebViewConfig.getLoadUrlCompletedListener());
        mAllinWebView.setInterceptBridgeFunNameListener(mAllinWebViewConfig.getInterceptBridgeFunNameListener());
        mAllinWebView.setInterceptLoadingUrlListener(mAllinWebViewConfig.getInterceptLoadingUrlListener());
        mAllinWebView.setTimeoutEnable(mAllinWebViewConfig.isTimeoutEnable());
        mAllinWebView.setTimeoutMills(mAllinWebViewConfig.getTimeoutMillis());
        mAllinWebView.setTimeoutUrl(mAllinWebViewConfig.getTimeoutUrl());
        // The page can toggle both close buttons together, and each button is checked for null
        // before use.
        mAllinWebView.setCloseButtonVisibilityListener((visibility) -> {
            if (mFloatingCloseBtn != null) mFloatingCloseBtn.setVisibility(visibility);
            if (mFixedCloseBtn != null) mFixedCloseBtn.setVisibility(visibility);
        });
        // Goes through this activity's finish, so the finish listener runs and the web view is
        // released, just as with the close buttons.
        mAllinWebView.setCloseContainerListener(() -> {
            finish();
        });
        mAllinWebView.setRefreshTitleListener((title) -> {
            refreshTitle(title);
        });
        if (mAllinWebViewConfig.isHideProgressBar()) {
            mAllinWebView.hideProgressBar();
        }
        // Cookies are added before loadUrl so they are present for the first request.
        mAllinWebView.addCookie(mAllinWebViewConfig.getCookieMap());
        mAllinWebView.loadUrl(mUrl);
        Flog.d(TAG, "loadUrl -> " + mUrl);
    }

    private void registerBridges() {
        if (mBridgeList != null && !mBridgeList.isEmpty()) {
            mAllinWebView.registerBridges(mBridgeList);
        }
    }

    /**
     * Entries with an empty key or a null parameter map are skipped. All other entries are passed
     * to the web view as they are.
     */
    private void addBridgeParameters() {
        Map<String, Map<String, Object>> bridgeParameters = mAllinWebViewConfig.getBridgeParameters();
        if (bridgeParameters == null || bridgeParameters.isEmpty()) {
            return;
        }
        Set<String> keys = bridgeParameters.keySet();
        for (String key : keys) {
            Map<String, Object> parameters = bridgeParameters.get(key);
            if (TextUtils.isEmpty(key) || parameters == null) continue;
            mAllinWebView.addBridgeParameters(key, parameters);
        }
    }

    public AllinWebView getAllinWebView() {
        return mAllinWebView;
    }

    @Override
    protected void onDestroy() {
        // Setting the field to null after destroy keeps finish and onDestroy from destroying the
        // same web view twice, whichever of them runs first.
        if (mAllinWebView != null) {
            mAllinWebView.destroy();
            mAllinWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When the top visible frame view belongs to an AllinWebViewActivity that is also the most
        // recent activity, back closes that frame view rather than this activity.
        KwaiFrameView visibleView = KwaiFrameViewManager.getInstance().getTopVisibleView();
        if (visibleView != null) {
            Activity visibleActivity = visibleView.getActivity();
            Activity lastActivity = ActivityLifeCycleManager.ins().getLastActivity();
            if (visibleActivity instanceof AllinWebViewActivity && visibleActivity == lastActivity) {
                visibleView.finish();
                return;
            }
        }
        // Next, the web view may consume the press by returning true from handleGoBack. Only
        // otherwise does the default back behaviour run.
        if (mAllinWebView != null && mAllinWebView.handleGoBack()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Handle the return button
     */
    private void goBack() {
        // Title-bar back order: the config's intercept listener may consume the press first, then
        // the web view's own back handling, and finish is the fallback. Unlike onBackPressed, this
        // path does not check frame views.
        if (mAllinWebViewConfig != null &&
                mAllinWebViewConfig.getInterceptBackPressedListener() != null &&
                mAllinWebViewConfig.getInterceptBackPressedListener().interceptBack(mAllinWebView)) {
            return;
        }
        if (mAllinWebView != null && mAllinWebView.handleGoBack()) {
            return;
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded unchanged to the configured listener, when one is set.
        if (mAllinWebActivityOnActivityResultListener != null) {
            mAllinWebActivityOnActivityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        // The listener is notified first, then the web view is destroyed, and then the framework
        // finish runs.
        if (mAllinWebActivityFinishListener != null) {
            mAllinWebActivityFinishListener.finish();
        }
        if (mAllinWebView != null) {
            mAllinWebView.destroy();
            mAllinWebView = null;
        }
        super.finish();
    }
}

/*
 * Holds the settings for an AllinWebView screen. These cover the page and timeout URLs, title bar
 * and progress bar visibility, size and corner radius, orientation, JS bridges with per-bridge
 * parameters, cookies, and callbacks for URL loading, back presses, activity results and
 * finishing. Values are gathered on the nested Builder, which starts from fixed defaults, and
 * build() passes the Builder to the private constructor, so instances come only from the Builder.
 * Callers read the result through getters, and the size getters substitute MATCH_PARENT for unset
 * values.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.configs;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.teltatra.sdk.allin.base.allinbase.views.webview.WebConstants;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.AddAllinWebViewListener;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.AllinWebActivityFinishListener;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.AllinWebActivityOnActivityResultListener;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.InterceptBackPressedListener;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.InterceptBridgeFunNameListener;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.InterceptLoadingUrlListener;
import com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces.OnLoadUrlCompletedListener;
import com.teltatra.sdk.allin.base.allinbase.views.webview.proxys.WebChromeClientProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class AllinWebViewConfig implements Serializable {
    private static final String TAG = "WebViewConfig";
    private final boolean supportViewStyle;
    /**
     * title 内容
     */
    private final String titleStr;
    /**
     * 要加载的url
     */
    private final String url;
    /**
     * 超时要加载的url
     */
    private final String mTimeoutUrl;
    /**
     * WebView高度
     */
    private int mWebViewHeight;
    /**
     * WebView宽度
     */
    private int mWebViewWidth;
    /**
     * webView圆角
     */
    private int mWebViewRoundCorner;
    /**
     * 浮动title栏是否可见，默认不可见
     */
    private final boolean mFloatingTitleBarEnabled;
    /**
     * 浮动标题栏的关闭按钮是否可见，默认不可见
     */
    private final boolean mFloatTitleCloseBtnEnabled;
    /**
     * 浮动标题栏的回退按钮是否可见，默认不可见
     */
    private final boolean mFloatTitleBackBtnEnabled;
    /**
     * 固定title栏是否可见，默认可见
     */
    private final boolean mFixedTitleBarEnabled;
    /**
     * 固定标题栏的关闭按钮是否可见，默认不可见
     */
    private final boolean mFixedTitleCloseBtnEnabled;
    /**
     * 固定标题栏的回退按钮是否可见，默认可见
     */
    private final boolean mFixedLTitleBackBtnEnabled;
    /**
     * 是否隐藏进度条
     */
    private final boolean mHideProgressBar;
    /**
     * 隐藏浮动标题栏
     */
    private boolean mHideFloatTitle;
    /**
     * 隐藏固定标题栏
     */
    private boolean mHideFixedTitle;
    /**
     * 网页里容纳帮助处理js路由的bridge
     */
    private final List<BaseBridge> mBridgeList;

    /**
     * Activity是否横屏
     */
    private final boolean mActivityLandscape;

    /**
     * 关联BridgeName的额外参数，不是必须传的
     */
    private final Map<String, Map<String, Object>> mBridgeParameters;

    /**
     * h5页面需要的cookie
     */
    private final Map<String, String> mCookieMap;
    /**
     * 拦截bridge方法名
     */
    private final InterceptBridgeFunNameListener mInterceptBridgeFunNameListener;
    /**
     * 拦截开始加载的url
     */
    private final InterceptLoadingUrlListener mInterceptLoadingUrlListener;
    /**
     * 拦截back按键逻辑
     */
    private final InterceptBackPressedListener mInterceptBackPressedListener;

    //----------拦截Activity回调---------//
    /**
     * AllinWebView所属的Activity的onActivityResult回调监听
     */
    private final AllinWebActivityOnActivityResultListener mAllinWebActivityOnActivityResultListener;
    /**
     * AllinWebView所属的Activity的onFinish回调监听
     */
    private final AllinWebActivityFinishListener mAllinWebActivityFinishListener;
    /**
     * webView添加到父容器回调
     */
    private final AddAllinWebViewListener mAddAllinWebViewListener;
    /**
     * 页面加载完成回调
     */
    private final OnLoadUrlCompletedListener mLoadUrlCompletedListener;
    /**
     * 页面超时时间, 默认10s
     */
    private final long mTimeoutMillis;
    /**
     * 页面超时开关, 默认开启
     */
    private final boolean mTimeoutEnable;
    /**
     * Null unless the Builder's setWebChromeClientProxy was called.
     */
    private final WebChromeClientProxy mWebChromeClientProxy;

    /**
     * Takes every Builder field by reference. The bridge list, cookie map and bridge parameter map
     * are the Builder's own instances, so bridges, cookies or parameters added to the same Builder
     * after build() also appear in this config.
     */
    private AllinWebViewConfig(Builder builder) {
        supportViewStyle = builder.supportViewStyle;

        titleStr = builder.title;
        url = builder.url;

        mWebViewWidth = builder.webViewWidth;
        mWebViewHeight = builder.webViewHeight;
        mWebViewRoundCorner = builder.webViewRoundCorner;

        this.mFloatingTitleBarEnabled = builder.floatingTitleBarEnabled;
        this.mFloatTitleCloseBtnEnabled = builder.floatTitleCloseBtnEnabled;
        this.mFloatTitleBackBtnEnabled = builder.floatTitleBackBtnEnabled;
        this.mFixedTitleBarEnabled = builder.fixedTitleBarEnabled;
        this.mFixedTitleCloseBtnEnabled = builder.fixedTitleCloseBtnEnabled;
        this.mFixedLTitleBackBtnEnabled = builder.fixedTitleBackBtnEnabled;
        this.mHideProgressBar = builder.hideProgressBar;
        this.mHideFloatTitle = builder.hideFloatTitle;
        this.mHideFixedTitle = builder.hideFixedTitle;
        this.mActivityLandscape = builder.activityLandscape;

        mBridgeList = builder.bridgeList;

        mBridgeParameters = builder.bridgeParameters;
        mCookieMap = builder.cookieMap;

        mInterceptBridgeFunNameListener = builder.interceptBridgeFunNameListener;
        mInterceptLoadingUrlListener = builder.interceptLoadingUrlListener;
        mInterceptBackPressedListener = builder.interceptBackPressedListener;
        mAllinWebActivityOnActivityResultListener = builder.allinWebActivityOnActivityResultListener;
        mAllinWebActivityFinishListener = builder.allinWebActivityFinishListener;
        mAddAllinWebViewListener = builder.addAllinWebViewListener;
        mLoadUrlCompletedListener = builder.loadUrlCompletedListener;
        // Timeout values arrive with the Builder defaults already applied. setTimeoutUrl never
        // stores an empty URL, so mTimeoutUrl keeps the default page unless a non-empty one was
        // given.
        mTimeoutMillis = builder.timeoutMillis;
        mTimeoutUrl = builder.timeoutUrl;
        mTimeoutEnable = builder.isTimeoutEnable;
        mWebChromeClientProxy = builder.mWebChromeClientProxy;
    }

    public boolean isSupportViewStyle() {
        return supportViewStyle;
    }

    public String getTitleStr() {
        return titleStr;
    }

    public String getUrl() {
        return url;
    }

    public String getTimeoutUrl() {
        return mTimeoutUrl;
    }

    /**
     * A stored height of zero or less reads as ViewGroup.LayoutParams.MATCH_PARENT. An untouched
     * Builder (0) gives MATCH_PARENT and 480 gives 480. WRAP_CONTENT (-2) also becomes
     * MATCH_PARENT because it is negative.
     */
    public int getWebViewHeight() {
        int webViewHeight = mWebViewHeight;
        if (mWebViewHeight <= 0) {
            webViewHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return webViewHeight;
    }

    /**
     * Follows the same rule as the height: a width of 0 or below, including an unset one, comes
     * back as MATCH_PARENT, so WRAP_CONTENT cannot be requested through this config.
     */
    public int getWebViewWidth() {
        int webViewWidth = mWebViewWidth;
        if (mWebViewWidth <= 0) {
            webViewWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return webViewWidth;
    }

    /**
     * Returned as stored with no fallback, and 0 unless setWebViewRoundCorner was called.
     */
    public int getWebViewRoundCorner() {
        return mWebViewRoundCorner;
    }

    public boolean isFixedTitleBarEnabled() {
        return mFixedTitleBarEnabled;
    }

    public boolean isFixedTitleCloseBtnEnabled() {
        return mFixedTitleCloseBtnEnabled;
    }

    public boolean isFixedLTitleBackBtnEnabled() {
        return mFixedLTitleBackBtnEnabled;
    }

    public boolean isHideFixedTitle() {
        return mHideFixedTitle;
    }

    public boolean isFloatingTitleBarEnabled() {
        return mFloatingTitleBarEnabled;
    }

    public boolean isFloatTitleCloseBtnEnabled() {
        return mFloatTitleCloseBtnEnabled;
    }

    public boolean isFloatTitleBackBtnEnabled() {
        return mFloatTitleBackBtnEnabled;
    }

    public boolean isHideFloatTitle() {
        return mHideFloatTitle;
    }

    public boolean isHideProgressBar() {
        return mHideProgressBar;
    }

    public boolean getActivityLandscape() {
        return mActivityLandscape;
    }

    /**
     * Returns the list shared with the Builder, in the order the bridges were added, with
     * duplicates kept.
     */
    public List<BaseBridge> getBridgeList() {
        return mBridgeList;
    }

    /**
     * Keyed by bridge name, and each name maps to the last params map given for it.
     */
    public Map<String, Map<String, Object>> getBridgeParameters() {
        return mBridgeParameters;
    }

    /**
     * Merges every addCookie call, so for repeated keys the later value wins. The map is empty
     * when no cookie was added.
     */
    public Map<String, String> getCookieMap() {
        return mCookieMap;
    }

    /**
     * Each listener getter returns null when the matching Builder setter was never called, so
     * callers need a null check before invoking it.
     */
    public InterceptBridgeFunNameListener getInterceptBridgeFunNameListener() {
        return mInterceptBridgeFunNameListener;
    }

    public InterceptLoadingUrlListener getInterceptLoadingUrlListener() {
        return mInterceptLoadingUrlListener;
    }

    public AllinWebActivityFinishListener getAllinWebActivityFinishListener() {
        return mAllinWebActivityFinishListener;
    }

    public AllinWebActivityOnActivityResultListener getAllinWebActivityOnActivityResultListener() {
        return mAllinWebActivityOnActivityResultListener;
    }

    public InterceptBackPressedListener getInterceptBackPressedListener() {
        return mInterceptBackPressedListener;
    }

    public AddAllinWebViewListener getAddAllinWebViewListener() {
        return mAddAllinWebViewListener;
    }

    public OnLoadUrlCompletedListener getLoadUrlCompletedListener() {
        return mLoadUrlCompletedListener;
    }

    public WebChromeClientProxy getWebChromeClientProxy() {
        return mWebChromeClientProxy;
    }

    /**
     * Starts as WebConstants.DEFAULT_TIMEOUT_MILLIS. setTimeoutMillis stores any value unchecked,
     * including zero or negative ones.
     */
    public long getTimeoutMillis() {
        return mTimeoutMillis;
    }

    /**
     * True by default, and only setTimeoutEnable(false) turns it off.
     */
    public boolean isTimeoutEnable() {
        return mTimeoutEnable;
    }

    /**
     * Collects settings through chained setters that each return this, starting from the defaults
     * set in its constructor. Call build() last.
     */
    public static class Builder {

        private boolean supportViewStyle;

        private String title;

        private String url;

        private String timeoutUrl;

        private int webViewHeight;

        private int webViewWidth;

        private int webViewRoundCorner;

        private boolean floatingTitleBarEnabled = false;

        private boolean floatTitleCloseBtnEnabled;

        private boolean floatTitleBackBtnEnabled;

        private boolean fixedTitleBarEnabled;

        private boolean fixedTitleCloseBtnEnabled;

        private boolean fixedTitleBackBtnEnabled;

        private boolean hideProgressBar;

        private boolean hideFloatTitle;

        private boolean hideFixedTitle;

        private boolean activityLandscape;

        /**
         * Created once in the constructor and only appended to. build() hands this same instance
         * to the config.
         */
        private final List<BaseBridge> bridgeList;

        private final Map<String, String> cookieMap;

        private final Map<String, Map<String, Object>> bridgeParameters;

        private InterceptBridgeFunNameListener interceptBridgeFunNameListener;

        private InterceptLoadingUrlListener interceptLoadingUrlListener;

        private InterceptBackPressedListener interceptBackPressedListener;

        //----------拦截Activity回调---------//
        private AllinWebActivityOnActivityResultListener allinWebActivityOnActivityResultListener;
        private AllinWebActivityFinishListener allinWebActivityFinishListener;
        private AddAllinWebViewListener addAllinWebViewListener;
        private OnLoadUrlCompletedListener loadUrlCompletedListener;
        private WebChromeClientProxy mWebChromeClientProxy;
        private long timeoutMillis;
        private boolean isTimeoutEnable;

        /**
         * By default the fixed title bar is shown with its back button and without its close
         * button. The floating title bar and both its buttons are off, the progress bar and titles
         * are not hidden, landscape and view styling are on, and the timeout is enabled with the
         * default duration and page. Width, height and corner radius stay 0, which the size
         * getters read as MATCH_PARENT.
         */
        public Builder() {
            supportViewStyle = true;

            floatingTitleBarEnabled = false;
            floatTitleCloseBtnEnabled = false;
            floatTitleBackBtnEnabled = false;

            fixedTitleBarEnabled = true;
            fixedTitleCloseBtnEnabled = false;
            fixedTitleBackBtnEnabled = true;

            hideProgressBar = false;
            hideFloatTitle = false;
            hideFixedTitle = false;

            activityLandscape = true;

            bridgeList = new ArrayList<>();
            cookieMap = new HashMap<>();
            bridgeParameters = new HashMap<>();
            timeoutMillis = WebConstants.DEFAULT_TIMEOUT_MILLIS;
            timeoutUrl = WebConstants.URI_TIME_OUT_PAGE;
            isTimeoutEnable = true;
        }

        public Builder setSupportViewStyle(boolean supportViewStyle) {
            this.supportViewStyle = supportViewStyle;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Stored without any check, so a null URL passes straight through to getUrl.
         */
        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }


        /**
         * The floating-bar flags are stored independently, and nothing here ties the button flags
         * to floatingTitleBarEnabled.
         */
        public Builder setFloatingTitleBarEnabled(boolean floatingTitleBarEnabled) {
            this.floatingTitleBarEnabled = floatingTitleBarEnabled;
            return this;
        }

        public Builder setFloatTitleCloseBtnEnabled(boolean floatTitleCloseBtnEnabled) {
            this.floatTitleCloseBtnEnabled = floatTitleCloseBtnEnabled;
            return this;
        }

        public Builder setFloatTitleBackBtnEnabled(boolean floatTitleBackBtnEnabled) {
            this.floatTitleBackBtnEnabled = floatTitleBackBtnEnabled;
            return this;
        }

        /**
         * Works one way only: the Builder cannot set hideFloatTitle back to false.
         */
        public Builder hideFloatTitle() {
            this.hideFloatTitle = true;
            return this;
        }

        public Builder setFixedTitleBarEnabled(boolean fixedTitleBarEnabled) {
            this.fixedTitleBarEnabled = fixedTitleBarEnabled;
            return this;
        }

        public Builder setFixedTitleCloseBtnEnabled(boolean fixedTitleCloseBtnEnabled) {
            this.fixedTitleCloseBtnEnabled = fixedTitleCloseBtnEnabled;
            return this;
        }

        public Builder setFixedTitleBackBtnEnabled(boolean fixedTitleBackBtnEnabled) {
            this.fixedTitleBackBtnEnabled = fixedTitleBackBtnEnabled;
            return this;
        }

        /**
         * Like hideFloatTitle, this can only turn hiding on.
         */
        public Builder hideFixedTitle() {
            this.hideFixedTitle = true;
            return this;
        }

        /**
         * Appends without checking for null or duplicates, so a bridge added twice appears twice
         * in getBridgeList.
         */
        public Builder addBridge(BaseBridge bridge) {
            this.bridgeList.add(bridge);
            return this;
        }

        /**
         * Appends the given bridges in their order, and a null list makes addAll throw
         * NullPointerException.
         */
        public Builder addBridges(List<BaseBridge> baseBridgeList) {
            this.bridgeList.addAll(baseBridgeList);
            return this;
        }

        /**
         * Also works one way: hideProgressBar stays true once called.
         */
        public Builder hideProgressBar() {
            this.hideProgressBar = true;
            return this;
        }

        public Builder setActivityLandscape(boolean landscape) {
            activityLandscape = landscape;
            return this;
        }

        /**
         * Both values are stored as given, and the config's getters later turn any value of 0 or
         * less into MATCH_PARENT. For example, setWebViewSize(0, 600) yields MATCH_PARENT width
         * and a height of 600.
         */
        public Builder setWebViewSize(int webViewWidth, int webViewHeight) {
            this.webViewWidth = webViewWidth;
            this.webViewHeight = webViewHeight;
            return this;
        }

        public Builder setWebViewRoundCorner(int webViewRoundCorner) {
            this.webViewRoundCorner = webViewRoundCorner;
            return this;
        }

        /**
         * putAll merges into the existing cookie map, so addCookie({a=1}) followed by
         * addCookie({a=2, b=3}) leaves a=2 and b=3. A null map throws NullPointerException.
         */
        public Builder addCookie(Map<String, String> map) {
            this.cookieMap.putAll(map);
            return this;
        }

        /**
         * Replaces rather than merges: a second call with the same bridgeName discards the earlier
         * params map.
         */
        public Builder addBridgeParameters(String bridgeName, Map<String, Object> params) {
            this.bridgeParameters.put(bridgeName, params);
            return this;
        }

        /**
         * Listener setters overwrite the previous value, so the config keeps the last one set, and
         * passing null clears it.
         */
        public Builder setInterceptBridgeFunNameListener(InterceptBridgeFunNameListener interceptBridgeFunNameListener) {
            this.interceptBridgeFunNameListener = interceptBridgeFunNameListener;
            return this;
        }

        public Builder setInterceptLoadingUrlListener(InterceptLoadingUrlListener interceptLoadingUrlListener) {
            this.interceptLoadingUrlListener = interceptLoadingUrlListener;
            return this;
        }

        public Builder setInterceptBackPressedListener(InterceptBackPressedListener interceptBackPressedListener) {
            this.interceptBackPressedListener = interceptBackPressedListener;
            return this;
        }

        public Builder setAllinWebActivityOnActivityResultListener(AllinWebActivityOnActivityResultListener allinWebActivityOnActivityResultListener) {
            this.allinWebActivityOnActivityResultListener = allinWebActivityOnActivityResultListener;
            return this;
        }

        public Builder setAllinWebActivityFinishListener(AllinWebActivityFinishListener allinWebActivityFinishListener) {
            this.allinWebActivityFinishListener = allinWebActivityFinishListener;
            return this;
        }

        public Builder setAddAllinWebViewListener(AddAllinWebViewListener addAllinWebViewListener) {
            this.addAllinWebViewListener = addAllinWebViewListener;
            return this;
        }

        public Builder setLoadUrlCompletedListener(OnLoadUrlCompletedListener loadUrlCompletedListener) {
            this.loadUrlCompletedListener = loadUrlCompletedListener;
            return this;
        }

        public Builder setWebChromeClientProxy(WebChromeClientProxy webChromeClientProxy) {
            this.mWebChromeClientProxy = webChromeClientProxy;
            return this;
        }

        /**
         * No range check is made, so the value reaches getTimeoutMillis unchanged.
         */
        public Builder setTimeoutMillis(long timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        /**
         * Null or empty URLs are ignored. setTimeoutUrl("") therefore keeps the previous value,
         * which is the default timeout page unless a non-empty URL was set earlier.
         */
        public Builder setTimeoutUrl(String url) {
            if (!TextUtils.isEmpty(url)) {
                this.timeoutUrl = url;
            }
            return this;
        }

        /**
         * Disabling changes only the flag and leaves timeoutMillis and timeoutUrl as they are.
         */
        public Builder setTimeoutEnable(boolean timeoutEnable) {
            this.isTimeoutEnable = timeoutEnable;
            return this;
        }

        /**
         * Can be called more than once, and each result shares this Builder's bridge list, cookie
         * map and bridge parameter map.
         */
        public AllinWebViewConfig build() {
            return new AllinWebViewConfig(this);
        }

    }
}

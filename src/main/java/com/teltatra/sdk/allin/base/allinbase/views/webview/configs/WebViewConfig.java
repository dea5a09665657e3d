/*
 * Holds the settings for one web view container: page URL and title, JS bridges with per-bridge
 * parameters, cookies, load timeout with its fallback page, cache behaviour, colours, orientation,
 * notch handling, observers and client proxies. Most setters return this so calls can be chained,
 * but the default-text and cache setters return void and must be separate statements. The size and
 * margin getters turn the layout params into pixels, preferring absolute values and falling back
 * to a percentage of the current screen size, and isFullScreen is built on those four getters.
 * Getters hand back the live field objects, so changes made through them alter the config itself.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.configs;

import android.graphics.Color;
import android.webkit.WebSettings;

import com.teltatra.sdk.allin.base.allinbase.notch.strategy.NotchStrategy;
import com.teltatra.sdk.allin.base.allinbase.utils.DeviceUtil;
import com.teltatra.sdk.allin.base.allinbase.views.webview.WebConstants;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.ContainerType;
import com.teltatra.sdk.allin.base.allinbase.views.webview.observer.BridgeObserver;
import com.teltatra.sdk.allin.base.allinbase.views.webview.observer.ContainerObserver;
import com.teltatra.sdk.allin.base.allinbase.views.webview.observer.WebViewObserver;
import com.teltatra.sdk.allin.base.allinbase.views.webview.proxys.WebChromeClientProxy;
import com.teltatra.sdk.allin.base.allinbase.views.webview.proxys.WebViewClientProxy;
import com.teltatra.sdk.allin.base.allinbase.views.webview.proxys.WebViewDownloadListenerProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebViewConfig {
    private static final String TAG = "WebViewConfig";

    /**
     * A single shared instance with default values; setters mutate it in place, so anything set
     * through EMPTY is seen by every holder of it.
     */
    public final static WebViewConfig EMPTY = new WebViewConfig();

    private String mUrl;

    private String mTitle;

    private List<BaseBridge> mBridgeList = new ArrayList<>();

    /**
     * Keyed by bridge name; adding parameters for a name already present replaces the earlier map
     * rather than merging into it.
     */
    private Map<String, Map<String, Object>> mBridgeParameters = new HashMap<>();

    /**
     * Filled by addCookies; a later value for an existing cookie key overwrites the earlier one.
     */
    private Map<String, String> mCookieMap = new HashMap<>();

    private boolean mTimeoutEnable = true;

    private long mTimeoutMillis = WebConstants.DEFAULT_TIMEOUT_MILLIS;

    private String mTimeoutUrl = WebConstants.URI_TIME_OUT_PAGE;

    /**
     * Stays UNSET until a caller picks ACTIVITY or VIEW.
     */
    private ContainerType mContainerType = ContainerType.UNSET;

    private boolean mBackgroundColorEnabled = true;

    private int mBackgroundColor = Color.WHITE;

    private int mScreenOrientation = WebConstants.DEFAULT_ORIENTATION;

    private WebViewLayoutParams mWebViewLayoutParams = new WebViewLayoutParams();

    private boolean mProgressBarVisible = true;

    private boolean mVerticalScrollBarEnable = true;

    /**
     * Defaults to WebSettings.LOAD_NO_CACHE, so pages come from the network unless another
     * WebSettings cache mode is set.
     */
    private int mCacheMode = WebSettings.LOAD_NO_CACHE;

    private boolean mClearDiskFiles = true;
    private boolean mCacheEnable = false;

    /**
     * No initializer, so zero until set.
     */
    private int mWebViewRoundCorner;

    private int mDefaultText = 100;

    /**
     * This and the observer and proxy fields below remain null unless set, so readers of their
     * getters can receive null.
     */
    private NotchStrategy mNotchStrategy;

    private BridgeObserver mBridgeObserver;

    private WebViewObserver mWebViewObserver;

    private ContainerObserver mContainerObserver;

    private WebChromeClientProxy mWebChromeClient;

    private WebViewClientProxy mWebViewClient;

    private WebViewDownloadListenerProxy mWebViewDownloadListener;

    public int getDefaultText() {
        return mDefaultText;
    }

    /**
     * Returns void, unlike the chained setters, as do the cache setters that follow.
     */
    public void setDefaultText(int defaultText) {
        this.mDefaultText = defaultText;
    }

    public boolean isCacheEnable() {
        return mCacheEnable;
    }

    public void setCacheEnable(boolean cacheEnable) {
        this.mCacheEnable = cacheEnable;
    }

    public boolean isClearDiskFiles() {
        return mClearDiskFiles;
    }

    public void setClearDiskFiles(boolean clearDiskFiles) {
        this.mClearDiskFiles = clearDiskFiles;
    }

    public int getCacheMode() {
        return mCacheMode;
    }

    public void setCacheMode(int cacheMode) {
        this.mCacheMode = cacheMode;
    }

    public String getUrl() {
        return mUrl;
    }

    public WebViewConfig setUrl(String url) {
        mUrl = url;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public WebViewConfig setTitle(String title) {
        mTitle = title;
        return this;
    }

    public boolean isTimeoutEnable() {
        return mTimeoutEnable;
    }

    public WebViewConfig setTimeoutEnable(boolean timeoutEnable) {
        mTimeoutEnable = timeoutEnable;
        return this;
    }

    public long getTimeoutMillis() {
        return mTimeoutMillis;
    }

    public WebViewConfig setTimeoutMillis(long timeoutMillis) {
        mTimeoutMillis = timeoutMillis;
        return this;
    }

    public String getTimeoutUrl() {
        return mTimeoutUrl;
    }

    public WebViewConfig setTimeoutUrl(String timeoutUrl) {
        mTimeoutUrl = timeoutUrl;
        return this;
    }

    public List<BaseBridge> getBridgeList() {
        return mBridgeList;
    }

    /**
     * Duplicates are kept: adding the same bridge twice lists it twice.
     */
    public WebViewConfig addBridge(BaseBridge bridge) {
        mBridgeList.add(bridge);
        return this;
    }

    public Map<String, Map<String, Object>> getBridgeParameters() {
        return mBridgeParameters;
    }

    /**
     * HashMap.put keeps a reference to the caller's map, so later edits to that map show up here.
     */
    public WebViewConfig addBridgeParameters(String bridgeName, Map<String, Object> parameters) {
        mBridgeParameters.put(bridgeName, parameters);
        return this;
    }

    public Map<String, String> getCookieMap() {
        return mCookieMap;
    }

    /**
     * HashMap.putAll throws NullPointerException when cookieMap is null; an empty map changes
     * nothing.
     */
    public WebViewConfig addCookies(Map<String, String> cookieMap) {
        this.mCookieMap.putAll(cookieMap);
        return this;
    }

    public ContainerObserver getContainerObserver() {
        return mContainerObserver;
    }

    public WebViewConfig setContainerObserver(ContainerObserver containerObserver) {
        mContainerObserver = containerObserver;
        return this;
    }

    public WebViewObserver getWebViewObserver() {
        return mWebViewObserver;
    }

    public WebViewConfig setWebViewObserver(WebViewObserver webViewObserver) {
        this.mWebViewObserver = webViewObserver;
        return this;
    }

    public WebViewConfig setBridgeObserver(BridgeObserver bridgeObserver) {
        mBridgeObserver = bridgeObserver;
        return this;
    }

    public BridgeObserver getBridgeObserver() {
        return mBridgeObserver;
    }

    public WebChromeClientProxy getWebChromeClient() {
        return mWebChromeClient;
    }

    public WebViewConfig setWebChromeClient(WebChromeClientProxy webChromeClient) {
        mWebChromeClient = webChromeClient;
        return this;
    }

    public WebViewClientProxy getWebViewClient() {
        return mWebViewClient;
    }

    public WebViewConfig setWebViewClient(WebViewClientProxy webViewClient) {
        mWebViewClient = webViewClient;
        return this;
    }

    public ContainerType getContainerType() {
        return mContainerType;
    }

    public WebViewConfig setContainerType(ContainerType containerType) {
        mContainerType = containerType;
        return this;
    }

    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    public WebViewConfig setScreenOrientation(int screenOrientation) {
        mScreenOrientation = screenOrientation;
        return this;
    }

    public WebViewLayoutParams getWebViewLayoutParams() {
        return mWebViewLayoutParams;
    }

    /**
     * The pixel getters and isFullScreen dereference these params without a null check, so passing
     * null makes them throw NullPointerException.
     */
    public WebViewConfig setWebViewLayoutParams(WebViewLayoutParams webViewLayoutParams) {
        mWebViewLayoutParams = webViewLayoutParams;
        return this;
    }

    /**
     * True only when width, height, top margin and left margin all resolve to zero or less, and -1
     * for an unresolved value counts as well; for example width 0 and height unset with
     * heightPercent 150 resolve to 0 and -1, giving true.
     */
    public boolean isFullScreen() {
        return getWidthPixels() <= 0 && getHeightPixels() <= 0 &&
                getMarginTopPixels() <= 0 && getMarginLeftPixels() <= 0;
    }

    public int getWebViewRoundCorner() {
        return mWebViewRoundCorner;
    }

    public WebViewConfig setWebViewRoundCorner(int webViewRoundCorner) {
        mWebViewRoundCorner = webViewRoundCorner;
        return this;
    }

    /**
     * An absolute width of zero or more wins; otherwise the percent is truncated to int and, if
     * within 0..100, applied to the current screen width, else -1 is returned.
     */
    public int getWidthPixels() {
        if (mWebViewLayoutParams.getWidth() >= 0) {
            return mWebViewLayoutParams.getWidth();
        }
        // The cast truncates toward zero, so 50.7 becomes 50 and -0.5 becomes 0, which yields a
        // width of 0 rather than -1.
        int percent = (int) mWebViewLayoutParams.getWidthPercent();
        // Multiplying before dividing keeps integer precision: screen 1080 at 33 percent gives
        // 35640 / 100 = 356.
        return (percent >= 0 && percent <= 100) ? DeviceUtil.getCurrentScreenWidth() * percent / 100 : -1;
    }

    /**
     * Same rule as the width, measured against the current screen height; for example 1920 at 25
     * percent gives 480.
     */
    public int getHeightPixels() {
        if (mWebViewLayoutParams.getHeight() >= 0) {
            return mWebViewLayoutParams.getHeight();
        }
        int percent = (int) mWebViewLayoutParams.getHeightPercent();
        return (percent >= 0 && percent <= 100) ? DeviceUtil.getCurrentScreenHeight() * percent / 100 : -1;
    }

    /**
     * Same rule as the width: a left margin of zero or more is used as is, else its percent is
     * taken of the screen width.
     */
    public int getMarginLeftPixels() {
        if (mWebViewLayoutParams.getMarginLeft() >= 0) {
            return mWebViewLayoutParams.getMarginLeft();
        }

        int percent = (int) mWebViewLayoutParams.getMarginLeftPercent();
        return (percent >= 0 && percent <= 100) ? DeviceUtil.getCurrentScreenWidth() * percent / 100 : -1;
    }

    /**
     * Same rule as the height: a top margin of zero or more is used as is, else its percent is
     * taken of the screen height.
     */
    public int getMarginTopPixels() {
        if (mWebViewLayoutParams.getMarginTop() >= 0) {
            return mWebViewLayoutParams.getMarginTop();
        }

        int percent = (int) mWebViewLayoutParams.getMarginTopPercent();
        return (percent >= 0 && percent <= 100) ? DeviceUtil.getCurrentScreenHeight() * percent / 100 : -1;
    }

    public boolean isBackgroundColorEnabled() {
        return mBackgroundColorEnabled;
    }

    public WebViewConfig setBackgroundColorEnabled(boolean enable) {
        mBackgroundColorEnabled = enable;
        return this;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public WebViewConfig setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
        return this;
    }

    public boolean isProgressBarVisible() {
        return mProgressBarVisible;
    }

    public WebViewConfig setProgressBarVisible(boolean visible) {
        mProgressBarVisible = visible;
        return this;
    }

    public boolean isVerticalScrollBarEnable() {
        return mVerticalScrollBarEnable;
    }

    public WebViewConfig setVerticalScrollBarEnable(boolean verticalScrollBarEnable) {
        mVerticalScrollBarEnable = verticalScrollBarEnable;
        return this;
    }

    public NotchStrategy getNotchStrategy() {
        return mNotchStrategy;
    }

    public WebViewConfig setNotchStrategy(NotchStrategy notchStrategy) {
        mNotchStrategy = notchStrategy;
        return this;
    }

    public WebViewDownloadListenerProxy getWebViewDownloadListener() {
        return mWebViewDownloadListener;
    }

    public WebViewConfig setDownloadListener(WebViewDownloadListenerProxy downloadListener) {
        mWebViewDownloadListener = downloadListener;
        return this;
    }

    @Override
    public String toString() {
        // Produces JSON-like text with string values in single quotes, so it is not strict JSON; a
        // null URL or title prints as 'null', and bridges, cookies, cache settings, observers and
        // proxies are left out.
        return "{" +
                "\"mBackgroundColor\":" + mBackgroundColor +
                ", \"mUrl\":'" + mUrl + '\'' +
                ", \"mTitle\":'" + mTitle + '\'' +
                ", \"mTimeoutEnable\":" + mTimeoutEnable +
                ", \"mTimeoutMillis\":" + mTimeoutMillis +
                ", \"mTimeoutUrl\":'" + mTimeoutUrl + '\'' +
                ", \"mContainerType\":" + mContainerType +
                ", \"mBackgroundColorEnabled\":" + mBackgroundColorEnabled +
                ", \"mScreenOrientation\":" + mScreenOrientation +
                ", \"mWebViewLayoutParams\":" + mWebViewLayoutParams +
                ", \"mWebViewRoundCorner\":" + mWebViewRoundCorner +
                ", \"mProgressBarVisible\":" + mProgressBarVisible +
                ", \"mVerticalScrollBarEnable\":" + mVerticalScrollBarEnable +
                ", \"mNotchStrategy\":" + mNotchStrategy +
                '}';
    }
}

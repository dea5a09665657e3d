/*
 * Builds a web view configuration from a loosely typed parameter map, then opens and closes one
 * game web view through it. initConfig stores the configuration in static fields, and
 * openWebViewUrl reads those fields, so initConfig must run before openWebViewUrl. openWebViewUrl
 * and closeWebView both post their work to the UI thread and share the static sGameWebView, which
 * holds the view currently open. Share clicks and container destruction are forwarded to the
 * wrapper callback under "commonComp".
 */
package com.teltatra.sdk.allin.internaltools;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.notch.strategy.PaddingContentStrategy;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.WebConstants;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.WebViewConfig;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.WebViewLayoutParams;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.ContainerType;
import com.teltatra.sdk.allin.base.allinbase.views.webview.observer.ContainerObserver;
import com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.base.IStyleableWebView;
import com.teltatra.sdk.allin.core.allin.AllinBaseManager;
import com.teltatra.sdk.allin.core.wrapper.BaseWrapperManager;
import com.teltatra.sdk.allin.internaltools.webview.GameFloatingWebView;
import com.teltatra.sdk.allin.internaltools.webview.GameFullScreenWebView;
import com.teltatra.sdk.allin.internaltools.webview.base.GameStyleConfig;
import com.teltatra.sdk.allin.internaltools.webview.base.listener.WebViewShareItemClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewImpl {

    private static final String TAG = WebViewImpl.class.getSimpleName();

    /**
     * Set by openWebViewUrl and cleared by closeWebView, both on the UI thread. The share listener
     * reads it to add the page URL.
     */
    private static IStyleableWebView sGameWebView;
    /**
     * Both configs stay null until initConfig runs. openWebViewUrl refuses to open anything while
     * either one is null.
     */
    private static WebViewConfig sWebViewConfig;
    private static GameStyleConfig sGameStyleConfig;

    // Maps the caller's orientation value to the value passed to setScreenOrientation
    private static final Map<Integer, Integer> ORIENTATION_MAP = new HashMap<Integer, Integer>() {
        {
            // Keys are the "orientation" values a caller sends. Any other key is not found here,
            // and initConfig then keeps WebConstants.DEFAULT_ORIENTATION.
            put(0, ActivityInfo.SCREEN_ORIENTATION_BEHIND);
            put(1, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            put(2, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    };

    /**
     * 设置 config
     */
    public static void initConfig(Map<String, Object> params) {
        Flog.d(TAG, "initWithConfig start!");
        // 屏幕方向
        int orientation = parseIntSafely(params.get("orientation"));
        // 是否隐藏底部导航
        boolean hideToolBar = parseBooleanSafely(params.get("hideToolBar"));
        // 是否隐藏标题栏
        boolean hideTitle = parseBooleanSafely(params.get("hideTitle"));
        // 进度条隐藏
        boolean hideProgressBar = parseBooleanSafely(params.get("hideProgressBar"));
        // 容器类型
        int windowStyle = parseIntSafely(params.get("windowStyle"));
        int widthScale = 0, heightScale = 0, topScale = 0, leftScale = 0;
        // The size and position percentages are read only for windowStyle 1. For 0, or for other
        // non-zero styles, all four stay 0.
        if (windowStyle == 1) {
            if (params.get("rect") instanceof Map) {
                Map<String, Object> rect = null;
                try {
                    rect = (Map<String, Object>) params.get("rect");
                } catch (Exception e) {
                }
                if (rect != null) {
                    // Each rect value goes through parseIntSafely, so a missing or non-integer
                    // entry becomes 0. For example, a widthScale of "80" or 80 gives 80, while
                    // 80.5 gives 0.
                    widthScale = parseIntSafely(rect.get("widthScale"));
                    heightScale = parseIntSafely(rect.get("heightScale"));
                    topScale = parseIntSafely(rect.get("topScale"));
                    leftScale = parseIntSafely(rect.get("leftScale"));
                }
            }
        }
        List<String> shareList = null;
        if (params.get("shareList") instanceof List) {
            try {
                // Any List type is taken; this generic cast does not check the element types.
                shareList = (List<String>) params.get("shareList");
            } catch (Exception e) {
            }
        }
        // For an orientation of 1, the lookup returns SCREEN_ORIENTATION_PORTRAIT. For 5, get
        // returns null and unboxing it throws a NullPointerException, which is caught here, so the
        // default is kept.
        int screenOrientation = WebConstants.DEFAULT_ORIENTATION;
        try {
            screenOrientation = ORIENTATION_MAP.get(orientation);
        } catch (Exception e) {
        }
        // Only windowStyle 0 gives a full-screen activity container. Every other value, including
        // unparseable input that became 0 only if absent, gives a view container.
        ContainerType containerType = (windowStyle == 0) ? ContainerType.ACTIVITY : ContainerType.VIEW;
        sGameStyleConfig = new GameStyleConfig()
            .setHideTitleBar(hideTitle)
            .setHideToolBar(hideToolBar)
            .setHideProcessBar(hideProgressBar)
            .setShareList(shareList)
            .setShareItemClickListener(new WebViewShareItemClickListener() {
                @Override
                public void onClick(String shareType) {
                    Flog.d(TAG, "onClickShareCallback");
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("shareType", shareType);
                        // If the view was already closed, the callback is still sent, but without
                        // "showUrl".
                        if (sGameWebView != null) {
                            jsonObject.put("showUrl", sGameWebView.getAllinWebView().getWebView().getUrl());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Flog.d(TAG, "onClickShareCallback put json data error!");
                    }
                    // The share type and page URL go back to the caller as one JSON object with
                    // status 1.
                    BaseWrapperManager.getInstance().wrapperCallback("commonComp", "onClickShareCallback", 1, "onClickShareCallback", jsonObject);
                }
            })
        ;
        WebViewLayoutParams layoutParams = new WebViewLayoutParams()
            .setWidthPercent(widthScale)
            .setHeightPercent(heightScale)
            .setMarginTopPercent(topScale)
            .setMarginLeftPercent(leftScale)
        ;
        // The notch strategy and the hidden progress bar are fixed here and are not taken from the
        // caller's parameters.
        sWebViewConfig = new WebViewConfig()
            .setContainerType(containerType)
            .setWebViewLayoutParams(layoutParams)
            .setScreenOrientation(screenOrientation)
            .setNotchStrategy(new PaddingContentStrategy())
            .setProgressBarVisible(false)
            .setContainerObserver(new ContainerObserver() {
                @Override
                public void onContainerDestroy() {
                    super.onContainerDestroy();
                    Flog.d(TAG, "onContainerDestroy");
                    // container webview关闭
                    BaseWrapperManager.getInstance().wrapperCallback("commonComp", "onWebViewClosed", 1, "", new JSONObject());
                }
            });
        Flog.d(TAG, "initWithConfig end!");
    }

    /**
     * 打开网页
     */
    public static void openWebViewUrl(final Map<String, Object> params) {
        Flog.d(TAG, "openUrl start! ");
        // The URL and configuration checks run inside the posted task, not when this method is
        // called. So the config only has to exist by the time the UI thread runs the task.
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                String url = null;
                try {
                    // A non-String "url" makes the cast throw, which is caught, leaving url null
                    // and ending in the empty-URL return.
                    url = (String) params.get("url");
                } catch (Exception e) {
                }
                if(TextUtils.isEmpty(url)) {
                    Flog.d(TAG, "openUrl url cannot be empty!");
                    return;
                }
                if (sWebViewConfig == null || sGameStyleConfig == null) {
                    Flog.e(TAG, "please call initWithConfig first");
                    return;
                }
                // The container type chosen in initConfig decides between the full-screen and
                // floating implementations. Each call builds a new view and overwrites
                // sGameWebView.
                if (sWebViewConfig.getContainerType() == ContainerType.ACTIVITY) {
                    sGameWebView = new GameFullScreenWebView(AllinBaseManager.getInstance().getContext(),
                        sWebViewConfig, sGameStyleConfig);
                } else {
                    sGameWebView = new GameFloatingWebView(AllinBaseManager.getInstance().getContext(),
                        sWebViewConfig, sGameStyleConfig);
                }
                // The page load is started before the view is handed to the manager for display on
                // the most recently tracked activity.
                sGameWebView.getAllinWebView().loadUrl(url);
                Activity currentActivity = ActivityLifeCycleManager.ins().getLastActivity();
                AllinWebViewManager.getInstance().openWebView(currentActivity, sGameWebView);
            }
        });
    }

    /**
     * 关闭网页
     */
    public static void closeWebView(Map<String, Object> params) {
        Flog.d(TAG, "close ");
        // Like open, this runs later on the UI thread, so a close called after an open closes the
        // view that open shows. Clearing the reference makes a second call a no-op.
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                if (sGameWebView != null) {
                    sGameWebView.close();
                    sGameWebView = null;
                }
            }
        });
    }

    /**
     * 注册 jsBridge
     */
    public static boolean registerJSBridge(Map<String, Object> params) {
        return false;
    }

    public static boolean callJs(Map<String, Object> params) {
        return false;
    }

    /**
     * String.valueOf lets both Integer and String inputs parse. For example, 2 and "2" both give
     * 2, while "2.0", "abc" or a Double give 0.
     */
    private static int parseIntSafely(Object obj) {
        if (obj == null) {
            return 0;
        }
        int result = 0;
        try {
            result = Integer.parseInt(String.valueOf(obj));
        } catch (NumberFormatException e) {
        }
        return result;
    }

    /**
     * The cast works only on an actual Boolean. A String "true" throws ClassCastException, which
     * is caught, so it counts as false.
     */
    private static boolean parseBooleanSafely(Object obj) {
        if (obj == null) {
            return false;
        }
        boolean result = false;
        try {
            result = (boolean) obj;
        } catch (Exception e) {
        }
        return result;
    }
}

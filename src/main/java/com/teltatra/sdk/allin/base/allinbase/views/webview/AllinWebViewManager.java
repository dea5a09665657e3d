/*
 * Routes requests to show a web page into one of two containers: a frame view added through
 * KwaiFrameViewManager, or a separate activity started by intent. The manager is a process-wide
 * singleton and initializes the web cache holder on first use if init was not called. The current
 * openWebView picks the container from the web view's own config, falling back to a global type
 * when that is UNSET. It hands the web view to the activity by storing it in a map under a random
 * id. The deprecated overload stores an AllinWebViewConfig in AllinWebViewConfigHolder the same
 * way, for AllinWebViewActivity or AllinWebFrameView.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.AllinWebViewConfig;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.WebViewConfig;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.ContainerActivity;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.ContainerFrameView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.ContainerType;
import com.teltatra.sdk.allin.base.allinbase.views.webview.holders.AllinWebViewCacheHolder;
import com.teltatra.sdk.allin.base.allinbase.views.webview.holders.AllinWebViewConfigHolder;
import com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.base.IStyleableWebView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Web View Manager
 */
public class AllinWebViewManager {
    private static final String TAG = "AllinWebViewManager";
    private boolean initialized = false;
    /**
     * Used only when a web view's config leaves its container type UNSET. In the deprecated path,
     * VIEW also requires the config's own support flag.
     */
    private ContainerType mGlobalContainerType = ContainerType.ACTIVITY;
    /**
     * Holds web views waiting for their activity, keyed by random UUID. Entries stay until
     * removeStyleableWebView is called with the same id.
     */
    private final Map<String, IStyleableWebView> mStyleableWebViewMap = new HashMap<>();

    /**
     * The holder class loads on the first getInstance call, so the instance is created lazily and
     * only once, under the JVM's class initialization rules.
     */
    private static class ViewGroupManagerHolder {
        public static final AllinWebViewManager INSTANCE = new AllinWebViewManager();
    }

    private AllinWebViewManager() {
    }

    public static AllinWebViewManager getInstance() {
        return ViewGroupManagerHolder.INSTANCE;
    }

    /**
     * Initialization
     */
    public void init(Application application) {
        initialized = true;
        AllinWebViewCacheHolder.init(application);
    }

    /**
     * Set the Global Container Type
     */
    public void setGlobalContainerType(ContainerType type) {
        mGlobalContainerType = type;
    }

    /**
     * Open the web page
     */
    public void openWebView(Activity activity, IStyleableWebView webView) {
        if (!initialized) {
            init(activity.getApplication());
        }
        WebViewConfig webViewConfig = webView.getWebViewConfig();
        // Any type other than VIEW, including ACTIVITY, leads to the activity container. For
        // example, an UNSET config with a global type of VIEW shows a frame view.
        if (webViewConfig.getContainerType() == ContainerType.UNSET) {
            if (mGlobalContainerType == ContainerType.VIEW) {
                showOnViewContainer(activity, webView);
            } else {
                showOnActivityContainer(activity, webView);
            }
        } else {
            // Open the page according to the final selected style
            if (webViewConfig.getContainerType() == ContainerType.VIEW) {
                showOnViewContainer(activity, webView);
            } else {
                showOnActivityContainer(activity, webView);
            }
        }
    }

    /**
     * Open on View Container
     */
    private void showOnViewContainer(Activity activity, IStyleableWebView webView) {
        ContainerFrameView containerFrameView = new ContainerFrameView(webView);
        KwaiFrameViewManager.getInstance().add(activity, containerFrameView);
    }

    /**
     * Open on Activity Container
     */
    private void showOnActivityContainer(Activity activity, IStyleableWebView webView) {
        // Binding and startActivity both run on the UI thread. The id is stored before the intent
        // is sent, so getStyleableWebView can resolve it once the activity starts.
        ThreadUtil.executeUI(() -> {
            Intent intent = new Intent(activity, ContainerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String id = UUID.randomUUID().toString();
            AllinWebViewManager.getInstance().bindStyleableWebView(id, webView);
            intent.putExtra("styled_webview_id", id);
            activity.startActivity(intent);
        });
    }

    /**
     * Put the StyleableWebView in the Map under the given ID
     */
    private void bindStyleableWebView(String id, IStyleableWebView webView) {
        // Empty ids and null views are ignored, and a repeated id overwrites the earlier entry.
        if (TextUtils.isEmpty(id) || webView == null) return;
        mStyleableWebViewMap.put(id, webView);
    }

    /**
     * Removes the StyleableWebView of the specified ID
     */
    public void removeStyleableWebView(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        mStyleableWebViewMap.remove(id);
    }

    /**
     * Get the StyleableWebView of the specified ID
     *
     * @return IStyleableWebView
     */
    public IStyleableWebView getStyleableWebView(String id) {
        // Returns null for an unknown or already removed id.
        return mStyleableWebViewMap.get(id);
    }

    //------------------ old ------------------//

    /**
     * Define the Activity style
     */
    @Deprecated
    public void setWebActivityStyle(int type) {
        // Maps an integer style code through ContainerType.fromType onto the global container
        // type.
        setGlobalContainerType(ContainerType.fromType(type));
    }

    /**
     * Open the web page
     */
    @Deprecated
    public void openWebView(Activity activity, AllinWebViewConfig config) {
        if (!initialized) {
            init(activity.getApplication());
        }
        String id = UUID.randomUUID().toString();
        AllinWebViewConfigHolder.getInstance().bindWebViewConfig(id, config);
        // If the switch is on, use the view style
        if (mGlobalContainerType == ContainerType.VIEW && config.isSupportViewStyle()) {
            showWebFrameView(activity, id);
        } else {
            showWebActivity(activity, id);
        }
    }

    /**
     * Open in Activity style
     */
    @Deprecated
    private void showWebActivity(Activity activity, String configId) {
        ThreadUtil.executeUI(() -> {
            Intent intent = new Intent(activity, AllinWebViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(AllinWebViewActivity.CONFIG_ID_KEY, configId);
            activity.startActivity(intent);
        });
    }

    /**
     * Open in View Style
     */
    @Deprecated
    private void showWebFrameView(Activity activity, String configId) {
        // The frame view gets the config id in a Bundle, under the same key AllinWebViewActivity
        // reads.
        Bundle bundle = new Bundle();
        bundle.putString(AllinWebViewActivity.CONFIG_ID_KEY, configId);
        AllinWebFrameView webFrameView = new AllinWebFrameView(bundle);
        KwaiFrameViewManager.getInstance().add(activity, webFrameView);
    }
}

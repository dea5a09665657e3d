package com.teltatra.sdk.allin.base.allinbase.views.webview.holders;

import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.AllinWebViewConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The configs of the deprecated web page screens, by the id that the screen gets in its extras.
 */
public class AllinWebViewConfigHolder {
    private final Map<String, AllinWebViewConfig> mConfigMap = new ConcurrentHashMap<>();

    private static class Holder {
        private static final AllinWebViewConfigHolder INSTANCE = new AllinWebViewConfigHolder();
    }

    public static AllinWebViewConfigHolder getInstance() {
        return Holder.INSTANCE;
    }

    public void bindWebViewConfig(String id, AllinWebViewConfig config) {
        if (id != null && config != null) {
            mConfigMap.put(id, config);
        }
    }

    /**
     * Never null: an unknown id (e.g. after the process was restarted) gives a default config.
     */
    public AllinWebViewConfig getWebViewConfig(String id) {
        AllinWebViewConfig config = id == null ? null : mConfigMap.get(id);
        return config != null ? config : new AllinWebViewConfig.Builder().build();
    }
}

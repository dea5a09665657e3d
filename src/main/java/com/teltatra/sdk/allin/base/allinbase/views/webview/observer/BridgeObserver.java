package com.teltatra.sdk.allin.base.allinbase.views.webview.observer;

import org.json.JSONObject;

/**
 * Every callback does nothing by default, so subclasses override only the ones they need.
 */
public class BridgeObserver {

    /**
     * Called when a JS bridge method is invoked.
     */
    public void onJsBridgeCalled(String scheme, String bridge) {
    }

    /**
     * Called when JS sends data to the game.
     */
    public void onJsToGame(String moduleName, String funcName, JSONObject data) {
    }
}

package com.teltatra.sdk.allin.internaltools.webview;

import android.content.Context;

import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.WebViewConfig;
import com.teltatra.sdk.allin.internaltools.webview.base.GameStyleConfig;

/**
 * The game's web page as a floating window over the game: the same page as GameFullScreenWebView,
 * which WebViewImpl opens in a view container that lays it out from the config's rect percentages.
 */
public class GameFloatingWebView extends GameFullScreenWebView {

    public GameFloatingWebView(Context context, WebViewConfig webViewConfig, GameStyleConfig styleConfig) {
        super(context, webViewConfig, styleConfig);
    }
}

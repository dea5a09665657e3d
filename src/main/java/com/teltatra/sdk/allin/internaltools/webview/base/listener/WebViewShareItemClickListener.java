package com.teltatra.sdk.allin.internaltools.webview.base.listener;

/** A tap on an item of the game web view's share list. */
public interface WebViewShareItemClickListener {
    void onClick(String shareType);
}

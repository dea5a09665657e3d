/*
 * A mutable holder that the game web view reads. It has three flags that hide the title, tool and
 * progress bars, the share types to list, and the listener for a tap on one of them. Each setter
 * returns the same instance, so calls chain. By default the flags are false and the list and
 * listener are null, which shows every bar and hides the share button.
 */
package com.teltatra.sdk.allin.internaltools.webview.base;

import com.teltatra.sdk.allin.internaltools.webview.base.listener.WebViewShareItemClickListener;

import java.util.List;

/** The game web view's bars and share list. */
public class GameStyleConfig {
    private boolean mHideTitleBar;
    private boolean mHideToolBar;
    private boolean mHideProcessBar;
    /**
     * Kept by reference; the web view builds its items from it once, so editing the list
     * afterwards adds no items.
     */
    private List<String> mShareList;
    private WebViewShareItemClickListener mShareItemClickListener;

    public boolean isHideTitleBar() {
        return mHideTitleBar;
    }

    public GameStyleConfig setHideTitleBar(boolean hideTitleBar) {
        mHideTitleBar = hideTitleBar;
        return this;
    }

    public boolean isHideToolBar() {
        return mHideToolBar;
    }

    public GameStyleConfig setHideToolBar(boolean hideToolBar) {
        mHideToolBar = hideToolBar;
        return this;
    }

    public boolean isHideProcessBar() {
        return mHideProcessBar;
    }

    public GameStyleConfig setHideProcessBar(boolean hideProcessBar) {
        mHideProcessBar = hideProcessBar;
        return this;
    }

    public List<String> getShareList() {
        return mShareList;
    }

    public GameStyleConfig setShareList(List<String> shareList) {
        mShareList = shareList;
        return this;
    }

    public WebViewShareItemClickListener getShareItemClickListener() {
        return mShareItemClickListener;
    }

    public GameStyleConfig setShareItemClickListener(WebViewShareItemClickListener listener) {
        mShareItemClickListener = listener;
        return this;
    }
}

package com.teltatra.sdk.allin.base.allinbase.views.webview.observer;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;

/**
 * Events of the container (activity or overlay) that shows a web page. Every callback does nothing
 * by default, so subclasses override only the ones they need.
 */
public class ContainerObserver {

    /**
     * The page's view is in the container; parent is the container's root view.
     */
    public void onWebViewAttached(View parent, AllinWebView allinWebView) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * @return true when the back press is consumed here.
     */
    public boolean onBackPressed(AllinWebView allinWebView) {
        return false;
    }

    public void onFinish() {
    }

    public void onContainerDestroy() {
    }

    public void onKeyBoardStatusChange(boolean isOpen) {
    }
}

/*
 * Combines a list of child WebChromeClientProxy objects behind one WebChromeClient, so several
 * handlers can share a single WebView callback slot. Every callback walks the children from the
 * last added to the first and follows one of three patterns. Pure notifications go to every child.
 * Callbacks that return a boolean stop at the first child returning true and otherwise fall back
 * to the WebChromeClient default. Getters return the first non-null value and otherwise the
 * default. Permission, database quota and app cache callbacks return nothing, so children answer
 * them through boolean handle methods instead. Because children are proxies themselves, the
 * default handle methods recurse and proxies can be nested into a tree.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.proxys;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class WebChromeClientProxy extends WebChromeClient {

    /**
     * Holds children in registration order, with no duplicates or nulls when filled through add.
     * Dispatch reads it from the end, so the newest child gets the first say.
     */
    private List<WebChromeClientProxy> mWebChromeClientList = new ArrayList<>();

    public void add(WebChromeClientProxy webChromeClientProxy) {
        if (webChromeClientProxy == null) {
            return;
        }
        // Duplicates are detected with equals and skipped, so adding the same child twice still
        // delivers each callback to it once.
        if (!mWebChromeClientList.contains(webChromeClientProxy)) {
            mWebChromeClientList.add(webChromeClientProxy);
        }
    }

    public void remove(WebChromeClientProxy webChromeClientProxy) {
        // Removes the first entry equal to the argument, and because add keeps entries unique the
        // child is then fully unregistered. A null or unknown argument leaves the list unchanged.
        mWebChromeClientList.remove(webChromeClientProxy);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // This is a notification, so every non-null child gets the title, newest first, and
        // nothing stops the loop. The WebChromeClient default is not called.
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            if (webChromeClientProxy != null) {
                webChromeClientProxy.onReceivedTitle(view, title);
            }
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress values likewise reach all children, and no child can stop the others from
        // seeing them.
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            if (webChromeClientProxy != null) {
                webChromeClientProxy.onProgressChanged(view, newProgress);
            }
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returns true as soon as one child claims the chooser, which leaves that child holding
        // filePathCallback. If no child claims it, the default is used, and it reports that no
        // chooser was shown.
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            if (webChromeClientProxy != null && webChromeClientProxy.onShowFileChooser(webView, filePathCallback, fileChooserParams)) {
                return true;
            }
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            if (webChromeClientProxy != null) {
                webChromeClientProxy.onReceivedIcon(view, icon);
            }
        }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            if (webChromeClientProxy != null) {
                webChromeClientProxy.onReceivedTouchIconUrl(view, url, precomposed);
            }
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Every child receives the same view and callback, and no child can claim the custom view
        // for itself, so more than one child may act on it.
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            if (webChromeClientProxy != null) {
                webChromeClientProxy.onShowCustomView(view, callback);
            }
        }
    }

    @Override
    public void onRequestFocus(WebView view) {
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            if (webChromeClientProxy != null) {
                webChromeClientProxy.onRequestFocus(view);
            }
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // A child that returns true has taken over the dialog and resolves result itself, and
        // older children and the default are then skipped. Example: children A, B and C are added
        // in that order. C returns false and B returns true, so A never sees the alert and true is
        // returned.
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            if (webChromeClientProxy != null && webChromeClientProxy.onJsAlert(view, url, message, result)) {
                return true;
            }
        }
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            if (webChromeClientProxy != null && webChromeClientProxy.onJsConfirm(view, url, message, result)) {
                return true;
            }
        }
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            if (webChromeClientProxy != null && webChromeClientProxy.onJsPrompt(view, url, message, defaultValue, result)) {
                return true;
            }
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            if (webChromeClientProxy != null && webChromeClientProxy.onJsBeforeUnload(view, url, message, result)) {
                return true;
            }
        }
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Children are asked through handlePermissionRequest rather than their own
        // onPermissionRequest, so a child takes part by overriding that hook. If no child claims
        // the request, the WebChromeClient default decides it.
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            if (webChromeClientProxy != null && webChromeClientProxy.handlePermissionRequest(request)) {
                return;
            }
        }
        super.onPermissionRequest(request);
    }

    /**
     * Hook for children: return true when this child will grant or deny the request. The default
     * asks this proxy's own children, as onPermissionRequest does; false passes the request on to
     * the next child and finally to super.
     */
    public boolean handlePermissionRequest(PermissionRequest request) {
        // Recursing into grandchildren lets a claim anywhere in the subtree stop the outer loop as
        // well.
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            if (webChromeClientProxy != null && webChromeClientProxy.handlePermissionRequest(request)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        // The cancellation goes to every child, not only to the one that claimed the request, so a
        // child may get a cancel for a request it never took.
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            if (webChromeClientProxy != null) {
                webChromeClientProxy.onPermissionRequestCanceled(request);
            }
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            if (webChromeClientProxy != null) {
                webChromeClientProxy.onShowCustomView(view, requestedOrientation, callback);
            }
        }
    }

    @Override
    public void onHideCustomView() {
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            if (webChromeClientProxy != null) {
                webChromeClientProxy.onHideCustomView();
            }
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            // A child returning true has taken the new-window request together with resultMsg. If
            // all children return false, the default is used, and it declines the window.
            if (webChromeClientProxy != null && webChromeClientProxy.onCreateWindow(view, isDialog, isUserGesture, resultMsg)) {
                return true;
            }
        }
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onCloseWindow(WebView window) {
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            if (webChromeClientProxy != null) {
                webChromeClientProxy.onCloseWindow(window);
            }
        }
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            // Follows the same claim pattern as onPermissionRequest. The first child whose
            // handleExceededDatabaseQuota returns true ends the call; otherwise the default runs
            // with quotaUpdater.
            if (webChromeClientProxy != null && webChromeClientProxy.handleExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater)) {
                return;
            }
        }
        super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
    }

    /**
     * Return true when this child takes charge of quotaUpdater. The default asks this proxy's own
     * children; false defers to older children and then to super.
     */
    public boolean handleExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            if (webChromeClientProxy != null && webChromeClientProxy.handleExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            // A true from any child ends the call, and only when all children decline does the
            // default receive quotaUpdater.
            if (webChromeClientProxy != null && webChromeClientProxy.handleReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater)) {
                return;
            }
        }
        super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
    }

    /**
     * Return true when this child takes charge of quotaUpdater. Returning false lets older
     * children and finally the default respond.
     */
    public boolean handleReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
        // Like the other hooks, the default asks this proxy's own children.
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            if (webChromeClientProxy != null && webChromeClientProxy.handleReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Every child receives the same origin and callback, no child can claim the prompt, and
        // the default is not called.
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            if (webChromeClientProxy != null) {
                webChromeClientProxy.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        }
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            if (webChromeClientProxy != null) {
                webChromeClientProxy.onGeolocationPermissionsHidePrompt();
            }
        }
    }

    @Override
    public boolean onJsTimeout() {
        // Returns true as soon as any child returns true; otherwise the default's answer is
        // returned.
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            if (webChromeClientProxy != null && webChromeClientProxy.onJsTimeout()) {
                return true;
            }
        }
        return super.onJsTimeout();
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        // Forwarded to every child with no early stop, separately from the ConsoleMessage overload
        // below.
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            if (webChromeClientProxy != null) {
                webChromeClientProxy.onConsoleMessage(message, lineNumber, sourceID);
            }
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // A child returning true marks the message as handled and ends the search; otherwise the
        // default's result is returned.
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            if (webChromeClientProxy != null && webChromeClientProxy.onConsoleMessage(consoleMessage)) {
                return true;
            }
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // The newest child that returns a non-null bitmap supplies the poster, and older children
        // are not asked. If no child returns a bitmap, the default is used.
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            if (webChromeClientProxy != null) {
                Bitmap bitmap = webChromeClientProxy.getDefaultVideoPoster();
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }
        return super.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Applies the same first-non-null rule as getDefaultVideoPoster, here to the loading view.
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            if (webChromeClientProxy != null) {
                View view = webChromeClientProxy.getVideoLoadingProgressView();
                if (view != null) {
                    return view;
                }
            }
        }
        return super.getVideoLoadingProgressView();
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        // Every child receives the same callback, so several children may each supply history
        // through it. Nothing is returned and the default is not called.
        for (int i = mWebChromeClientList.size() - 1; i >= 0; i--) {
            WebChromeClientProxy webChromeClientProxy = mWebChromeClientList.get(i);
            if (webChromeClientProxy != null) {
                webChromeClientProxy.getVisitedHistory(callback);
            }
        }
    }
}

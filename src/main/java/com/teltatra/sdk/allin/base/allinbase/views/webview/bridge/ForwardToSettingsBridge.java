/*
 * Opens the system's details screen for this app when the page calls the bridge. The package uri
 * names the app to show, and a failed launch is only logged, so the page gets no answer either
 * way.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.bridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;

/**
 * jsbridge://forwardToSettings: opens the app's page in the system settings (e.g. to grant a
 * permission).
 */
public class ForwardToSettingsBridge extends BaseBridge {

    @Override
    public void executeIFrameJS(AllinWebView webView, Uri uri) {
        Context context = webView.getContext();
        // The "package" scheme with the app's own package name is the data this settings action
        // reads to pick which app's screen to open.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // The context may not be an Activity (a web view can sit on a wrapper over the
        // application), and starting an activity from such a context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // startActivity throws when no activity handles the intent; the exception is caught so the
        // bridge call cannot crash the page.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Flog.e(getBridgeName(), "executeIFrameJS e:" + e);
        }
    }

    @Override
    public String getBridgeName() {
        return "forwardToSettings";
    }
}

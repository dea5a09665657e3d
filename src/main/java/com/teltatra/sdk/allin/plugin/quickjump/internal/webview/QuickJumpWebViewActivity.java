/*
 * Opens a full-screen web page for an H5 jump. start copies the caller's Bundle into the intent
 * and launches for result. onCreate reads the URL, builds the web view in code and loads the URL.
 * Back first goes to the page for handling, and onDestroy releases the view.
 */
package com.teltatra.sdk.allin.plugin.quickjump.internal.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.view.AllinFullScreenActivity;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.plugin.quickjump.data.Constants;

/**
 * The H5 jump's page: shows "extra_url" in an AllinWebView. Started for result with
 * REQUEST_CODE_WEB_VIEW, so the photo sequence goes on when the game hands the result on.
 */
public class QuickJumpWebViewActivity extends AllinFullScreenActivity {
    /**
     * start's Bundle must carry this key; without it the URL is null.
     */
    private static final String EXTRA_URL = "extra_url";

    private AllinWebView mAllinWebView;

    public static void start(Activity activity, Bundle params) {
        Intent intent = new Intent(activity, QuickJumpWebViewActivity.class);
        intent.putExtras(params);
        // The request code lets the caller's onActivityResult recognise this screen's return.
        activity.startActivityForResult(intent, Constants.REQUEST_CODE_WEB_VIEW);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        Flog.d(Constants.TAG, "open web page " + url);
        mAllinWebView = new AllinWebView(this);
        // the page's close bridge closes this screen
        mAllinWebView.setCloseContainerListener(this::finish);
        setContentView(mAllinWebView);
        mAllinWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // When handleGoBack reports true, the press is consumed and the screen stays; otherwise
        // the default back closes it.
        if (mAllinWebView != null && mAllinWebView.handleGoBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The null check and the clearing make the release happen once, and a back press after
        // destroy goes straight to the default.
        if (mAllinWebView != null) {
            mAllinWebView.destroy();
            mAllinWebView = null;
        }
        super.onDestroy();
    }
}

package com.teltatra.sdk.allin.plugin.privacy_cn;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.AllinWebViewConfig;
import com.teltatra.sdk.allin.core.data.AllinDataManager;
import com.teltatra.sdk.allin.plugin.privacy_cn.interfaces.OnPrivacyViewClickListener;
import com.teltatra.sdk.allin.plugin.privacy_cn.view.PrivacyProtocolView;

import java.util.HashMap;

/**
 * Privacy consent: the consent dialog (PrivacyProtocolView), the protocol pages of the privacy host, and the
 * stored consent, the one AllinDataManager.isPrivacyAgree() reads.
 */
public class PrivacyManager {
    private static final String TAG = "PrivacyManager";

    private volatile String mHost = "";
    private volatile PrivacyInitListener mInitListener;

    private static class Holder {
        private static final PrivacyManager INSTANCE = new PrivacyManager();
    }

    public static PrivacyManager getIns() {
        return Holder.INSTANCE;
    }

    /** @param host the privacy host; listener gives the request params, asked on each request */
    public void init(String host, PrivacyInitListener listener) {
        mHost = host;
        mInitListener = listener;
    }

    String getHost() {
        return mHost;
    }

    HashMap<String, String> getRequestParams() {
        PrivacyInitListener listener = mInitListener;
        return listener == null ? new HashMap<>() : listener.getRequestParams();
    }

    /** Answers agree at once when consent is stored; else shows the dialog, whose agree is stored. */
    public void showPrivacy(Activity activity, PrivacyListener listener) {
        if (getPrivacyState(activity)) {
            listener.onPrivacyCallback(true);
            return;
        }
        showDialog(activity, (agree, extras) -> {
            if (agree) {
                setPrivacyState(activity, true);
            }
            listener.onPrivacyCallback(agree, extras);
        });
    }

    /** The same dialog before a third-party channel's login; the choice goes to the listener only. */
    public void showChannelPrivacy(Activity activity, PrivacyListener listener) {
        showDialog(activity, listener);
    }

    /** Agree answers true; decline and back answer false. */
    private void showDialog(Activity activity, PrivacyListener listener) {
        PrivacyProtocolView view = new PrivacyProtocolView(new Bundle());
        view.setOnPrivacyViewClickListener(new OnPrivacyViewClickListener() {
            @Override
            public void positive() {
                answer(view, listener, true);
            }

            @Override
            public void negative() {
                answer(view, listener, false);
            }

            @Override
            public void cancel() {
                answer(view, listener, false);
            }
        });
        KwaiFrameViewManager.getInstance().add(activity, view);
    }

    private static void answer(PrivacyProtocolView view, PrivacyListener listener, boolean agree) {
        Flog.d(TAG, "privacy answered: " + agree);
        view.finish();
        listener.onPrivacyCallback(agree);
    }

    /** Opens the protocol's page of the privacy host in the SDK's web view. */
    public void openPrivacyProtocol(Activity activity, String protocol) {
        openPage(activity, Uri.parse(mHost + "/privacy/protocol").buildUpon()
                .appendQueryParameter("type", protocol).build().toString());
    }

    /** Opens a page in the SDK's web view, with a close button. */
    static void openPage(Activity activity, String url) {
        Flog.d(TAG, "open " + url);
        AllinWebViewManager.getInstance().openWebView(activity, new AllinWebViewConfig.Builder()
                .setUrl(url)
                .setFixedTitleCloseBtnEnabled(true)
                .build());
    }

    public void setPrivacyState(Context context, boolean agree) {
        AllinDataManager.getInstance().setPrivacyAgree(agree);
    }

    public boolean getPrivacyState(Context context) {
        return AllinDataManager.getInstance().isPrivacyAgree();
    }

    public interface PrivacyInitListener {
        HashMap<String, String> getRequestParams();
    }

    public interface PrivacyListener {
        void onPrivacyCallback(boolean agree, Object... extras);
    }
}

/*
 * Answers a bridge call by running the page function named in the callback parameter with one JSON
 * object. That object merges the fixed data given at construction with the bridge's custom
 * parameters. Both a missing callback and any failure while building or sending the object leave
 * the page without an answer.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.bridge;

import android.net.Uri;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;

import java.util.Map;

import org.json.JSONObject;

/**
 * Answers its data, plus the custom parameters, as one JSON object to the page's function named
 * in the "callback" parameter: jsbridge://getBaseInfo?callback=onBaseInfo runs onBaseInfo({...}).
 */
public class SendDataToJSBridge extends BaseBridge {
    private static final String TAG = "SendDataToJSBridge";
    private static final String KEY_CALLBACK = "callback";

    private final String mName;
    private final Map<String, String> mData;

    /**
     * name is also the bridge name the page calls, as getBridgeName returns it; data is the fixed
     * part of every answer.
     */
    public SendDataToJSBridge(String name, Map<String, String> data) {
        mName = name;
        mData = data;
    }

    @Override
    public void executeIFrameJS(AllinWebView webView, Uri uri) {
        String callback = uri.getQueryParameter(KEY_CALLBACK);
        // Without a function name there is nothing to call, so the request is only logged.
        if (TextUtils.isEmpty(callback)) {
            Flog.d(TAG, mName + ": no callback in " + uri);
            return;
        }
        try {
            // Custom parameters are put after the fixed data, so on a shared key they win: data
            // {"a":"1"} with custom {"a":2} gives {"a":2}.
            JSONObject data = new JSONObject(mData);
            for (Map.Entry<String, Object> entry : mCustomParameters.entrySet()) {
                data.put(entry.getKey(), entry.getValue());
            }
            webView.evaluateJavascript(callback, data, null);
        } catch (Exception e) {
            Flog.e(TAG, mName + ": " + e);
        }
    }

    @Override
    public String getBridgeName() {
        return mName;
    }
}

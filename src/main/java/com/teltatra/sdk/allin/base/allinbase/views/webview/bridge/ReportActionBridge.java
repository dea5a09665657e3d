/*
 * Turns a bridge call from web content into an analytics report. executeIFrameJS reads the
 * actionName query parameter of the incoming URI, flattens the optional actionParams JSON object
 * into a map of string values, and passes both to Reporter.report under a fixed source tag.
 * getBridgeName supplies the name this bridge answers to.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.bridge;

import android.net.Uri;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.report.Reporter;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ReportActionBridge extends BaseBridge {
    private static final String TAG = "ReportActionBridge";

    @Override
    public void executeIFrameJS(AllinWebView webView, Uri uri) {
        Flog.d(TAG, "uri=" + uri);
        try {
            String actionName = uri.getQueryParameter("actionName");
            // An absent or empty actionName reports nothing, so such calls are dropped without
            // logging.
            if (!TextUtils.isEmpty(actionName)) {
                Map<String, Object> params = new HashMap<>();
                String actionParams = uri.getQueryParameter("actionParams");
                // Without actionParams the report still goes out with an empty map. Text that is
                // not a JSON object throws JSONException, which the catch logs, and then no report
                // is sent.
                if (actionParams != null) {
                    JSONObject jsonObject = new JSONObject(actionParams);
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // optString turns every value into text, so {"count":3} gives count mapped
                        // to "3", and nested arrays or objects arrive as their JSON text.
                        params.put(key, jsonObject.optString(key));
                    }
                }
                Reporter.report("baseWebView", "3.5.34", actionName, params);
            }
        } catch (Exception e) {
            Flog.e(TAG, e.getMessage());
        }
    }

    @Override
    public String getBridgeName() {
        return "reportAction";
    }
}

/*
 * Holds shared web view constants and helpers that append query parameters to urls. The timeout
 * page url is chosen once, when the class first loads: a game-specific asset if it can be opened
 * from the main activity's assets, otherwise the default bundled page. The url helpers add either
 * language and theme values or one encoded key and value. They use "?" or "&" depending on whether
 * the url already has a query.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ThemeUtil;

import java.net.URLEncoder;

public class WebConstants {
    private static final String TAG = "WebConstants";
    /**
     * 10,000 milliseconds, that is, ten seconds.
     */
    public static final long DEFAULT_TIMEOUT_MILLIS = 1000 * 10;
    public static final int DEFAULT_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
    public static final String KEY_LANGUAGE = "allin_sdk_language";
    public static final String KEY_THEME = "allin_sdk_theme";

    /**
     * Evaluated once at class load. If no main activity exists at that moment, the default page is
     * kept even if the game asset is available later. The field is not final, so it can be
     * reassigned.
     */
    public static String URI_TIME_OUT_PAGE = getTimeOutPageInAssets();

    private static String getTimeOutPageInAssets() {
        Flog.d(TAG, "WebViewConfig getTimeOutPageInAssets:");
        Context context = ActivityLifeCycleManager.ins().getMainActivity();
        if (context == null) {
            Flog.d(TAG, "WebViewConfig getTimeOutPageInAssets Context is null,return default page_timeout.xml");
            return "file:///android_asset/web/page_timeout.html";
        }
        AssetManager assetManager = context.getAssets();
        try {
            // The asset is opened only to probe whether it exists, and closed at once. Any failure
            // falls back to the bundled default page.
            assetManager.open("game_page_timeout.html").close();
            return "file:///android_asset/game_page_timeout.html";
        } catch (Throwable throwable) {
            Flog.d(TAG, "WebViewConfig getTimeOutPageInAssets:" + throwable.getMessage());
            return "file:///android_asset/web/page_timeout.html";
        }
    }

    /**
     * Append the language and theme query parameters to the url
     */
    public static String urlWithQueryParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // For example, "page.html" with language "en" and theme "dark" gives
        // "page.html?allin_sdk_language=en&allin_sdk_theme=dark". "page.html?a=1" gets "&" instead
        // of "?". Language and theme are appended without URL encoding.
        StringBuilder sb = new StringBuilder(url);
        if (url.contains("?")) {
            // Contains query parameters, append
            sb.append("&");
        } else {
            // Does not contain query parameters, append
            sb.append("?");
        }
        // Add language
        String language = LanguageUtil.getAppLanguage();
        if (!TextUtils.isEmpty(language)) {
            sb.append(KEY_LANGUAGE).append("=").append(language);
        }
        // Add theme
        String theme = ThemeUtil.getAllinTheme();
        if (!TextUtils.isEmpty(theme)) {
            sb.append("&").append(KEY_THEME).append("=").append(theme);
        }
        return sb.toString();
    }

    /**
     * Append the query field
     */
    public static String urlWithQueryParams(String url, String key, String value) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        StringBuilder sb = new StringBuilder(url);
        // When the key or value is empty, the url is returned unchanged, with no separator added.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return sb.toString();
        }
        // Only the value is encoded. For example, key "k" and value "a b" on "page.html" give
        // "page.html?k=a+b".
        if (url.contains("?")) {
            // Contains query parameters, append
            sb.append("&");
        } else {
            // Does not contain query parameters, append
            sb.append("?");
        }
        // Add
        sb.append(key).append("=").append(encode(value));
        return sb.toString();
    }

    /**
     * URL-encode the value, returning an empty string on failure
     */
    private static String encode(String text) {
        // Returns an empty string if encoding throws, so the caller then appends the key with an
        // empty value.
        String result = "";
        try {
            result = URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    public static class Scheme {
        public static final String JS_BRIDGE = "jsbridge";

        public static final String JS_TO_GAME = "jsToGame";
    }
}

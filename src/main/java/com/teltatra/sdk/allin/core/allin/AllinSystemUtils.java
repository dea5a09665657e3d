/*
 * Static readers of app and device facts for reports, all using the application context that
 * AllinBaseManager holds, so they need that context set first. Missing values fall back to "",
 * "0", 0 or "none" rather than null. The random id is stored through MMKVUtils under
 * AllinDataManager.STORE_ID, so it lasts across runs.
 */
package com.teltatra.sdk.allin.core.allin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.MMKVUtils;
import com.teltatra.sdk.allin.core.data.AllinDataManager;
import com.teltatra.sdk.allin.uniqueid.oaid.OAIDManager;

import java.util.Locale;
import java.util.UUID;

/** The app's and the device's facts that the reports carry. */
public class AllinSystemUtils {
    private static final String TAG = "AllinSystemUtils";
    /**
     * Key of the stored random id inside that store.
     */
    private static final String KEY_RANDOM_ID = "random_id";

    /**
     * Every context-based getter goes through here and dereferences the result.
     */
    private static Context context() {
        return AllinBaseManager.getInstance().getContext();
    }

    /** A random id made on the first run and kept across runs. */
    public static synchronized String getRandomId() {
        // The "" default means a missing or empty stored value both lead to a new id.
        String randomId = MMKVUtils.getString(AllinDataManager.STORE_ID, KEY_RANDOM_ID, "");
        if (TextUtils.isEmpty(randomId)) {
            // A new random UUID string is saved before returning, so later calls read it back;
            // synchronized keeps concurrent first calls in this process on one id.
            randomId = UUID.randomUUID().toString();
            MMKVUtils.saveString(AllinDataManager.STORE_ID, KEY_RANDOM_ID, randomId);
        }
        return randomId;
    }

    public static String getPackageName() {
        return context().getPackageName();
    }

    private static PackageInfo packageInfo() {
        try {
            // Flags 0 request no extra package data.
            return context().getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Flog.e(TAG, e.getMessage());
            return null;
        }
    }

    /** [0] versionName, [1] versionCode */
    public static String[] getPackageVersion() {
        PackageInfo info = packageInfo();
        // With no package info the pair is {"", "0"}; a null versionName also becomes "".
        return info == null ? new String[]{"", "0"}
                : new String[]{info.versionName == null ? "" : info.versionName, String.valueOf(info.versionCode)};
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        // Returns 0 when the package lookup fails, matching the "0" above.
        return info == null ? 0 : info.versionCode;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** "wifi", "mobile"..., or "none" without a connection. */
    public static String getNetWorkType() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing manager, no active network or a disconnected one gives "none"; otherwise a
        // type such as "WIFI" becomes "wifi", and Locale.US keeps the lowercasing free of
        // locale-specific rules.
        return info == null || !info.isConnected() || info.getTypeName() == null ? "none"
                : info.getTypeName().toLowerCase(Locale.US);
    }

    /** The mobile network's operator name, "" without one. */
    public static String getNetWorkIsp() {
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        String isp = tm == null ? null : tm.getNetworkOperatorName();
        // A missing telephony service or a null name gives "", so callers never get null.
        return isp == null ? "" : isp;
    }

    public static String getDeviceID() {
        String androidId = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null from the settings provider becomes "".
        return androidId == null ? "" : androidId;
    }

    public static String getUserAgent() {
        // The JVM's http.agent property, or "" when it is unset.
        return System.getProperty("http.agent", "");
    }

    /** The device's OAID from the unique-id module; "" before it has one. */
    public static String getOaid() {
        return OAIDManager.getInstance().getOAID();
    }

    /** e.g. "zh-CN" with the region, "zh" without. */
    public static String getAcceptLanguage(boolean withRegion) {
        Locale locale = Locale.getDefault();
        // An empty country gives the language alone even when withRegion is true; for example,
        // "en" with no country yields "en".
        return withRegion && !TextUtils.isEmpty(locale.getCountry())
                ? locale.getLanguage() + "-" + locale.getCountry() : locale.getLanguage();
    }
}

/*
 * Loads a properties file from the APK's assets. It returns null instead of throwing when the file
 * cannot be opened or read.
 */
package com.teltatra.sdk.allin.core.utils;

import android.content.Context;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class AppUtils {
    private static final String TAG = "AppUtils";

    /** Reads a properties file from the app's assets (UTF-8); null when it is absent. */
    public static Properties getProperties(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            Properties properties = new Properties();
            // A UTF-8 reader keeps non-ASCII values intact, while Properties.load on a raw stream
            // would decode them as ISO-8859-1.
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            return properties;
        } catch (IOException e) {
            Flog.d(TAG, "no asset " + assetPath);
            return null;
        }
    }
}

/*
 * Holds the SDK's shared state in one process-wide instance. The asset config is loaded once and
 * read through trimmed string getters. The privacy consent lives in MMKV, so it survives restarts.
 * The game, user and init objects are held in memory and replaced whole by their setters. Getters
 * never return null, because the fields start as empty objects and the setters turn null into new
 * empty ones. Reads before loadConfig see an empty config, so every getter returns its default.
 */
package com.teltatra.sdk.allin.core.data;

import android.content.Context;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.MMKVUtils;
import com.teltatra.sdk.allin.core.utils.AppUtils;

import org.json.JSONObject;

import java.util.Map;
import java.util.Properties;

/**
 * The SDK's data: the config the game ships as assets allinsdk/allin_teltatra_sdk_config.properties (app_id,
 * channel, publish_app_market, oversea, env, and each plugin's own keys), the privacy consent, the game's role,
 * the logged-in user, the init params and the channel's real-name answer.
 */
public class AllinDataManager {
    private static final String TAG = "AllinDataManager";
    private static final String CONFIG_PATH = "allinsdk/allin_teltatra_sdk_config.properties";
    /** MMKV id of the SDK's stored data */
    public static final String STORE_ID = "allin_sdk_data";
    private static final String KEY_PRIVACY_AGREE = "privacy_agree";

    /**
     * These references are volatile, so a thread reading after another thread's setter sees the
     * new object.
     */
    private volatile Properties mConfig = new Properties();
    private volatile AllinSDKGameData mGameData = new AllinSDKGameData();
    private volatile AllinSDKUserData mUserData = new AllinSDKUserData("");
    private volatile AllinSDKInitParams mInitParams = new AllinSDKInitParams();
    private boolean mChannelRealName;
    private boolean mChannelAdult;
    private boolean mUpgradeCompleted;

    private static class Holder {
        private static final AllinDataManager INSTANCE = new AllinDataManager();
    }

    public static AllinDataManager getInstance() {
        return Holder.INSTANCE;
    }

    /** Reads the config; the start calls it from the game's Application.attachBaseContext. */
    public void loadConfig(Context context) {
        // The config is built in a local and assigned at the end, so readers see either the old
        // config or the complete new one, never a half-loaded one.
        Properties config = AppUtils.getProperties(context, CONFIG_PATH);
        // A missing or unreadable asset becomes an empty config, and each key getter then returns
        // its default; for example, getAppId() gives "".
        if (config == null) {
            Flog.e(TAG, "missing config assets/" + CONFIG_PATH);
            config = new Properties();
        }
        mConfig = config;
    }

    /** The whole config as JSON, handed to the plugins that take it at attachBaseContext. */
    public String getConfigJson() {
        // Properties is a Hashtable of objects, so the cast selects JSONObject's Map constructor.
        // An empty config gives "{}".
        return new JSONObject((Map<?, ?>) mConfig).toString();
    }

    /**
     * The value is trimmed, so "app_id = 123 " yields "123". The default is returned exactly as
     * passed.
     */
    public String getPropertiesByKey(String key, String def) {
        String value = mConfig.getProperty(key);
        return value == null ? def : value.trim();
    }

    public String getAppId() {
        return getPropertiesByKey("app_id", "");
    }

    public String getChannel() {
        return getPropertiesByKey("channel", "");
    }

    public String getPublishAppMarket() {
        return getPropertiesByKey("publish_app_market", "");
    }

    public boolean isOverseaEnv() {
        // parseBoolean is true only for "true" in any letter case, so "1" or "yes" read as false.
        return Boolean.parseBoolean(getPropertiesByKey("oversea", "false"));
    }

    public boolean isPrivacyAgree() {
        // The value is kept in MMKV under STORE_ID, so it reads false until setPrivacyAgree(true)
        // has been called on this install.
        return MMKVUtils.getBoolean(STORE_ID, KEY_PRIVACY_AGREE, false);
    }

    public void setPrivacyAgree(boolean agree) {
        MMKVUtils.saveBoolean(STORE_ID, KEY_PRIVACY_AGREE, agree);
    }

    public AllinSDKGameData getGameData() {
        return mGameData;
    }

    public void setGameData(AllinSDKGameData gameData) {
        mGameData = gameData == null ? new AllinSDKGameData() : gameData;
    }

    public AllinSDKUserData getUserData() {
        return mUserData;
    }

    public void setUserData(AllinSDKUserData userData) {
        mUserData = userData == null ? new AllinSDKUserData("") : userData;
    }

    public AllinSDKInitParams getInitParamsData() {
        return mInitParams;
    }

    public void setInitParamsData(AllinSDKInitParams initParams) {
        mInitParams = initParams == null ? new AllinSDKInitParams() : initParams;
    }

    public void setChannelRealNameInfo(boolean realName, boolean adult) {
        mChannelRealName = realName;
        mChannelAdult = adult;
    }

    /**
     * UpdateManager sets this to true once the APK installer starts or the player cancels the
     * download.
     */
    public void setUpgradeCompletedStatus(boolean completed) {
        mUpgradeCompleted = completed;
    }
}

/*
 * Holds the base addresses of the SDK's services for the current environment and area. A single
 * instance starts with built-in online addresses for mainland or oversea. parseAllHost picks the
 * environment from MMKV storage, falling back to the configured env. It then overrides each
 * address with any non-blank value from the properties asset for that area and environment, or
 * from a built-in per-environment table when the asset is absent. Getters return the resolved
 * values; getHost(String) and getHostByKey read the loaded properties directly. setCurrentEnv only
 * saves a choice that the next parseAllHost picks up.
 */
package com.teltatra.sdk.allin.core.allin;

import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.MMKVUtils;
import com.teltatra.sdk.allin.base.allinbase.utils.SharedDataManager;
import com.teltatra.sdk.allin.core.data.AllinDataManager;
import com.teltatra.sdk.allin.core.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 动态配置域名
 */
public class AllinHostConstant {

    public static final String ENV_SANDBOX = "sandbox";
    public static final String ENV_STAGING = "staging";
    public static final String ENV_ONLINE = "online";
    public static final String ENV_PRT = "prt";

    private static final String TAG = AllinHostConstant.class.getSimpleName();

    /**
     * Filled with area then env, e.g. "allin_teltatra_sdk_host_mainland_online.properties", read
     * under the "allinsdk" folder.
     */
    private static final String HOST_PROPERTIES = "allin_teltatra_sdk_host_%s_%s.properties";

    private static final String KEY_HOST = "host";
    private static final String KEY_HOST_PASSPORT = "host_passport";
    private static final String KEY_HOST_HIVE = "host_hive";
    private static final String KEY_HOST_H5 = "host_h5";
    private static final String KEY_HOST_PRIVACY = "host_privacy";
    private static final String KEY_HOST_PAY = "host_pay";
    private static final String KEY_HOST_GATEWAY_PAY = "host_gateway_pay";
    private static final String KEY_HOST_KWAI_QUICK_LOGIN = "host_kwai_quick_login";
    private static final String KEY_HOST_BLACK_TAG_QUICK_LOGIN = "host_black_tag_quick_login";
    private static final String KEY_HOST_OAUTH = "host_oauth";
    private static final String KEY_HOST_WIKI = "host_wiki_res";
    private static final String KEY_HOST_WIKI_H5 = "host_wiki_h5";

    private static final String HOST_MAINLAND_ONLINE = "https://api-mainland.example";
    private static final String HOST_MAINLAND_PASSPORT_ONLINE = "https://passport-mainland.example";
    private static final String HOST_MAINLAND_HIVE_ONLINE = "https://hive-mainland.example";
    private static final String HOST_MAINLAND_H5_ONLINE = "https://h5-mainland.example";
    private static final String HOST_QUICK_LOGIN_ONLINE = "https://quick-login.example";
    private static final String HOST_OAUTH_API_ONLINE = "https://oauth.example";
    private static final String HOST_MAINLAND_PRIVACY_ONLINE = "https://privacy-mainland.example";
    private static final String HOST_MAINLAND_PAY_ONLINE = "https://pay-mainland.example";
    /**
     * These three are public and not final, but the constructor copies them once into instance
     * fields, so assigning them later changes no address the getters return.
     */
    public static String HOST_PAY_GATEWAY_ONLINE = "https://pay-gateway.example";
    public static String HOST_WIKI_ONLINE = "https://wiki-res.example";
    public static String HOST_H5_WIKI_ONLINE = "https://wiki-h5.example";

    private static final String HOST_OVERSEA_TAG = "oversea";
    private static final String HOST_MAINLAND_TAG = "mainland";

    private static final String HOST_OVERSEA_ONLINE = "https://api-oversea.example";
    private static final String HOST_OVERSEA_PASSPORT_ONLINE = "https://passport-oversea.example";
    /**
     * In the oversea area the hive address is the same as the main API address.
     */
    private static final String HOST_OVERSEA_HIVE_ONLINE = HOST_OVERSEA_ONLINE;
    private static final String HOST_OVERSEA_H5_ONLINE = "https://h5-oversea.example";
    private static final String HOST_OVERSEA_PRIVACY_ONLINE = "https://privacy-oversea.example";
    private static final String HOST_OVERSEA_PAY_ONLINE = "https://pay-oversea.example";

    /**
     * Each starts empty, is filled by the constructor, and may be replaced by parseAllHost;
     * neither ever sets an empty value.
     */
    private String host = "";
    private String hostPassport = "";
    private String hostHive = "";
    private String hostH5 = "";
    private String hostPrivacy = "";
    private String hostPay = "";
    private String hostGatewayPay = "";
    private String hostKwaiQuickLogin = "";
    private String hostBlackTagQuickLogin = "";
    private String hostOauth = "";
    private String hostWiki = "";
    private String h5Wiki = "";

    /**
     * Caches the loaded configuration, either the asset file or the table entry. It stays null
     * when neither exists, and then getHostProperties tries the asset again on each call.
     */
    private Properties hostProperties;

    /**
     * 环境key值
     */
    public static final String SP_KEY_ENV = "allin_current_env";

    /**
     * Environments offered, in the order online, staging, prt, sandbox.
     */
    private ArrayList<String> envList = new ArrayList<>();
    private String currentEnv = ENV_ONLINE;

    /**
     * Static fields initialize in textual order, so this must stay below the non-final public
     * address fields; placed above them, the constructor would read null for those three.
     */
    private static AllinHostConstant INS = new AllinHostConstant();

    /**
     * 是否使用插桩获取地址
     */
    private boolean insertBytecodeStatus = true;

    /**
     * The area is read from AllinDataManager once, when the class is first used, so these defaults
     * keep that area; getHostProperties reads the area again each time it loads.
     */
    private AllinHostConstant() {
        //初始化默认地址
        boolean isOversea = AllinDataManager.getInstance().isOverseaEnv();
        host = isOversea ? HOST_OVERSEA_ONLINE : HOST_MAINLAND_ONLINE;
        hostPassport = isOversea ? HOST_OVERSEA_PASSPORT_ONLINE : HOST_MAINLAND_PASSPORT_ONLINE;
        hostHive = isOversea ? HOST_OVERSEA_HIVE_ONLINE : HOST_MAINLAND_HIVE_ONLINE;
        hostH5 = isOversea ? HOST_OVERSEA_H5_ONLINE : HOST_MAINLAND_H5_ONLINE;
        hostPrivacy = isOversea ? HOST_OVERSEA_PRIVACY_ONLINE : HOST_MAINLAND_PRIVACY_ONLINE;
        hostPay = isOversea ? HOST_OVERSEA_PAY_ONLINE : HOST_MAINLAND_PAY_ONLINE;
        hostGatewayPay = HOST_PAY_GATEWAY_ONLINE;
        hostKwaiQuickLogin = HOST_QUICK_LOGIN_ONLINE;
        hostBlackTagQuickLogin = HOST_QUICK_LOGIN_ONLINE;
        hostOauth = HOST_OAUTH_API_ONLINE;
        hostWiki = HOST_WIKI_ONLINE;
        h5Wiki = HOST_H5_WIKI_ONLINE;

        //初始化环境切换数据
        envList.add(ENV_ONLINE);
        envList.add(ENV_STAGING);
        envList.add(ENV_PRT);
        envList.add(ENV_SANDBOX);
    }

    public static AllinHostConstant getINS() {
        return INS;
    }

    /**
     * 统一解析所有环境域名
     */
    public void parseAllHost(Map<String, Object> metaData) {
        try {
            // A value saved by setCurrentEnv wins; only without one does the configured "env"
            // property apply, filtered by checkDefaultEnv. With nothing stored and "staging" in
            // config the result is online, while a stored "staging" is used as is.
            String cacheEnv = MMKVUtils.getString("all_config_channel",
                    SP_KEY_ENV,
                    checkDefaultEnv(
                            AllinDataManager.getInstance().getPropertiesByKey("env", ENV_ONLINE)
                    )
            );
            currentEnv = cacheEnv;
            // Shares the chosen env with other SDK parts under the key allin_sdk_env.
            SharedDataManager.getInstance().putData("allin_sdk_env", cacheEnv);
            Flog.d(TAG, "parseAllHost cacheEnv:" + cacheEnv);
            // The game's host file for this env (assets allinsdk/...) is its setting; without one the table below.
            hostProperties = null;
            insertBytecodeStatus = getHostProperties() == null;
            if (insertBytecodeStatus) {
                Flog.d(TAG, "使用插桩代码 获取 host");
                hostProperties = getHostPropertiesByBytecode();
            } else {
                // Returns the asset already cached by the check above, so the file is not read
                // again.
                hostProperties = getHostProperties();
                if (hostProperties == null) {
                    Flog.d(TAG, "parseAllHost properties is null");
                    return;
                }
            }

            // Each key replaces its default only when its trimmed value is non-blank; a missing or
            // blank key keeps the constructor's address. The prt and sandbox tables carry eight
            // keys and lack oauth, gateway pay and both quick-login keys, so those four keep their
            // online defaults there.
            String tempHost = hostProperties.getProperty(KEY_HOST, "").trim();
            if (!TextUtils.isEmpty(tempHost)) {
                host = tempHost;
            }
            String tempHostPassport = hostProperties.getProperty(KEY_HOST_PASSPORT, "").trim();
            if (!TextUtils.isEmpty(tempHostPassport)) {
                hostPassport = tempHostPassport;
            }
            String tempHostHive = hostProperties.getProperty(KEY_HOST_HIVE, "").trim();
            if (!TextUtils.isEmpty(tempHostHive)) {
                hostHive = tempHostHive;
            }
            String tempHostH5 = hostProperties.getProperty(KEY_HOST_H5, "").trim();
            if (!TextUtils.isEmpty(tempHostH5)) {
                hostH5 = tempHostH5;
            }
            String tempHostPrivacy = hostProperties.getProperty(KEY_HOST_PRIVACY, "").trim();
            if (!TextUtils.isEmpty(tempHostPrivacy)) {
                hostPrivacy = tempHostPrivacy;
            }
            String tempHostPay = hostProperties.getProperty(KEY_HOST_PAY, "").trim();
            if (!TextUtils.isEmpty(tempHostPay)) {
                hostPay = tempHostPay;
            }
            String tempHostKwaiQuickLogin = hostProperties.getProperty(KEY_HOST_KWAI_QUICK_LOGIN, "").trim();
            if (!TextUtils.isEmpty(tempHostKwaiQuickLogin)) {
                hostKwaiQuickLogin = tempHostKwaiQuickLogin;
            }
            String tempHostBlackTagQuickLogin = hostProperties.getProperty(KEY_HOST_BLACK_TAG_QUICK_LOGIN, "").trim();
            if (!TextUtils.isEmpty(tempHostBlackTagQuickLogin)) {
                hostBlackTagQuickLogin = tempHostBlackTagQuickLogin;
            }
            String tempHostOauth = hostProperties.getProperty(KEY_HOST_OAUTH, "").trim();
            if (!TextUtils.isEmpty(tempHostOauth)) {
                hostOauth = tempHostOauth;
            }
            String tempHostGatewayPay = hostProperties.getProperty(KEY_HOST_GATEWAY_PAY, "").trim();
            if (!TextUtils.isEmpty(tempHostGatewayPay)) {
                hostGatewayPay = tempHostGatewayPay;
            }
            String tempHostWiki = hostProperties.getProperty(KEY_HOST_WIKI, "").trim();
            if (!TextUtils.isEmpty(tempHostWiki)) {
                hostWiki = tempHostWiki;
            }
            String tempH5Wiki = hostProperties.getProperty(KEY_HOST_WIKI_H5, "").trim();
            if (!TextUtils.isEmpty(tempH5Wiki)) {
                h5Wiki = tempH5Wiki;
            }
        } catch (Exception e) {
            // An exception stops the remaining overrides and leaves the values set so far in
            // place.
            e.printStackTrace();
        }
    }

    /**
     * 过滤默认环境变量，默认是线上
     * @return 默认环境变量
     */
    private String checkDefaultEnv(String env) {
        //初始默认为线上
        if (TextUtils.isEmpty(env)) {
            return ENV_ONLINE;
        }

        if ("release".equals(env)) {
            env = ENV_ONLINE;
        }

        // Only online and sandbox get through: staging, prt or any other name becomes online, so a
        // configured default can never select staging or prt.
        if (!ENV_ONLINE.equals(env) && !ENV_SANDBOX.equals(env)) {
            env = ENV_ONLINE;
        }
        return env;
    }

    public String getHost() {
        return host;
    }

    public String getHostPassport() {
        return hostPassport;
    }

    /**
     * Both append a fixed path to the resolved main address, so they follow any override made by
     * parseAllHost.
     */
    public String getHostGame() {
        return getHost() + "/game";
    }

    public String getHostApp() {
        return getHost() + "/app";
    }

    //按key自定义获取地址
    public String getHost(String key) {
        // Reads the cache as is, without loading or trimming. Before anything is loaded, or for a
        // null or empty key, it returns an empty string.
        if (hostProperties != null && !TextUtils.isEmpty(key)) {
            return hostProperties.getProperty(key, "");
        }
        return "";
    }

    public String getHostHive(){
        return hostHive;
    }

    public String getHostH5(){
        return hostH5;
    }

    public String getHostKwaiQuickLogin(){
        return hostKwaiQuickLogin;
    }

    public String getHostBlackTagQuickLogin(){
        return hostBlackTagQuickLogin;
    }

    public String getHostOauth() {
        return hostOauth;
    }

    public String getHostWiki(){
        return hostWiki;
    }
    public String getH5Wiki(){
        return h5Wiki;
    }

    public String getHostPrivacy() {
        return hostPrivacy;
    }

    public String getHostPay() {
        return hostPay;
    }

    public String getHostGatewayPay() {
        return hostGatewayPay;
    }

    public String getHostByKey(String key){
        // Loads the asset for the current area and environment if nothing is cached yet, then
        // returns the trimmed value. An absent or blank key, or no configuration at all, gives an
        // empty string.
        if (getHostProperties()  == null) {
            Flog.d(TAG, "getHostByKey properties is null");
            return "";
        }
        String tempHost =  getHostProperties().getProperty(key, "").trim();
        if (!TextUtils.isEmpty(tempHost)) {
            return tempHost;
        }
        return "";
    }

    public String getHostByKey(String key, String defaultHost) {
        // Same lookup as the one-argument form, but every miss returns defaultHost instead of an
        // empty string.
        if (getHostProperties()  == null) {
            Flog.d(TAG, "getHostByKey properties is null");
            return defaultHost;
        }
        String tempHost =  getHostProperties().getProperty(key, "").trim();
        if (!TextUtils.isEmpty(tempHost)) {
            return tempHost;
        }
        return defaultHost;
    }

    private Properties getHostProperties() {
        // Returns the cache when set. Otherwise it builds the asset path from the area read now
        // and currentEnv, and caches whatever AppUtils.getProperties returns, null included.
        if (hostProperties != null) {
            return hostProperties;
        }
        String area = AllinDataManager.getInstance().isOverseaEnv() ?
                HOST_OVERSEA_TAG : HOST_MAINLAND_TAG;

        // e.g. oversea and sandbox give
        // "allinsdk/allin_teltatra_sdk_host_oversea_sandbox.properties".
        String filePath = "allinsdk" + File.separator +
                String.format(HOST_PROPERTIES, area, currentEnv);
        hostProperties = AppUtils.getProperties(
                AllinBaseManager.getInstance().getContext(), filePath);

        return hostProperties;
    }

    public List<String> getEnvList(){
        // Returns the list itself, so a change made by one caller is seen by later callers.
        return envList;
    }

    public String getCurrentEnv(){
        return currentEnv;
    }
    public void setCurrentEnv(String env) {
        // Saves the choice for the next parseAllHost, which reads it before any configured default
        // and without filtering it, so staging and prt can be chosen only this way. Nothing is
        // reloaded here: getters and getHostByKey keep the old environment's values until
        // parseAllHost runs again.
        this.currentEnv = env;

        MMKVUtils.saveString("all_config_channel",SP_KEY_ENV, env);
    }


    /**
     * 通过插桩代码获取各环境的地址配置
     * @return 属性配置
     */
    private Properties getHostPropertiesByBytecode() {
        // Builds a fresh four-entry map on each call and returns the entry for currentEnv, or null
        // for a name the map lacks.
        Map<String, Properties> configMap = new HashMap<>();

        Properties prtProperties = new Properties();
        prtProperties.put(KEY_HOST_PRIVACY,"https://api-sandbox.example");
        prtProperties.put(KEY_HOST_WIKI,"https://wiki-res-prt.example");
        prtProperties.put(KEY_HOST_H5,"https://api-sandbox.example");
        prtProperties.put(KEY_HOST,"https://api-sandbox.example");
        prtProperties.put(KEY_HOST_PASSPORT,"https://passport-sandbox.example");
        prtProperties.put(KEY_HOST_PAY,"https://pay-sandbox.example");
        prtProperties.put(KEY_HOST_HIVE,"https://hive-sandbox.example");
        prtProperties.put(KEY_HOST_WIKI_H5,"https://wiki-h5-prt.example");

        configMap.put(ENV_PRT,prtProperties);

        Properties sandBoxProperties = new Properties();
        sandBoxProperties.put(KEY_HOST_PRIVACY,"https://api-sandbox.example");
        sandBoxProperties.put(KEY_HOST_WIKI,"https://wiki-res-sandbox.example");
        sandBoxProperties.put(KEY_HOST_H5,"https://api-sandbox.example");
        sandBoxProperties.put(KEY_HOST,"https://api-sandbox.example");
        sandBoxProperties.put(KEY_HOST_PASSPORT,"https://passport-sandbox.example");
        sandBoxProperties.put(KEY_HOST_PAY,"https://pay-sandbox.example");
        sandBoxProperties.put(KEY_HOST_HIVE,"https://hive-sandbox.example");
        sandBoxProperties.put(KEY_HOST_WIKI_H5,"https://wiki-h5-sandbox.example");

        configMap.put(ENV_SANDBOX,sandBoxProperties);

        // Online and staging set all twelve keys, so for those environments every address comes
        // from the table.
        Properties onLineProperties = new Properties();
        onLineProperties.put(KEY_HOST_OAUTH,"https://oauth.example");
        onLineProperties.put(KEY_HOST_WIKI,"https://wiki-res.example");
        onLineProperties.put(KEY_HOST_PAY,"https://pay-online.example");
        onLineProperties.put(KEY_HOST_BLACK_TAG_QUICK_LOGIN,"https://quick-login.example");
        onLineProperties.put(KEY_HOST_WIKI_H5,"https://wiki-h5.example");
        onLineProperties.put(KEY_HOST_KWAI_QUICK_LOGIN,"https://quick-login.example");
        onLineProperties.put(KEY_HOST_GATEWAY_PAY,"https://pay-gateway.example");
        onLineProperties.put(KEY_HOST_PRIVACY,"https://api-online.example");
        onLineProperties.put(KEY_HOST_H5,"https://api-online.example");
        onLineProperties.put(KEY_HOST,"https://api-online.example");
        onLineProperties.put(KEY_HOST_PASSPORT,"https://passport-mainland.example");
        onLineProperties.put(KEY_HOST_HIVE,"https://hive-online.example");

        configMap.put(ENV_ONLINE,onLineProperties);

        Properties staProperties = new Properties();
        staProperties.put(KEY_HOST_OAUTH,"https://oauth-staging.example");
        staProperties.put(KEY_HOST_WIKI,"https://wiki-res-staging.example");
        staProperties.put(KEY_HOST_PAY,"https://pay-staging.example");
        staProperties.put(KEY_HOST_BLACK_TAG_QUICK_LOGIN,"https://black-tag-login-staging.example");
        staProperties.put(KEY_HOST_WIKI_H5,"https://wiki-h5-staging.example");
        staProperties.put(KEY_HOST_KWAI_QUICK_LOGIN,"https://quick-login-staging.example");
        staProperties.put(KEY_HOST_GATEWAY_PAY,"https://pay-gateway-staging.example");
        staProperties.put(KEY_HOST_PRIVACY,"https://privacy-staging.example");
        staProperties.put(KEY_HOST_H5,"https://api-staging.example");
        staProperties.put(KEY_HOST,"https://api-staging.example");
        staProperties.put(KEY_HOST_PASSPORT,"https://passport-staging.example");
        staProperties.put(KEY_HOST_HIVE,"https://hive-staging.example");

        configMap.put(ENV_STAGING,staProperties);


        return configMap.get(currentEnv);
    }
}

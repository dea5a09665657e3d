/*
 * Stores and reads the gateway's JSON replies through MMKVUtils, all in one file, each under its
 * own key. Caching writes the object's text form, and reads give that text back unparsed. Caching
 * null passes null on to MMKVUtils, and a read with nothing stored gives the null default. Server
 * lists for all zones are kept one per zone, with the zone id appended to the key.
 */
package com.teltatra.sdk.allin.plugin.gateway;

import com.teltatra.sdk.allin.base.allinbase.utils.MMKVUtils;

import org.json.JSONObject;

/**
 * The gateway's offline fallback: the last good zone, server list and catalogues, as JSON text in
 * one MMKV file, so they outlive the launch. A getter gives null when nothing is cached.
 */
public class GatewayCacheManager {
    private static final String FILE = "allin_gateway_cache";
    private static final String KEY_GAME_ZONE = "game_zone";
    private static final String KEY_GAME_SERVER_LIST = "game_server_list";
    private static final String KEY_ALL_ZONE_LIST = "all_zone_list";
    /**
     * A key prefix: the list for zone 12 is stored under all_server_list_12, so each zone's list
     * is kept apart.
     */
    private static final String KEY_ALL_SERVER_LIST = "all_server_list_";
    private static final String KEY_ENTIRE_ZONE_LIST = "entire_zone_list";

    public static GatewayCacheManager getInstance() {
        return Holder.INS;
    }

    private static void save(String key, JSONObject data) {
        MMKVUtils.saveString(FILE, key, data == null ? null : data.toString());
    }

    /**
     * The null default makes an absent key read as null, which is how a caller sees that nothing
     * is cached.
     */
    private static String get(String key) {
        return MMKVUtils.getString(FILE, key, null);
    }

    public void cacheGameZoneData(JSONObject data) {
        save(KEY_GAME_ZONE, data);
    }

    public String getCacheGameZoneData() {
        return get(KEY_GAME_ZONE);
    }

    public void cacheGameServerListData(JSONObject data) {
        save(KEY_GAME_SERVER_LIST, data);
    }

    public String getCacheGameServerListData() {
        return get(KEY_GAME_SERVER_LIST);
    }

    public void cacheAllZoneListData(JSONObject data) {
        save(KEY_ALL_ZONE_LIST, data);
    }

    public String getCacheAllZoneListData() {
        return get(KEY_ALL_ZONE_LIST);
    }

    public void cacheAllServerListData(long zoneId, JSONObject data) {
        save(KEY_ALL_SERVER_LIST + zoneId, data);
    }

    public String getCacheAllServerListData(long zoneId) {
        return get(KEY_ALL_SERVER_LIST + zoneId);
    }

    public void cacheEntireZoneListData(JSONObject data) {
        save(KEY_ENTIRE_ZONE_LIST, data);
    }

    public String getCacheEntireZoneListData() {
        return get(KEY_ENTIRE_ZONE_LIST);
    }

    /**
     * Holder idiom: the instance is created when getInstance is first called, and class
     * initialisation makes that creation thread safe.
     */
    private static class Holder {
        private static final GatewayCacheManager INS = new GatewayCacheManager();
    }
}

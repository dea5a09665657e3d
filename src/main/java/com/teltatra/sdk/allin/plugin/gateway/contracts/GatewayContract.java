/*
 * Declares the interfaces the gateway is split into: a Model that fetches data, a Presenter that
 * GatewayManager drives, and two callbacks through which the Model returns either a JSONObject or
 * a failure code and message. Direct requests exist for zones, server lists, all-zone, all-server,
 * entire-zone and role lists. Cache reads cover every kind except role lists, and CDN calls cover
 * only zones and server lists. Every Presenter method takes a per-call AtomicInteger first and
 * reports to a listener instead of returning a value.
 */
package com.teltatra.sdk.allin.plugin.gateway.contracts;

import com.teltatra.sdk.allin.plugin.gateway.listener.GatewayResultListener;
import com.teltatra.sdk.allin.plugin.gateway.listener.GetRoleListListener;
import com.teltatra.sdk.allin.plugin.gateway.listener.ServerListListener;
import com.teltatra.sdk.allin.plugin.gateway.listener.ZoneListener;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class GatewayContract {

    public interface ApiResponseCallback {
        void onSuccess(JSONObject response);
        void onFailure(int failure_code, String msg);
    }

    /**
     * Declares the same two methods as ApiResponseCallback but is a separate type, so an instance
     * of one cannot be passed where the other is expected.
     */
    public interface ApiResponseCDNCallback {
        void onSuccess(JSONObject response);
        void onFailure(int failure_code, String msg);
    }

    /**
     * Each data kind has three sources: direct request, local cache and CDN. The cache variants
     * need no gameGateUrl or appId.
     */
    public interface Model {
        void getGameZoneInfo(final String gameGateUrl, final String appId, final String appVersion, ApiResponseCallback callback);
        // 获取大区
        void getAllZoneList(final String gameGateUrl, final String appId, ApiResponseCallback callback);
        /**
         * zoneId sits between appId and the callback; the all-zone and entire-zone calls take no
         * zone.
         */
        void getAllServerList(final String gameGateUrl, final String appId, long zoneId, ApiResponseCallback callback);
        // 获取Entire
        void getEntireZoneList(final String gameGateUrl, final String appId, ApiResponseCallback callback);
        /**
         * The page index is a mutable AtomicInteger rather than an int, so any change the
         * implementation makes is visible to the caller holding the same object, while pageSize
         * stays a plain int.
         */
        void getGameServerList(final String serverListUrl, final String appId, final String appVersion,
                               final AtomicInteger currentPageIndex, int pageSize, ApiResponseCallback callback);
        /**
         * Role lists take a gameId and gameToken and have no cache or CDN variant in this Model.
         */
        void getRoleList(final String gateUrl, final String appId, final String gameId, String gameToken, ApiResponseCallback callback);

        // 从缓存数据中获取
        void getGameZoneInfoByCache(ApiResponseCallback callback);
        void getAllZoneListByCache(ApiResponseCallback callback);
        void getAllServerListByCache(long zoneId, ApiResponseCallback callback);
        void getEntireZoneListByCache(ApiResponseCallback callback);
        /**
         * The cached server list is keyed by zoneId, although the direct getGameServerList takes
         * no zone argument.
         */
        void getGameServerListByCache(long zoneId, ApiResponseCallback callback);

        // CDN接口调用
        void getGameZoneInfoByCdn(String cdnUrl, String appId, String channel, String packageChannel, String versionCodeName, ApiResponseCDNCallback getZoneInfoCallback);
        /**
         * Here zoneId comes third, so channel, packageChannel and versionCodeName sit one place
         * later than in the zone CDN call; check the order when passing arguments by position.
         */
        void getGameServerListByCdn(String serverListCdnUrl, String appId, long zoneId, String channel, String packageChannel, String versionCodeName, ApiResponseCDNCallback getServerListCallback);
    }

    /**
     * Every method returns void, so results and failures reach the caller only through the given
     * listener.
     */
    public interface Presenter {
        void getGameZone(AtomicInteger requestCount, ZoneListener listener);
        void getServerList(AtomicInteger requestCount, long zoneId, ServerListListener listener);
        void getAllZoneList(AtomicInteger requestCount, GatewayResultListener universalListener);
        void getAllServerList(AtomicInteger requestCount, long zoneId, GatewayResultListener universalListener);
        void getEntireZoneList(AtomicInteger requestCount, GatewayResultListener universalListener);
        void getRoleList(AtomicInteger requestCount, GetRoleListListener getRoleListListener);
    }
}

/*
 * Fetches game zone and server list data from three sources: a gateway HTTP API, a CDN JSON
 * document, or strings stored earlier by GatewayCacheManager. Each outcome is reported through a
 * success or failure callback instead of a return value. Successful API results are cached so the
 * ByCache methods can rebuild them later without a request. Two fields carry state between calls:
 * a CDN zone lookup stores the chosen zone's server groups so a later CDN server list call can
 * skip the download, and server list paging gathers every page into one object before reporting.
 * CDN zone selection keeps the highest-priority rule that matches OS, channel, package channel and
 * version, and falls back to a default zone.
 */
package com.teltatra.sdk.allin.plugin.gateway.models;

import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.plugin.gateway.Constant;
import com.teltatra.sdk.allin.plugin.gateway.GatewayCacheManager;
import com.teltatra.sdk.allin.plugin.gateway.GatewayReport;
import com.teltatra.sdk.allin.plugin.gateway.contracts.GatewayContract;
import com.teltatra.sdk.allin.plugin.gateway.request.GMRequest;
import com.teltatra.sdk.allin.plugin.gateway.request.GatewayCdnDataRequest;
import com.teltatra.sdk.allin.plugin.gateway.request.GatewayRequest;
import com.teltatra.sdk.allin.plugin.gateway.request.RoleListRequest;
import com.teltatra.sdk.allin.plugin.gateway.request.ServerListRequest;
import com.teltatra.sdk.allin.plugin.gateway.utils.GameZoneRuleMatcherHelper;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model side of the gateway contract; network results arrive later in the HTTP subscriber, while
 * every ByCache method answers synchronously on the caller's thread.
 */
public class GatewayModel implements GatewayContract.Model {

    private static final String TAG = "GatewayModel";

    /**
     * Exception message that marks a request as timed out; each network failure handler compares
     * the wrapped exception's message text against it.
     */
    private static final String HTTP_TIMEOUT = "timeout";
    /**
     * Failure code passed to callbacks in place of the network error code when the wrapped
     * exception message equals "timeout", so callers can tell timeouts from other failures.
     */
    public static final int HTTP_TIMEOUT_CODE = -9999;

    /**
     * Server groups of the zone chosen by the last CDN zone lookup. findCdnZoneInfo sets it, both
     * zone info requests clear it, and getGameServerListByCdn reads it to avoid a second CDN
     * download.
     */
    private JSONArray mCdnServerGroupsData;
    /**
     * Server list accumulated across pages: recommendData from the first page plus groupDatas,
     * which holds every page's entries in request order. It is reset on page 1 and before the
     * cache and CDN server list reads.
     */
    private JSONObject mServerListData;

    /**
     * Asks the gateway API for zone info and, when the code is zero and a data object is present,
     * caches that object and returns it. A nonzero code is passed through with the server's
     * message, and a missing data object becomes ZONE_INFO_NULL. Clearing the CDN groups first
     * makes a following getGameServerListByCdn download the document instead of reusing groups
     * from an earlier CDN zone lookup.
     */
    @Override
    public void getGameZoneInfo(String gameGateUrl, String appId, String appVersion, final GatewayContract.ApiResponseCallback callback) {
        // 清空CDN服务器组缓存
        mCdnServerGroupsData = null;
        // Reported before the request is sent, so it counts every attempt whatever the outcome.
        GatewayReport.report("allin_sdk_gate_getpublic_call", null);

        KwaiHttp.ins().create(GMRequest.class).getGameZoneList(gameGateUrl, appId, appVersion)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        Flog.d(TAG, "request game zone info response: " + result.toString());
                        // optInt gives 0 when code is absent, so a response without a code field
                        // counts as success and then depends on the data check below.
                        int code = result.optInt("code");
                        String msg = result.optString("msg");

                        if (code != 0) {
                            callback.onFailure(code, msg);
                            return;
                        }

                        JSONObject data = result.optJSONObject("data");
                        if (data == null) {
                            callback.onFailure(Constant.ZONE_INFO_NULL, "getGameZone result data is null");
                            return;
                        }

                        // 缓存游戏大区信息
                        GatewayCacheManager.getInstance().cacheGameZoneData(data);
                        // 获取游戏大区信息成功
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        Flog.d(TAG, "request game zone info failure: " + e.getMessage());
                        String message = "request game zone info fail: " + e.getMessage();

                        // Timeout is recognised only by the wrapped exception's message text;
                        // every other failure keeps the network layer's error code. The message
                        // passed on carries a prefix naming the request.
                        if (HTTP_TIMEOUT.equals(e.getException().getMessage())) {
                            callback.onFailure(HTTP_TIMEOUT_CODE, message);
                        } else {
                            callback.onFailure(e.getErrorCode(), message);
                        }
                    }
                });
    }

    /**
     * Rebuilds the zone info last cached by getGameZoneInfo. An empty or missing cache string
     * fails with CACHE_ZONE_INFO_NULL_ERROR and an unparsable one with ZONE_INFO_PARSE_ERROR.
     */
    @Override
    public void getGameZoneInfoByCache(GatewayContract.ApiResponseCallback callback) {
        Flog.d(TAG, "start getGameZoneInfoByCache");
        String cacheGameZoneData = GatewayCacheManager.getInstance().getCacheGameZoneData();
        if (TextUtils.isEmpty(cacheGameZoneData)) {
            callback.onFailure(Constant.CACHE_ZONE_INFO_NULL_ERROR, "cache game zone data null");
            return;
        }

        try {
            JSONObject result = new JSONObject(cacheGameZoneData);
            callback.onSuccess(result);
        } catch (Exception e) {
            callback.onFailure(Constant.ZONE_INFO_PARSE_ERROR, "cache game zone parse data error");
        }
    }

    /**
     * Downloads the full CDN zone document, selects the zone for this client via filterCdnZoneInfo
     * and passes the trimmed zone object to the callback. As a side effect the selected zone's
     * server groups are stored in mCdnServerGroupsData, so calling this first lets
     * getGameServerListByCdn skip its download. Processing errors, including an absent or empty
     * zoneServers array, become PROCESSING_CND_DATA_ERROR with the exception message.
     */
    @Override
    public void getGameZoneInfoByCdn(String cdnUrl, String appId, String channel, String packageChannel, String versionCodeName,
                                     final GatewayContract.ApiResponseCDNCallback callback) {
        Flog.d(TAG, "start getGameZoneByCdn");
        mCdnServerGroupsData = null;
        // CDN地址格式: {cdnUrl}/gm/{appId}/zoneServerInfos
        String finalCdnUrl = cdnUrl + "/gm/" + appId + "/zoneServerInfos";
        KwaiHttp.ins().create(GatewayCdnDataRequest.class).getCdnData(finalCdnUrl)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject data) {
                        Flog.d(TAG, "request cdn info completed!");
                        try {
                            // A resolved zone id that matches no zoneServers entry makes
                            // filterCdnZoneInfo return null, and that null is still delivered
                            // through onSuccess.
                            callback.onSuccess(filterCdnZoneInfo(data, channel, packageChannel, versionCodeName));
                        } catch (Exception e) {
                            callback.onFailure(Constant.PROCESSING_CND_DATA_ERROR, e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        Flog.d(TAG, "request cdn info fail: " + e.getMessage());
                        callback.onFailure(e.getErrorCode(), e.getMessage());
                    }
                });
    }

    /**
     * 对CDN大区信息进行判定，获取真实大区id，并完成信息筛选
     */
    private JSONObject filterCdnZoneInfo(JSONObject cdnData, String channel, String packageChannel, String versionName) throws Exception {

        Flog.d(TAG, "start filterCdnZoneInfo");

        // A null document is raised as a JSONException so the caller's catch reports it as a
        // processing error. After this check, the document is walked twice: first to resolve which
        // zone id applies, then to copy that zone's entry.
        if (cdnData == null) {
            throw new JSONException("cdn data is null");
        }

        // 根据命中的大区id，从大区列表中获取对应的大区数据
        long filterCdnZoneId = filterCdnZoneId(cdnData, channel, packageChannel, versionName);
        return findCdnZoneInfo(cdnData, filterCdnZoneId);
    }

    /**
     * 获取符合条件生效的大区信息的id
     */
    private long filterCdnZoneId(JSONObject cdnData, String channel, String packageChannel, String versionName) {

        // Starts from defaultZone, which optLong reads as 0 when the key is absent, and replaces
        // it only if some rule passes all four checks. Rules are checked in array order, and a
        // later rule wins only with a strictly higher priority, so equal priorities keep the
        // earlier rule. Example: matching rules with priorities 5, 8, 8 and zone ids 10, 20, 30
        // give zone 20. With no match and defaultZone 7, the result is 7.
        Flog.d(TAG, "start filterCdnZoneId");

        long zoneId = cdnData.optLong("defaultZone");
        JSONObject matchedRule = null;

        // 开始规则命中判定
        JSONArray zoneRules = cdnData.optJSONArray("zoneRules");
        // A missing or empty zoneRules array skips matching entirely and leaves the default zone.
        if (zoneRules != null && zoneRules.length() > 0) {
            for (int i = 0; i < zoneRules.length(); i++) {
                JSONObject rule = zoneRules.optJSONObject(i);
                // Entries that are not objects are skipped rather than failing the lookup.
                if (rule != null) {
                    String os = rule.optString("os");
                    // Any check that returns false discards this rule and moves to the next. The
                    // checks run in the order OS, channel, package channel, version.
                    if (!GameZoneRuleMatcherHelper.filterOS(os)) {
                        continue;
                    }
                    // 渠道匹配
                    String channels = rule.optString("channels");
                    if (!GameZoneRuleMatcherHelper.filterChannel(channels, channel)) {
                        continue;
                    }
                    // 包渠道匹配
                    String packageChannels = rule.optString("channelIds");
                    if (!GameZoneRuleMatcherHelper.filterPackageChannel(packageChannels, packageChannel)) {
                        continue;
                    }
                    // 游戏版本号匹配
                    String lVersion = rule.optString("lowerGameVersion");
                    String uVersion = rule.optString("upperGameVersion");
                    if (!GameZoneRuleMatcherHelper.filterVersion(lVersion, uVersion, versionName)) {
                        continue;
                    }
                    // 比较优先级
                    if (matchedRule == null) {
                        matchedRule = rule;
                    } else {
                        // A rule without a priority field reads as 0 through optInt.
                        int curPriority = rule.optInt("priority");
                        int lastPriority = matchedRule.optInt("priority");
                        if (curPriority > lastPriority) {
                            matchedRule = rule;
                        }
                    }
                }
            }
            // 设定符合规则命中的大区id
            if (matchedRule != null) {
                // The winning rule's zoneId replaces the default; a winning rule without zoneId
                // yields 0.
                zoneId = matchedRule.optLong("zoneId");
            }
        }

        Flog.d(TAG, "filterCdnZoneId id=" + zoneId);
        return zoneId;
    }

    /**
     * 获取符合条件生效的大区信息
     */
    private JSONObject findCdnZoneInfo(JSONObject cdnData, long zoneId) throws Exception {
        // Returns a copy of the first zoneServers entry whose zoneId equals the resolved id, with
        // its serverGroups moved out into mCdnServerGroupsData, or null when no entry matches. An
        // absent or empty zoneServers array is raised as a JSONException.
        Flog.d(TAG, "start findCdnZoneInfo by zoneId");
        if (cdnData == null) {
            throw new JSONException("cdn data is null");
        }
        JSONArray zoneServers = cdnData.optJSONArray("zoneServers");
        if (zoneServers == null || zoneServers.length() <= 0) {
            throw new JSONException("zoneServers in cdn data is null");
        }

        // 查找zoneId匹配的大区信息
        for (int i = 0; i < zoneServers.length(); i++) {
            JSONObject zoneServer = zoneServers.optJSONObject(i);

            if (zoneServer != null && zoneId == zoneServer.optLong("zoneId")) {
                JSONObject zoneCopy = null;
                try {
                    // Copying through toString and reparsing gives a separate object, so removing
                    // serverGroups below leaves the downloaded document unchanged.
                    zoneCopy = new JSONObject(zoneServer.toString());
                    // 读取服务器组信息并存储起来
                    mCdnServerGroupsData = zoneCopy.optJSONArray("serverGroups");
                    // 对返回到下一层的服务器信息进行裁切
                    zoneCopy.remove("serverGroups");
                } catch (Exception e) {
                    Flog.d(TAG, "filterCdnZoneInfo copy zoneServers exception: " + e.getMessage());
                    throw new JSONException("zoneServers exception in copying cdn data");
                }
                Flog.d(TAG, "filterCdnZoneInfo have found data=" + zoneCopy);
                // Only the first matching entry is used; later entries with the same zoneId are
                // never read.
                return zoneCopy;
            }
        }
        Flog.d(TAG, "filterCdnZoneInfo not found data");
        // mCdnServerGroupsData stays null on this path, so getGameServerListByCdn will download
        // the document again.
        return null;
    }

    /**
     * Fetches one page of the server list and calls itself for the next page until the page index
     * reaches the page count in the response. Only then is the merged result cached and passed to
     * onSuccess. Any page failure ends the chain with onFailure, so the callback fires once per
     * chain. The caller's AtomicInteger is advanced in place and afterwards holds the last page
     * requested. Starting at any index other than 1 keeps whatever mServerListData holds from an
     * earlier run.
     */
    @Override
    public void getGameServerList(String serverListUrl, String appId, String appVersion,
                                  AtomicInteger currentPageIndex, int pageSize,
                                  final GatewayContract.ApiResponseCallback callback) {
        // 第一页时重置已合并的服务器列表数据
        if (currentPageIndex.get() == 1) {
            mServerListData = null;
        }

        // The page index is read when the request is built, so each request asks for the page the
        // counter holds at that moment.
        KwaiHttp.ins().create(ServerListRequest.class).requestServerListInfo(serverListUrl, appId, appVersion, currentPageIndex.get(), pageSize)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {

                        Flog.d(TAG, "request server list response: " + result.toString());

                        int code = result.optInt("code");
                        String msg = result.optString("msg");

                        JSONObject data = result.optJSONObject("data");

                        if (code == 0 && data != null) {
                            // count and pages come from the current page's response, and the
                            // last-page test uses this response's pages value.
                            int totalCount = data.optInt("count");
                            int totalPages = data.optInt("pages");
                            // 一页都没有
                            if (totalCount == 0 || totalPages == 0) {
                                callback.onFailure(Constant.SERVER_LIST_NO_DATA, "no server list data configured");
                                return;
                            }

                            // 分页合并
                            try {
                                mergePaginatedServerListData(data);
                            } catch (Throwable e) {
                                String errorMsg = "merge serverList parse data error:" + e.getMessage();
                                callback.onFailure(Constant.SERVER_LIST_PARSE_ERROR, errorMsg);
                                return;
                            }
                            // 处理完数据列表最后一页，结束整个分页请求
                            if (currentPageIndex.get() >= totalPages) {
                                // Example: pages 3 starting at index 1 sends requests for pages 1,
                                // 2 and 3, merging each. Success is reported after page 3, with
                                // groupDatas holding the three pages' entries in order.
                                GatewayCacheManager.getInstance().cacheGameServerListData(mServerListData);
                                // 获取游戏大区服务器列表
                                callback.onSuccess(mServerListData);
                            }
                            // 每处理并合并完一页，继续处理下一页
                            else {
                                // currentPageIndex继续++，准备进行下一页请求
                                currentPageIndex.getAndIncrement();
                                // 再次调用自身，继续请求下一页
                                getGameServerList(serverListUrl, appId, appVersion, currentPageIndex, pageSize, callback);
                            }
                        } else if ((code == 200001 || code == 200002) && data == null) {
                            // Codes 200001 and 200002 without a data object map to
                            // SERVER_LIST_NO_DATA with the server's message. With a data object,
                            // they fall through to the plain code pass-through below.
                            callback.onFailure(Constant.SERVER_LIST_NO_DATA, msg);
                        } else {
                            callback.onFailure(code, msg);
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        Flog.d(TAG, "ServerListRequest onFailure code=" + e.getErrorCode() + ", Exception=" + e.getException());
                        // Same timeout mapping as the zone info request, but the message passed on
                        // is the network exception's own, with no prefix.
                        if (HTTP_TIMEOUT.equals(e.getException().getMessage())) {
                            callback.onFailure(HTTP_TIMEOUT_CODE, e.getMessage());
                        } else {
                            callback.onFailure(e.getErrorCode(), e.getMessage());
                        }
                    }
                });
    }

    /**
     * 合并服务器列表请求的翻页数据
     */
    private void mergePaginatedServerListData(JSONObject pageBean) throws Throwable {
        // A null page is ignored and leaves the accumulated data as it is.
        if (pageBean == null) {
            return;
        }
        // Creating the container here lets page 1 start from the null set in getGameServerList.
        if (mServerListData == null) {
            // 初始化整个分页数据包
            mServerListData = new JSONObject();
        }

        // Only the first recommendData stored is kept; recommend objects on later pages are not
        // merged in.
        if (!mServerListData.has("recommendData")) {
            mServerListData.put("recommendData", pageBean.optJSONObject("recommend"));
        }

        if (!mServerListData.has("groupDatas")) {
            JSONArray groupDatas = new JSONArray();
            mServerListData.put("groupDatas", groupDatas);
        }

        // Entries are appended in page order and never deduplicated.
        JSONArray groupDatas = mServerListData.optJSONArray("groupDatas");
        JSONArray pageDatas = pageBean.optJSONArray("datas");
        if (pageDatas != null && groupDatas != null) {
            for (int i = 0; i < pageDatas.length(); i++) {
                groupDatas.put(pageDatas.optJSONObject(i));
            }
            Flog.d(TAG, "当前群组数:" + groupDatas.length());
        } else {
            Flog.e(TAG, "groupList or localGroupList parse failed");
        }
    }

    /**
     * Returns the merged server list last cached by getGameServerList. An empty cache fails with
     * code 20029 and unparsable data with SERVER_LIST_PARSE_ERROR. Success delivers the parsed
     * object synchronously.
     */
    @Override
    public void getGameServerListByCache(long zoneId, GatewayContract.ApiResponseCallback callback) {
        Flog.d(TAG, "start getGameServerListByCache");
        mServerListData = null;
        String cacheData = GatewayCacheManager.getInstance().getCacheGameServerListData();
        if (TextUtils.isEmpty(cacheData)) {
            Flog.d(TAG, "getServerListByCache cache server list is null");
            callback.onFailure(20029, "cache server list is null");
            return;
        }

        try {
            JSONObject result = new JSONObject(cacheData);
            callback.onSuccess(result);
        } catch (Exception e) {
            Flog.d(TAG, "getServerListByCache Exception: " + e.getMessage());
            callback.onFailure(Constant.SERVER_LIST_PARSE_ERROR, "serverList parse data error");
        }
    }

    /**
     * Serves the server list from the groups stored by the last getGameZoneInfoByCdn when present,
     * with no network request and without comparing zoneId. Otherwise it downloads the CDN
     * document and looks up zoneId directly. Either way, conversionServerListData wraps the result
     * into groupDatas plus an optional recommendData.
     */
    @Override
    public void getGameServerListByCdn(String serverListCdnUrl, String appId, long zoneId, String channel, String packageChannel, String versionCodeName,
                                       final GatewayContract.ApiResponseCDNCallback callback) {

        Flog.d(TAG, "start getGameServerListByCdn");
        mServerListData = null;

        // This shortcut depends on call order. Both zone info methods null the field, so it is
        // non-null only after a CDN zone lookup that found a zone carrying serverGroups.
        if (mCdnServerGroupsData != null) {
            JSONObject result = conversionServerListData(mCdnServerGroupsData);
            Flog.d(TAG, "using memory to cache cdn data, result=" + result);
            callback.onSuccess(result);
            return;
        }

        String finalCdnUrl = serverListCdnUrl + "/gm/" + appId + "/zoneServerInfos";
        KwaiHttp.ins().create(GatewayCdnDataRequest.class).getCdnData(finalCdnUrl)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject data) {
                        try {
                            // An unmatched zoneId yields an empty object here, not null.
                            callback.onSuccess(findCdnServerList(data, zoneId));
                        } catch (Exception e) {
                            callback.onFailure(Constant.PROCESSING_CND_DATA_ERROR, e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        Flog.d(TAG, "getServerListByCdn fail: " + e.getMessage());
                        callback.onFailure(e.getErrorCode(), e.getMessage());
                    }
                });
    }

    /**
     * 获取游戏的服务器列表
     */
    private JSONObject findCdnServerList(JSONObject cdnData, long zoneId) throws Exception {
        // Unlike findCdnZoneInfo, this reads serverGroups straight from the document, stores
        // nothing in mCdnServerGroupsData, and returns an empty object when no entry has the
        // zoneId.
        Flog.d(TAG, "start findCdnServerList by zoneId");
        JSONObject result = new JSONObject();
        if (cdnData == null) {
            throw new JSONException("cdn data is null");
        }
        JSONArray zoneServers = cdnData.optJSONArray("zoneServers");
        if (zoneServers == null || zoneServers.length() <= 0) {
            throw new JSONException("zoneServers in cdn data is null");
        }

        for (int i = 0; i < zoneServers.length(); i++) {
            JSONObject zoneServer = zoneServers.optJSONObject(i);
            if (zoneServer != null && zoneId == zoneServer.optLong("zoneId")) {
                JSONObject zoneData = conversionServerListData(zoneServer.optJSONArray("serverGroups"));
                Flog.d(TAG, "findCdnServerList have found data=" + zoneData);
                return zoneData;
            }
        }

        Flog.d(TAG, "findCdnServerList not found data");
        return result;
    }

    /**
     * 对服务器列表数据进行一次封装
     */
    private JSONObject conversionServerListData(JSONArray serverGroupsArray) {
        // Shapes CDN server groups like the merged API server list, with groupDatas and
        // recommendData keys, so callers can read both sources the same way. Put failures are only
        // logged, so an object is returned in every case, possibly lacking one or both keys.
        Flog.d(TAG, "start conversionServerListData");
        JSONObject result = new JSONObject();
        try {
            result.put("groupDatas", serverGroupsArray);
        } catch (JSONException ee) {
            Flog.d(TAG, "findCdnServerList put group data e:" + ee.getMessage());
        }
        JSONObject recommendServer = filterCdnRecommendServer(serverGroupsArray);
        Flog.d(TAG, "find recommend server=" + recommendServer);
        // recommendData is left out when no group contains any server object.
        if (recommendServer != null) {
            try {
                result.put("recommendData", recommendServer);
            } catch (JSONException ee) {
                Flog.d(TAG, "findCdnServerList put recommend data e:" + ee.getMessage());
            }
        }
        return result;
    }

    /**
     * 获取服务器组中权重最高的服务器信息
     */
    private JSONObject filterCdnRecommendServer(JSONArray serverGroupsArray) {
        // Scans every server in every group and keeps the one with the largest weight. A strict
        // comparison keeps the first server among equal weights, and a missing weight counts as 0.
        // Example: groups with weights [3, 7] and [7, 9] give the weight-9 server; without it, the
        // first weight-7 server wins.
        Flog.d(TAG, "start filterCdnRecommendServer");
        JSONObject result = null;

        if (serverGroupsArray != null && serverGroupsArray.length() > 0) {

            for (int j = 0; j < serverGroupsArray.length(); j++) {
                JSONObject group = serverGroupsArray.optJSONObject(j);
                if (group != null) {
                    JSONArray serverList = group.optJSONArray("serverList");
                    if (serverList != null) {

                        for (int k = 0; k < serverList.length(); k++) {
                            JSONObject server = serverList.optJSONObject(k);
                            if (server != null) {
                                if (result == null) {
                                    result = server;
                                } else {
                                    if (server.optInt("weight") > result.optInt("weight")) {
                                        result = server;
                                    }
                                }
                            }
                        }

                    }
                }
            }

        } else {
            Flog.d(TAG, "filterCdnRecommendServer serverGroupsArray is null");
            result = null;
        }
        return result;
    }

    /**
     * Fetches every zone from the gateway. On a zero code, the data array is wrapped under
     * allZoneList, and that wrapper is cached and returned. The array is read before the code
     * check and wrapped even when absent, so a zero-code response without data still succeeds.
     */
    @Override
    public void getAllZoneList(String gameGateUrl,
                               String appId, final GatewayContract.ApiResponseCallback callback) {
        // Reported before the request is sent, so failed attempts are counted too.
        GatewayReport.report("allin_sdk_gateall_getAllZoneList_call", null);

        KwaiHttp.ins().create(GatewayRequest.class).getAllZoneList(gameGateUrl, appId)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {

                        Flog.d(TAG, "getAllZoneList onResponse: " + result.toString());

                        int code = result.optInt("code");
                        String msg = result.optString("msg");

                        JSONArray allZoneList = result.optJSONArray("data");

                        if (code != 0) {
                            callback.onFailure(code, msg);
                            return;
                        }

                        JSONObject data = new JSONObject();
                        // The cache write shares this try block, so if it throws,
                        // RESULT_JSON_PUT_EXCEPTION is reported and onSuccess is skipped.
                        try {
                            data.put("allZoneList", allZoneList);
                            // 缓存正确的结果
                            GatewayCacheManager.getInstance().cacheAllZoneListData(data);
                            callback.onSuccess(data);
                        } catch (Exception e) {
                            String errorMsg = "getAllZoneList result put json exception: " + e.getMessage();
                            callback.onFailure(Constant.RESULT_JSON_PUT_EXCEPTION, errorMsg);
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        Flog.d(TAG, "getAllZoneList onFailure: " + e.getMessage());
                        if (HTTP_TIMEOUT.equals(e.getException().getMessage())) {
                            callback.onFailure(HTTP_TIMEOUT_CODE, e.getMessage());
                        } else {
                            callback.onFailure(e.getErrorCode(), e.getMessage());
                        }
                    }
                });
    }

    /**
     * A null callback returns silently. An empty cache gives CACHE_ALL_ZONE_LIST_NULL_ERROR and an
     * unparsable one ALL_ZONE_LIST_PARSE_ERROR; otherwise the cached wrapper with its allZoneList
     * key is delivered.
     */
    @Override
    public void getAllZoneListByCache(final GatewayContract.ApiResponseCallback callback) {
        if (callback == null) {
            return;
        }

        // 获取缓存信息
        String cacheData = GatewayCacheManager.getInstance().getCacheAllZoneListData();
        if (TextUtils.isEmpty(cacheData)) {
            callback.onFailure(Constant.CACHE_ALL_ZONE_LIST_NULL_ERROR, "cache all zone data null");
            return;
        }

        try {
            JSONObject result = new JSONObject(cacheData);
            callback.onSuccess(result);

        } catch (Exception e) {
            Flog.d(TAG, "getAllZoneListByCache Exception: " + e.getMessage());
            callback.onFailure(Constant.ALL_ZONE_LIST_PARSE_ERROR, "AllZoneListByCache parse data error");
        }
    }

    /**
     * Same flow as getAllZoneList for one zone. The data array is wrapped under allServerList and
     * cached with zoneId, so getAllServerListByCache must be given the same zoneId to read it
     * back.
     */
    @Override
    public void getAllServerList(String gameGateUrl, String appId, final long zoneId,
                                 final GatewayContract.ApiResponseCallback callback) {
        GatewayReport.report("allin_sdk_gateall_getAllServerList_call", null);

        KwaiHttp.ins().create(GatewayRequest.class).getAllServerList(gameGateUrl, appId, zoneId)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        Flog.d(TAG, "getAllServerList onResponse: " + result.toString());

                        int code = result.optInt("code");
                        String msg = result.optString("msg");

                        if (code != 0) {
                            callback.onFailure(code, msg);
                            return;
                        }

                        JSONArray allServerList = result.optJSONArray("data");

                        JSONObject data = new JSONObject();
                        try {
                            // As in getAllZoneList, a throwing cache write skips onSuccess and
                            // reports RESULT_JSON_PUT_EXCEPTION.
                            data.put("allServerList", allServerList);
                            // 缓存正确的结果
                            GatewayCacheManager.getInstance().cacheAllServerListData(zoneId, data);
                            callback.onSuccess(data);
                        } catch (Exception e) {
                            String errorMsg = "getAllServerList result put json exception: " + e.getMessage();
                            callback.onFailure(Constant.RESULT_JSON_PUT_EXCEPTION, errorMsg);
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        Flog.d(TAG, "getAllServerList onFailure: " + e.getMessage());
                        if (HTTP_TIMEOUT.equals(e.getException().getMessage())) {
                            callback.onFailure(HTTP_TIMEOUT_CODE, e.getMessage());
                        } else {
                            callback.onFailure(e.getErrorCode(), e.getMessage());
                        }
                    }
                });
    }

    /**
     * Reads the cache entry stored with this zoneId. A null callback returns silently, an empty
     * entry gives CACHE_ALL_SERVER_LIST_NULL_ERROR and an unparsable one
     * ALL_SERVER_LIST_PARSE_ERROR.
     */
    @Override
    public void getAllServerListByCache(long zoneId, GatewayContract.ApiResponseCallback callback) {
        if (callback == null) {
            return;
        }
        // 获取缓存信息
        String cacheData = GatewayCacheManager.getInstance().getCacheAllServerListData(zoneId);
        if (TextUtils.isEmpty(cacheData)) {
            callback.onFailure(Constant.CACHE_ALL_SERVER_LIST_NULL_ERROR, "cache all server list data null");
            return;
        }

        try {
            JSONObject result = new JSONObject(cacheData);
            callback.onSuccess(result);
        } catch (Exception e) {
            Flog.d(TAG, "getAllServerListByCache Exception: " + e.getMessage());
            callback.onFailure(Constant.ALL_SERVER_LIST_PARSE_ERROR, "getAllServerListByCache parse data error");
        }
    }

    /**
     * Same pattern as getAllZoneList, wrapping the array under entireZoneList and caching through
     * its own cache method. The success path sits inside the code check instead of returning
     * early, with the same outcomes.
     */
    @Override
    public void getEntireZoneList(String gameGateUrl, String appId, final GatewayContract.ApiResponseCallback callback) {
        GatewayReport.report("allin_sdk_gateall_getEntireZoneList_call", null);

        KwaiHttp.ins().create(GatewayRequest.class).getEntireZoneList(gameGateUrl, appId)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        Flog.d(TAG, "getEntireZoneList onResponse: " + result.toString());

                        int code = result.optInt("code");
                        String msg = result.optString("msg");
                        JSONArray entireZoneList = result.optJSONArray("data");

                        if (code == 0) {
                            JSONObject data = new JSONObject();

                            try {
                                data.put("entireZoneList", entireZoneList);
                                // 缓存正确的结果
                                GatewayCacheManager.getInstance().cacheEntireZoneListData(data);
                                callback.onSuccess(data);
                            } catch (Exception e) {
                                String errorMsg = "getEntireZoneList put json exception: " + e.getMessage();
                                callback.onFailure(Constant.RESULT_JSON_PUT_EXCEPTION, errorMsg);
                            }
                        } else {
                            callback.onFailure(code, msg);
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        if (HTTP_TIMEOUT.equals(e.getException().getMessage())) {
                            callback.onFailure(HTTP_TIMEOUT_CODE, e.getMessage());
                        } else {
                            callback.onFailure(e.getErrorCode(), e.getMessage());
                        }
                    }
                });
    }

    /**
     * A null callback returns silently. An empty cache gives CACHE_ENTIRE_ZONE_LIST_NULL_ERROR and
     * an unparsable one ENTIRE_ZONE_LIST_PARSE_ERROR; otherwise the wrapper with its
     * entireZoneList key is delivered.
     */
    @Override
    public void getEntireZoneListByCache(GatewayContract.ApiResponseCallback callback) {
        if (callback == null) {
            return;
        }
        // 获取缓存信息
        String cacheData = GatewayCacheManager.getInstance().getCacheEntireZoneListData();
        if (TextUtils.isEmpty(cacheData)) {
            callback.onFailure(Constant.CACHE_ENTIRE_ZONE_LIST_NULL_ERROR, "cache all server list data null");
            return;
        }

        try {
            JSONObject result = new JSONObject(cacheData);
            callback.onSuccess(result);

        } catch (Exception e) {
            Flog.d(TAG, "getEntireZoneListByCache Exception: " + e.getMessage());
            callback.onFailure(Constant.ENTIRE_ZONE_LIST_PARSE_ERROR, "getEntireZoneListByCache parse data error");
        }
    }

    /**
     * 获取账號的角色列表
     */
    @Override
    public void getRoleList(String gateUrl, String appId, String gameId, String gameToken,
                            final GatewayContract.ApiResponseCallback callback) {

        // The whole response reaches onSuccess without any check of its code or data, and nothing
        // is cached, so the callback must interpret error codes in the body itself.
        KwaiHttp.ins().create(RoleListRequest.class).requestHistoryServerAndRoleList(gateUrl, appId, gameId, gameToken)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        // Transport failures use the same timeout mapping as the other gateway
                        // requests.
                        if (HTTP_TIMEOUT.equals(e.getException().getMessage())) {
                            callback.onFailure(HTTP_TIMEOUT_CODE, e.getMessage());
                        } else {
                            callback.onFailure(e.getErrorCode(), e.getMessage());
                        }
                    }
                });
    }
}

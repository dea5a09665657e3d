/*
 * Fetches game zone info, server lists, zone lists and role lists through GatewayModel, and hands
 * results to the caller's listeners. Most requests follow the same chain: an HTTP request, one
 * more try if it timed out, then the local cache, and for zone info and server lists finally the
 * CDN. Each step adds its error text to the next, and GatewayReport records the outcome tagged
 * "http", "local" or "cdn". getServerList relies on mZoneInfo and mZoneId, which a zone fetch
 * stores, and it uses mCurrentPageIndex as an in-progress marker. Hosts, app id and channels come
 * from init, so it should run before any request.
 */
package com.teltatra.sdk.allin.plugin.gateway.presenters;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.plugin.gateway.Constant;
import com.teltatra.sdk.allin.plugin.gateway.GatewayConfig;
import com.teltatra.sdk.allin.plugin.gateway.GatewayReport;
import com.teltatra.sdk.allin.plugin.gateway.contracts.GatewayContract;
import com.teltatra.sdk.allin.plugin.gateway.listener.GatewayResultListener;
import com.teltatra.sdk.allin.plugin.gateway.listener.GetRoleListListener;
import com.teltatra.sdk.allin.plugin.gateway.listener.IDynamicParameterListener;
import com.teltatra.sdk.allin.plugin.gateway.listener.ServerListListener;
import com.teltatra.sdk.allin.plugin.gateway.listener.ZoneListener;
import com.teltatra.sdk.allin.plugin.gateway.models.GatewayModel;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayPresenter implements GatewayContract.Presenter {
    /**
     * Caller-supplied retryTime counters are compared against this; a counter starting at 0 passes
     * the check once, becomes 1, and a second timeout falls through to the cache step, so at most
     * two HTTP attempts are made.
     */
    private static final int MAX_TIMEOUT_RETRIES = 1;
    private static final String TAG = "GatewayPresenter";
    /**
     * Performs every HTTP, cache and CDN request; created once in the constructor and shared by
     * all calls.
     */
    private final GatewayModel mGatewayModel;
    // 若发起获取大区请求，则记录sdk游戏角色信息对应的大区信息
    private JSONObject mZoneInfo;

    /**
     * Copied from GatewayConfig in init. mHost serves the HTTP requests and mCdnHost the CDN
     * fallbacks; the two channel values are only passed to CDN calls.
     */
    private String mAppId, mAppVersion ,mHost, mCdnHost,mChannel,mPackageChannel;

    // 分页获取当前服务器列表分批发包 单页最大数
    private int mServerListPageSize = 100;

    // 分页获取当前服务器列表分批发包 !!同时表示当前是否正处于分批发包过程中 有值表示分批发包中未完成 null表示已完成或者未启动
    private AtomicInteger mCurrentPageIndex;

    // 缓存服务器列表之前的大区id
    private long mZoneId;
    /**
     * Supplies values by string key (page size, game id, token and host); may be null, and each
     * use checks for that.
     */
    private IDynamicParameterListener mParameterListener;

    public GatewayPresenter() {
        mGatewayModel = new GatewayModel();
    }


    /**
     * A null config is replaced by a default GatewayConfig so the getters below can still be
     * called; parameterListener is stored as given, null included.
     */
    public void init(final GatewayConfig config, IDynamicParameterListener parameterListener) {
        GatewayConfig realConfig = config;
        if (realConfig == null) {
            realConfig = new GatewayConfig();
        }
        mAppId = realConfig.getAppId();
        mChannel = realConfig.getChannel();
        mPackageChannel = realConfig.getPackageChannel();
        mAppVersion = realConfig.getAppVersion();
        mHost = realConfig.getHost();
        mCdnHost=realConfig.getCdnHost();
        mParameterListener = parameterListener;
    }

    @Override
    public void getGameZone(AtomicInteger retryTime, final ZoneListener listener) {
        Flog.d(TAG, "getGameZone retryTime=" + retryTime);
        mGatewayModel.getGameZoneInfo(mHost, mAppId, mAppVersion, new GatewayContract.ApiResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                Flog.d(TAG, "getGameZone data=" + data);
                mZoneInfo = data;
                mZoneId = data.optLong("zoneId");
                GatewayReport.reportGetGameZoneResult(1, "getGameZone success! ", "http");
                if (listener != null) {
                    listener.onSuccess(data);
                }
            }

            @Override
            public void onFailure(int code, String errMsg){
                Flog.d(TAG, "getGameZone failed [" + code + "] " + errMsg);
                mZoneInfo = null;
                // -9999: request timeout
                if (code == GatewayModel.HTTP_TIMEOUT_CODE && (retryTime.get() < MAX_TIMEOUT_RETRIES)) {
                    // The counter is raised before the recursive call, so the retried request sees
                    // 1 and will not retry again; e.g. start 0, timeout, counter 1, retry times
                    // out, 1 < 1 is false, cache step runs.
                    retryTime.incrementAndGet();
                    Flog.d(TAG, "获取大区接口重试，第" + retryTime + "次重试。最大次数：" + MAX_TIMEOUT_RETRIES);
                    getGameZone(retryTime, listener);
                    return;
                }
                // Non-timeout errors and exhausted retries go to the cache, carrying errMsg so the
                // final report shows every failed step.
                getGameZoneInfoByCache(errMsg, listener);
            }
        });
    }

    private void getGameZoneInfoByCache(final String preErrMsg, final ZoneListener listener) {
        // With no listener the chain ends here silently, leaving mZoneInfo null from the failed
        // HTTP step.
        if (listener == null) {
            return;
        }
        mGatewayModel.getGameZoneInfoByCache(new GatewayContract.ApiResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                Flog.d(TAG, "getGameZoneInfoByCache data=" + data);
                mZoneInfo = data;
                mZoneId = data.optLong("zoneId");
                GatewayReport.reportGetGameZoneResult(1,
                        preErrMsg + ", getGameZoneByCache success!", "local");
                listener.onSuccess(data);
            }

            @Override
            public void onFailure(int errCode, String errMsg){
                Flog.d(TAG, "getGameZoneByCache failed [" + errCode + "] " + errMsg);
                mZoneInfo = null;
                // Messages build up along the chain, e.g. "timeout, getGameZoneByCache fail: no
                // data", and the CDN step appends its own result to this.
                String cacheErrMsg=preErrMsg + ", getGameZoneByCache fail: " + errMsg;
                getGameZoneInfoByCdn(cacheErrMsg, listener);
            }
        });
    }

    @Override
    public void getServerList(AtomicInteger retryTime, final long zoneId, final ServerListListener listener) {
        // Guards run in order: zone info present, zoneId equal to the stored one, no paged fetch
        // already running. Each guard calls listener.onFail directly, so the listener must be
        // non-null here.
        Flog.d(TAG, "start getServerList retryTime = " + retryTime + ", zoneId=" + zoneId);
        GatewayReport.report("allin_sdk_gate_getserverlist_call", null);
        // 未初始化 无游戏角色数据
        if (mZoneInfo == null) {
            Flog.d(TAG, "getServerList  ZoneInfo is null");
            listener.onFail(
                    Constant.ZONE_INFO_NULL,
                    "ZoneInfo is null", new JSONObject());
            return;
        }
        // 入参大区错误
        if (mZoneId != zoneId) {
            Flog.d(TAG, "getServerList  parameter zoneId incorrect, please check value");
            listener.onFail(Constant.ZONE_ID_INCORRECT,
                    "parameter zoneId incorrect, please check value!", new JSONObject());
            return;
        }
        // 正在获取服务器列表
        if (null != mCurrentPageIndex) {
            Flog.d(TAG, "mCurrentPageIndex is not null is getServerList ing!");
            listener.onFail(Constant.SERVER_LIST_DUPLICATE_REQUEST,
                    "getServerList is working please wait！", new JSONObject());
            return;
        }
        if (mParameterListener != null) {
            // A value of 0 keeps the current page size (100 at first); a non-zero value is kept in
            // the field and also applies to later calls.
            int value = (int) mParameterListener.getParams("getServerListPageSize");
            if (value != 0) {
                mServerListPageSize = value;
            }
        }
        getGameServerListByServer(retryTime, listener);
    }

    private void getGameServerListByServer(AtomicInteger retryTime, final ServerListListener listener) {
        // Creating the index only when null means a timeout retry keeps the existing index object;
        // a non-null index is what makes getServerList reject overlapping requests.
        synchronized (this) {
            if (mCurrentPageIndex == null) {
                Flog.d(TAG, "init mServerListPageIndex = 1");
                mCurrentPageIndex = new AtomicInteger(1);
            }
        }
        // The same AtomicInteger object is handed to the model together with the page size.
        mGatewayModel.getGameServerList(mHost, mAppId, mAppVersion,
                mCurrentPageIndex, mServerListPageSize, new GatewayContract.ApiResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // The index is cleared before the listener runs, so a listener that calls
                        // getServerList again from onSuccess is not refused as a duplicate.
                        resetPageIndex();
                        GatewayReport.reportGetServerListResult(1, "getServerList success!", "http");
                        listener.onSuccess(data);
                    }

                    @Override
                    public void onFailure(int code, String errMsg){
                        // No reset before a retry, so the in-progress marker stays set across both
                        // attempts.
                        if (code == GatewayModel.HTTP_TIMEOUT_CODE &&
                                (retryTime.get() < MAX_TIMEOUT_RETRIES)) {
                            retryTime.incrementAndGet();
                            Flog.d(TAG, "获取大区接口重试，第" + retryTime + "次重试。最大次数：" + MAX_TIMEOUT_RETRIES);
                            getGameServerListByServer(retryTime, listener);
                            return;
                        }
                        // 20023: server under maintenance
                        if (code == Constant.SERVER_LIST_NO_DATA) {
                            // Maintenance ends the request without cache or CDN fallback, and the
                            // listener gets null as the third argument where other failure paths
                            // pass an empty JSONObject.
                            resetPageIndex();
                            GatewayReport.reportGetServerListResult(-1, "server under maintenance!", "http");
                            listener.onFail(code, errMsg,null);
                            return;
                        }
                        // Cleared before the cache step, so the fallbacks run while new
                        // getServerList calls are accepted; the cache lookup uses the zone id
                        // already validated against the request.
                        resetPageIndex();
                        getGameServerListByCache(mZoneId, errMsg, listener);
                    }
                });
    }

    /**
     * Ends the in-progress state; every terminal outcome of the HTTP server list request passes
     * through here.
     */
    private void resetPageIndex() {
        Flog.d(TAG, "resetPageIndex mServerListPageIndex=null");
        mCurrentPageIndex = null;
    }

    /**
     * Second step of the server list chain; a cache failure hands the accumulated message on to
     * the CDN step.
     */
    private void getGameServerListByCache(final long zoneId, final String preErrMsg, final ServerListListener listener) {
        if (listener == null) {
            return;
        }
        mGatewayModel.getGameServerListByCache(zoneId, new GatewayContract.ApiResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                Flog.d(TAG, "getGameServerListByCache data=" + data);
                GatewayReport.reportGetServerListResult(1, preErrMsg + ", getGameServerListByCache success!", "local");
                listener.onSuccess(data);
            }

            @Override
            public void onFailure(int code, String errMsg){
                Flog.d(TAG, "getGameServerListByCache failed [" + code + "] " + errMsg);
                String cacheErrMsg = preErrMsg + ", getGameServerListByCache fail: " + errMsg;
                getGameServerListByCdn(zoneId, cacheErrMsg, listener);
            }
        });
    }

    /**
     * Last step of the server list chain: success and failure are both reported under "cdn" and
     * passed to the listener, with an empty JSONObject on failure.
     */
    private void getGameServerListByCdn(final long zoneId, final String preErrMsg, final ServerListListener listener) {
        if (listener == null) {
            return;
        }
        mGatewayModel.getGameServerListByCdn(
                mCdnHost, mAppId, zoneId, mChannel, mPackageChannel, mAppVersion, new GatewayContract.ApiResponseCDNCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        Flog.d(TAG, "getGameServerListByCdn success");
                        GatewayReport.reportGetServerListResult(1,
                                preErrMsg + ", getGameServerListByCdn success!", "cdn");
                        listener.onSuccess(data);
                    }
                    @Override
                    public void onFailure(int code, String errMsg){
                        Flog.d(TAG, "getGameServerListByCdn failed [" + code + "] " + errMsg);
                        GatewayReport.reportGetServerListResult(-1,
                                preErrMsg + ", getGameServerListByCdn fail: " + errMsg, "cdn");
                        listener.onFail(code,errMsg,new JSONObject());
                    }
                });
    }

    /**
     * Last step of the zone chain: success stores zone info and zone id just like the HTTP and
     * cache steps; failure clears mZoneInfo, reports -1 and passes the CDN's own code and message
     * to the listener.
     */
    private void getGameZoneInfoByCdn(final String preErrMsg, ZoneListener listener) {
        if (listener == null) {
            return;
        }
        mGatewayModel.getGameZoneInfoByCdn(mCdnHost, mAppId, mChannel, mPackageChannel, mAppVersion, new GatewayContract.ApiResponseCDNCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                Flog.d(TAG, "getGameZoneInfoByCdn result=" + data.toString());
                mZoneInfo = data;
                mZoneId = data.optLong("zoneId");
                GatewayReport.reportGetGameZoneResult(1, preErrMsg + ", getGameZoneByCdn success!","cdn");
                listener.onSuccess(mZoneInfo);
            }

            @Override
            public void onFailure(int code, String errMsg){
                Flog.d(TAG, "getGameZoneInfoByCdn failed [" + code + "] " + errMsg);
                mZoneInfo = null;
                GatewayReport.reportGetGameZoneResult(-1,
                        preErrMsg + ", getGameZoneByCdn fail: " + errMsg, "cdn");
                listener.onFail(code, errMsg);
            }
        });
    }

    /**
     * Same retry-then-cache pattern as getGameZone but with no CDN step and no shared state
     * touched; the HTTP callbacks call the listener without a null check, so it must be non-null.
     */
    @Override
    public void getAllZoneList(AtomicInteger retryTime, GatewayResultListener listener) {
        mGatewayModel.getAllZoneList(mHost, mAppId, new GatewayContract.ApiResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                GatewayReport.reportGetAllZoneListResult(1, "getAllZoneList success!", "http");
                listener.onSuccess(data);
            }

            @Override
            public void onFailure(int code, String errMsg){
                if (code == GatewayModel.HTTP_TIMEOUT_CODE &&
                        (retryTime.get() < MAX_TIMEOUT_RETRIES)) {
                    retryTime.incrementAndGet();
                    // The recursive call starts before this log line runs, and the logged value is
                    // the incremented counter, not the maximum.
                    getAllZoneList(retryTime, listener);
                    Flog.d(TAG, "获取角色信息列表，重试 最大重试次数："+retryTime);
                    return;
                }
                // Only this entry point prefixes the HTTP error before handing it to the cache
                // step; the others pass errMsg as is.
                String cacheErrMsg="getAllZoneList fail:" + errMsg;
                getAllZoneListByCache(cacheErrMsg, listener);
            }
        });
    }

    private void getAllZoneListByCache(String preErrMsg, GatewayResultListener listener) {
        if (listener == null) {
            return;
        }
        mGatewayModel.getAllZoneListByCache(new GatewayContract.ApiResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                GatewayReport.reportGetAllZoneListResult(1,
                        preErrMsg + ", getAllZoneListByCache success!","local");
                listener.onSuccess(data);
            }

            @Override
            public void onFailure(int code, String errMsg){
                GatewayReport.reportGetAllZoneListResult(-1, preErrMsg + ", getAllZoneListByCache fail: " +errMsg, "local");
                listener.onFail(code,errMsg);
            }
        });
    }

    @Override
    public void getAllServerList(AtomicInteger retryTime, long zoneId, GatewayResultListener listener) {
        mGatewayModel.getAllServerList(mHost, mAppId, zoneId, new GatewayContract.ApiResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                GatewayReport.reportGetAllServerListResult(1,"getAllServerList success!", "http");
                listener.onSuccess(data);
            }

            @Override
            public void onFailure(int code, String errMsg){
                if (code == GatewayModel.HTTP_TIMEOUT_CODE &&
                        (retryTime.get() < MAX_TIMEOUT_RETRIES)) {
                    retryTime.incrementAndGet();
                    getAllServerList(retryTime, zoneId, listener);
                    Flog.d(TAG, "获取角色信息列表，重试 最大重试次数："+retryTime);
                    return;
                }
                getAllServerListByCache(zoneId, errMsg, listener);
            }
        });
    }

    /**
     * Unlike the other cache helpers there is no null check on the listener here.
     */
    private void getAllServerListByCache(long zoneId, String preErrMsg, GatewayResultListener listener) {
        mGatewayModel.getAllServerListByCache(zoneId, new GatewayContract.ApiResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                GatewayReport.reportGetAllServerListResult(1,
                        preErrMsg + ", getAllServerListByCache success!","local");
                listener.onSuccess(data);
            }

            @Override
            public void onFailure(int code, String errMsg){
                GatewayReport.reportGetAllServerListResult(-1,
                        preErrMsg + ", getAllServerListByCache fail: " +errMsg, "local");
                listener.onFail(code,errMsg);
            }
        });
    }

    /**
     * Same HTTP-retry-then-cache flow as getAllZoneList, reported through the entire-zone-list
     * report.
     */
    @Override
    public void getEntireZoneList(AtomicInteger retryTime, GatewayResultListener listener) {
        mGatewayModel.getEntireZoneList(mHost, mAppId, new GatewayContract.ApiResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                GatewayReport.reportGetEntireZoneListResult(1, "getEntireZoneList success!", "http");
                listener.onSuccess(data);
            }

            @Override
            public void onFailure(int code, String errMsg){
                if (code == GatewayModel.HTTP_TIMEOUT_CODE && (retryTime.get() < MAX_TIMEOUT_RETRIES)) {
                    retryTime.incrementAndGet();
                    getEntireZoneList(retryTime, listener);
                    Flog.d(TAG, "获取角色信息列表，重试 最大重试次数："+retryTime);
                    return;
                }
                getEntireZoneListByCache(errMsg, listener);
            }
        });
    }

    private void getEntireZoneListByCache(String preErrMsg, GatewayResultListener listener) {
        if (listener == null) {
            return;
        }
        mGatewayModel.getEntireZoneListByCache(new GatewayContract.ApiResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                GatewayReport.reportGetEntireZoneListResult(1,
                        preErrMsg + ", getEntireZoneListByCache success!","local");
                listener.onSuccess(data);
            }

            @Override
            public void onFailure(int code, String errMsg){
                GatewayReport.reportGetEntireZoneListResult(-1, preErrMsg + ", " +errMsg, "local");
                // The listener always receives this fixed message; the cache's own errMsg only
                // reaches the report above.
                listener.onFail(code,"getEntireZoneListByCache parse data error");
            }
        });
    }

    /**
     * Returns "" when no parameter listener is set, otherwise whatever the listener returns for
     * the key, cast to String; getGameToken and getGameHost below work the same way with their own
     * keys.
     */
    private String getGameId(){
        String game_id = "";
        if (mParameterListener != null) {
            game_id = (String) mParameterListener.getParams("getGameId");
        }
        return game_id;
    }

    private String getGameToken(){
        String game_token= "";
        if (mParameterListener != null) {
            game_token = (String) mParameterListener.getParams("getGameToken");
        }
        return game_token;
    }

    private String getGameHost(){
        String game_host= "";
        if (mParameterListener != null) {
            game_host = (String) mParameterListener.getParams("getGameHost");
        }
        return game_host;
    }


    @Override
    public void getRoleList(AtomicInteger retryTime,final GetRoleListListener listener) {

        String gameHost = getGameHost();
        String gameId=getGameId();
        String gameToken=getGameToken();
        mGatewayModel.getRoleList(gameHost, mAppId, gameId,gameToken, new GatewayContract.ApiResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                if (listener != null) {
                    listener.onResult(data);
                } else {
                    Flog.e(TAG, "listener is null");
                }
                Flog.d(TAG, "getServerAndRoleList completed");
            }

            @Override
            public void onFailure(int code, String errMsg){
                // Same single timeout retry as the other requests, sharing the caller's counter.
                if (code == GatewayModel.HTTP_TIMEOUT_CODE && (retryTime.get() < MAX_TIMEOUT_RETRIES)) {
                    retryTime.incrementAndGet();
                    getRoleList(retryTime, listener);
                    Flog.d(TAG, "获取角色信息列表，重试 最大重试次数："+retryTime);
                    return;
                }
                if (listener != null) {
                    // Builds the failure payload: the role-list error code under "result", the
                    // HTTP error under "error_msg" and an empty "data" array.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("result", Constant.REQUEST_ROLE_LIST_ERROR);
                        jsonObject.put("error_msg",errMsg);
                        jsonObject.put("data", new JSONArray());
                    } catch (JSONException e) {
                        // If a put fails, the exception is only logged and the partly filled
                        // object is still delivered below.
                        Flog.d(TAG,"getRoleList put fail json exception e:" + e.getMessage());
                    }
                    listener.onResult(jsonObject);
                } else {
                    Flog.e(TAG, "listener is null");
                }
            }
        });
    }
}

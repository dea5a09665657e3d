/*
 * One process-wide entry point for gateway requests: each public method logs under the "Gateway"
 * tag and forwards to the single GatewayPresenter that the constructor creates. init hands the
 * config and dynamic-parameter listener to that presenter. Every request method (zone, server
 * list, all-zone, all-server, entire-zone and role list) creates its own AtomicInteger starting at
 * 0 and passes it with the listener. Results come back only through those listeners, because every
 * method returns void.
 */
package com.teltatra.sdk.allin.plugin.gateway;

import android.content.Context;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.plugin.gateway.listener.GatewayResultListener;
import com.teltatra.sdk.allin.plugin.gateway.listener.GetRoleListListener;
import com.teltatra.sdk.allin.plugin.gateway.listener.IDynamicParameterListener;
import com.teltatra.sdk.allin.plugin.gateway.listener.ServerListListener;
import com.teltatra.sdk.allin.plugin.gateway.listener.ZoneListener;
import com.teltatra.sdk.allin.plugin.gateway.presenters.GatewayPresenter;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class GatewayManager {
    private static final String TAG = "Gateway";
    
    /**
     * Created once in the private constructor and shared by every call on the singleton, so the
     * state set by init is seen by all later requests.
     */
    private GatewayPresenter mGatewayPresenter;
    
    /**
     * Reading INS triggers the holder class's initialisation, so the first call builds the
     * instance lazily and the JVM's class-initialisation rules keep it to one instance without
     * explicit locking.
     */
    public static GatewayManager getIns() {
        return GatewayManagerHolder.INS;
    }

    private GatewayManager() {
        mGatewayPresenter = new GatewayPresenter();
    }

    public void init(Context context, GatewayConfig config, IDynamicParameterListener parameterListener) {
        Flog.d(TAG, "init");
        mGatewayPresenter.init(config, parameterListener);
    }

    public void getGameZone(ZoneListener zoneListener) {
        Flog.d(TAG, "getGameZone");
        // A new counter per call means each request's count starts at zero, so two calls, even
        // concurrent ones, never share a count.
        AtomicInteger requestCount = new AtomicInteger(0);
        mGatewayPresenter.getGameZone(requestCount, zoneListener);
    }
    
    public void getServerList(long zoneId, ServerListListener serverListListener) {
        Flog.d(TAG, "getServerList");
        AtomicInteger requestCount = new AtomicInteger(0);
        mGatewayPresenter.getServerList(requestCount, zoneId, serverListListener);
    }

    public void getAllZoneList(GatewayResultListener zoneListener) {
        Flog.d(TAG, "getAllZoneList");
        AtomicInteger requestCount = new AtomicInteger(0);
        mGatewayPresenter.getAllZoneList(requestCount, zoneListener);
    }

    public void getAllServerList(long zoneId, GatewayResultListener serverListListener) {
        Flog.d(TAG, "getAllServerList");
        AtomicInteger requestCount = new AtomicInteger(0);
        mGatewayPresenter.getAllServerList(requestCount, zoneId, serverListListener);
    }

    public void getEntireZoneList(GatewayResultListener entireListener) {
        Flog.d(TAG, "getEntireZoneList");
        AtomicInteger requestCount = new AtomicInteger(0);
        mGatewayPresenter.getEntireZoneList(requestCount, entireListener);
    }

    public void getRoleList(Map<String, Object> params, final GetRoleListListener getRoleListListener) {
        Flog.d(TAG, "getHistoryServerAndRoleList");
        AtomicInteger requestCount = new AtomicInteger(0);
        mGatewayPresenter.getRoleList(requestCount, getRoleListListener);
    }

    /**
     * Nested holder class: INS is created only when getIns first touches this class, not when
     * GatewayManager itself loads.
     */
    private static class GatewayManagerHolder {
        private static final GatewayManager INS = new GatewayManager();
    }
}

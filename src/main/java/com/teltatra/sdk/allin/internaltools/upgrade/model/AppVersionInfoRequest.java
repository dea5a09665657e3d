package com.teltatra.sdk.allin.internaltools.upgrade.model;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiCall;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.GET;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.Query;

/** The app's latest version as the backend holds it for the app id (host: AllinHostConstant.getHostApp()). */
public interface AppVersionInfoRequest {

    @GET("/version")
    KwaiCall<HttpVersionInfo> requestAppVersion(String hostApp, @Query("app_id") String appId);
}

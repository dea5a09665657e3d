/*
 * Declares the POST that sends a JSON array of tracker records to the collector host, with the app
 * id as a query parameter, and maps the reply to ResponseBean.
 */
package com.teltatra.sdk.allin.plugin.hive.network;

import com.teltatra.sdk.allin.base.allinbase.net.KwaiCall;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.Body;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.POST;
import com.teltatra.sdk.allin.base.allinbase.net.annotations.Query;
import com.teltatra.sdk.allin.plugin.hive.bean.ResponseBean;

import org.json.JSONArray;

/** Uploads a batch of tracker records (TrackerBean JSON) to the hive collector. */
public interface HiveUploadRequestV2 {

    @POST("/rest/hive/v2/upload")
    KwaiCall<ResponseBean> uploadTrackerData(String host, @Query("app_id") String appId, @Body JSONArray trackers);
}

/*
 * Plugs a Hive analytics tracker into the SDK's tracking template as one shared instance. When the
 * app is created, it sends a single "allin_sdk_randomid" record straight to the Hive host on a
 * background thread, retrying failed uploads a few times. On init it builds a HiveConfig from app,
 * device and network data, and starts HiveTracker with the game activity. It then subscribes to
 * the event bus so that purchase results become "allin_sdk_dspsdk_purchase" reports. Events
 * tracked through the template are forwarded to HiveTracker by doTrack.
 */
package com.teltatra.sdk.allin.bi.hive;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.base.allinbase.report.Reporter;
import com.teltatra.sdk.allin.base.allinbase.report.SessionManager;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.core.AllinSDKInternal;
import com.teltatra.sdk.allin.core.allin.AllinHostConstant;
import com.teltatra.sdk.allin.core.allin.AllinSystemUtils;
import com.teltatra.sdk.allin.core.base.ActivityStackManager;
import com.teltatra.sdk.allin.core.data.AllinDataManager;
import com.teltatra.sdk.allin.core.eventbus.KwaiEventBus;
import com.teltatra.sdk.allin.core.wrapper.track.TraceIdManager;
import com.teltatra.sdk.allin.core.wrapper.track.TrackingTemplate;
import com.teltatra.sdk.allin.plugin.hive.HiveTracker;
import com.teltatra.sdk.allin.plugin.hive.bean.CommonPackageBean;
import com.teltatra.sdk.allin.plugin.hive.bean.EventPackageBean;
import com.teltatra.sdk.allin.plugin.hive.bean.ResponseBean;
import com.teltatra.sdk.allin.plugin.hive.bean.TrackerBean;
import com.teltatra.sdk.allin.plugin.hive.internal.HiveConfig;
import com.teltatra.sdk.allin.plugin.hive.network.HiveUploadRequestV2;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BIHive extends TrackingTemplate {

  /**
   * These three values go unchanged into HiveConfig as the report interval, the report count and
   * the maximum cache count; their units are set by HiveTracker.
   */
  public static final int LOG_REPORT_INTERVAL = 30;
  public static final int LOG_REPORT_COUNT = 30;
  public static final int LOG_MAX_CACHE_COUNT = 30;

  /**
   * The JVM initializes this holder class, and so creates the instance, only on the first
   * getInstance call, and class initialization runs once, which yields a single BIHive without
   * explicit locking.
   */
  private static class InstanceImpl {

    private static final BIHive mInstance = new BIHive();
  }

  public static BIHive getInstance() {
    return BIHive.InstanceImpl.mInstance;
  }

  @Override
  public void attachBaseContext(Application app, Context context, String configJson) {
    // Only logs the config string; it is neither parsed nor stored.
    Flog.d(getTag(), "attachBaseContext: config:" + configJson);
  }

  @Override
  public void onAppCreate(Context context) {
    super.onAppCreate(context);
    // Building the JSON and making the network call are handed to ThreadUtil rather than run on
    // the caller's thread.
    ThreadUtil.execute(() -> reportRandomId());
  }

  private void reportRandomId() {
    String appId = AllinDataManager.getInstance().getAppId();
    String host = AllinHostConstant.getINS().getHostHive();
    // Without a Hive host nothing is built or sent, because this check runs before any bean is
    // assembled.
    if(TextUtils.isEmpty(host)) {
      Flog.e(getTag(), "host cannot be empty, stop upload hive data");
    } else {
      // sdk plugin info
      HashMap<String, Object> sdkPluginInfo = new HashMap<>();
      // The record's element params carry this plugin's name and version, "bi-hive" and "3.5.0".
      sdkPluginInfo.put("allin_plugin_name", this.getTrackingName());
      sdkPluginInfo.put("allin_plugin_version", this.getTrackingVersion());
      JSONArray uploadArray = new JSONArray();
      TrackerBean trackerBean = new TrackerBean();
      CommonPackageBean commonPackageBean = new CommonPackageBean();
      commonPackageBean.setAppId(appId);
      commonPackageBean.setRandomId(AllinSystemUtils.getRandomId());
      commonPackageBean.setChannel(AllinDataManager.getInstance().getChannel());
      commonPackageBean.setPackageChannel(AllinDataManager.getInstance().getPublishAppMarket());
      commonPackageBean.setAllinSdkVersion(AllinSDKInternal.getInstance().getPluginVersion());
      // event package
      EventPackageBean eventPackageBean = new EventPackageBean();
      eventPackageBean.setAction("allin_sdk_randomid");
      eventPackageBean.setClientTimestamp(System.currentTimeMillis());
      eventPackageBean.setElementParams(sdkPluginInfo);
      trackerBean.setCommonPackage(commonPackageBean);
      // This standalone record uses an increment id of 0 rather than any running counter.
      trackerBean.setClientIncrementId(0L);
      trackerBean.setEventPackage(eventPackageBean);
      trackerBean.setTimeZone(TimeZone.getDefault().getDisplayName());
      try {
        // The bean is round-tripped through its string form into a new JSONObject; if that parse
        // throws, the array stays empty and the upload below is still attempted with no records.
        uploadArray.put(new JSONObject(trackerBean.toJSON().toString()));
      } catch (JSONException e) {
        Flog.e(getTag(), "json data exception, stop upload hive data");
      }
      Flog.d(getTag(), "uploadArray: config:" + uploadArray);
      retryUpload(host, appId, uploadArray, 0);
    }
  }

  /**
   * Each failure calls this method again from onFailure with the count raised by one. Counts 0, 1,
   * 2 and 3 each send a request, and the call with 4 returns at once. A response of any status
   * ends the chain, because only onFailure recurses.
   */
  private void retryUpload(String host, String appId, JSONArray uploadArray, int reportCount) {
    // give up after four attempts
    if(reportCount == 4) return;
    KwaiHttp.ins().create(HiveUploadRequestV2.class)
            .uploadTrackerData(host, appId, uploadArray)
            .subscribe(new KwaiHttp.KwaiHttpSubscriber<ResponseBean>() {
              @Override
              public void onResponse(ResponseBean responseBean) {
                Flog.d(BIHive.this.getTag(), String.format("日志上传结果 result：%s", responseBean.getStatus()));
              }

              @Override
              public void onFailure(KwaiNetException e) {
                Flog.d(BIHive.this.getTag(), String.format("日志上传结果 onFailure：%s", e.getMessage()));
                BIHive.this.retryUpload(host, appId, uploadArray, reportCount + 1);
              }
            });
  }

  @Override
  public void init() {
    super.init();
    Flog.d(getTag(), "init");
    // The listener is registered only after HiveTracker.init has returned, so it cannot receive a
    // purchase event before the tracker is set up.
    Activity activity = ActivityStackManager.getInstance().getGameActivity();
    HiveConfig config = generateHiveConfig();
    HiveTracker.getInstance().init(activity, config);
    registerEvents();
  }

  private void registerEvents() {
    KwaiEventBus.register(kwaiEvent -> {
        // Events with no tag, or with null or empty data, are dropped before the switch, which
        // also keeps the switch from being given a null string and throwing.
        if(kwaiEvent.tag() == null)return;
        HashMap<String, Object> data = kwaiEvent.data();
        if(data == null || data.isEmpty()) return;
        // Only "purchase_event" is handled; every other tag passes through the switch with no
        // effect.
        switch (kwaiEvent.tag()) {
          case "purchase_event":
            // 接收支付结果数据 pay_result
            onReceivePayResult(data);
        }
    });
  }

  private void onReceivePayResult(Map<String, Object> data) {
    JSONObject orderInfo = new JSONObject();
    try {
      // A missing "pay_result" key yields null, and the check below turns that into an early
      // return. A value of another type throws ClassCastException here instead, leaving orderInfo
      // as the empty object created above. A purchase is then still reported, with price "0" and
      // empty currency and item fields.
      orderInfo = (JSONObject) data.get("pay_result");
    } catch (Exception e) {
      e.printStackTrace();
    }
    if(orderInfo == null)return;
    // The price stays a string and is reused for both "value" and "purchase_price"; an order
    // without "price" reports "0" in both.
    String price = orderInfo.optString("price", "0");
    Map<String, Object> purchaseParams = new HashMap<>();
    purchaseParams.put("currency", orderInfo.optString("currencyType"));
    purchaseParams.put("value", price);
    purchaseParams.put("purchase_price", price);
    purchaseParams.put("item_id", orderInfo.optString("productId", ""));
    purchaseParams.put("item_name", orderInfo.optString("productName", ""));
    // The transaction id comes from TraceIdManager's current pay trace id, not from the order
    // data.
    purchaseParams.put("transaction_id", TraceIdManager.getInstance().getPayTraceId());
    reportInternal("allin_sdk_dspsdk_purchase", purchaseParams);
  }

  private void reportInternal(String eventId, Map<String, Object> params) {
    // Sends the event through the shared Reporter, tagged with this tracker's name, its version
    // and the "hive" identifier, instead of calling HiveTracker directly.
    Reporter.reportBySDKId(
            getTrackingName(),
            getTrackingVersion(),
            "hive",
            eventId,
            params);
  }

  private HiveConfig generateHiveConfig(){
    HiveConfig config = new HiveConfig();
    // Most fields are read once here, at init; only the values served by the dynamic parameter
    // listener are looked up again each time HiveTracker asks. The version name is the first
    // element of the package version array.
    config.setHost(AllinHostConstant.getINS().getHostHive())
            .setAppId(AllinDataManager.getInstance().getAppId())
            .setChannel(AllinDataManager.getInstance().getChannel())
            .setVersionName(AllinSystemUtils.getPackageVersion()[0])
            .setVersionCode(AllinSystemUtils.getVersionCode())
            .setPackageName(AllinSystemUtils.getPackageName())
            .setOsVersion(AllinSystemUtils.getSystemVersion())
            .setDeviceBrand(Build.BRAND)
            .setDeviceModel(AllinSystemUtils.getDeviceModel())
            .setSdkVersion(AllinSDKInternal.getInstance().getPluginVersion())
            .setDistributionChannels(AllinDataManager.getInstance().getPublishAppMarket())
            .setNetworkType(AllinSystemUtils.getNetWorkType())
            .setNetworkIsp(AllinSystemUtils.getNetWorkIsp())
            .setPublishAppMarket(AllinDataManager.getInstance().getPublishAppMarket())
            .setOverseaEnv(AllinDataManager.getInstance().isOverseaEnv())
            .setReportInterval(LOG_REPORT_INTERVAL)
            .setReportCount(LOG_REPORT_COUNT)
            .setMaxCacheCount(LOG_MAX_CACHE_COUNT)
            .setDynamicParamListener((String key) -> {
              // Resolves a key name to a value read at call time, so the server id, user id and
              // session id reflect the current game and session rather than their state at init;
              // an unknown key returns null.
              String field = null;
              switch (key) {
                case "getServerId":
                  field = AllinDataManager.getInstance().getGameData().serverId;
                  break;
                case "getGameId":
                  field = AllinDataManager.getInstance().getUserData().getSdkUserId();
                  break;
                case "getSessionId":
                    field = SessionManager.getInstance().getSessionId();
                    break;
                case "getDeviceId":
                  field = AllinSystemUtils.getDeviceID();
                  break;
                case "getDeviceUA":
                  field = AllinSystemUtils.getUserAgent();
                  break;
                case "getGlobalId":
                  field = AllinSystemUtils.getOaid();
                  break;
                case "getAcceptLanguage":
                  field = AllinSystemUtils.getAcceptLanguage(true);
                  break;
                default: break;
              }
              return field;
            });
    return config;
  }

  @Override
  protected void doTrack(String name, Map<String, Object> params) {
    // Events tracked through the template are handed to the HiveTracker that init set up.
    HiveTracker.getInstance().track(name, params);
  }

  @Override
  public String getTrackingName() {
    // The same name is used as the plugin name in the random-id record and in every Reporter call.
    return "bi-hive";
  }

  @Override
  public String getTrackingVersion() {
    return "3.5.0";
  }
}

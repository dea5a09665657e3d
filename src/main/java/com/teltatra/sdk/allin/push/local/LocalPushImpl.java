/*
 * Checks a loosely typed config map, schedules local notifications through NotificationHelper,
 * cancels them by id, and reports each call to Reporter. scheduleLocalNotification checks fields
 * in a fixed order and stops at the first failure, sending that failure's code through callback.
 * When all checks pass it schedules a timer-based or calendar-based notification and returns the
 * id in a JSON object. cancelLocalNotification converts the ids with Gson and answers through the
 * wrapper callback directly. reportArrive and reportClick send delivery and tap events, and one
 * lazily created instance serves all callers.
 */
package com.teltatra.sdk.allin.push.local;

import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.report.Reporter;
import com.teltatra.sdk.allin.base.allinbase.sourcelib.gson.Gson;
import com.teltatra.sdk.allin.core.allin.AllinBaseManager;
import com.teltatra.sdk.allin.core.base.ActivityStackManager;
import com.teltatra.sdk.allin.core.wrapper.BaseWrapperManager;
import com.teltatra.sdk.allin.push.common.NotificationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LocalPushImpl {

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * makes creation happen once even with concurrent callers.
     */
    private static class InstanceImpl {
        static final LocalPushImpl mInstance = new LocalPushImpl();
    }

    private LocalPushImpl() {

    }

    public static LocalPushImpl getInstance() {
        return InstanceImpl.mInstance;
    }

    //注册本地推送
    public void scheduleLocalNotification(Map<String, Object> config) {
        // A null or empty config fails with 20809 before any other check, including the
        // notification-permission check.
        if((null == config) || (config.size() == 0)) {
            callback(20809);
            return ;
        }

        // The permission check comes before field checks, so a bad config on a device with
        // notifications turned off still reports 20800.
        if (!NotificationUtil.areNotificationsEnabled(AllinBaseManager.getInstance().getContext())) {
            callback(20800);
            return;
        }

        //id
        if(!(config.get("id") instanceof Integer)) {
            callback(20801);
            return ;
        }
        // Only a boxed Integer passes the check above; a Long, or a Double such as 5.0, fails with
        // 20801 and is not converted.
        int id = (int)config.get("id");

        if(!(config.get("title") instanceof String)) {
            callback(20802);
            return ;
        }
        String title = (String)config.get("title");
        // A title that is a String but empty gets the same 20802 as a missing or wrongly typed
        // one; body follows the same rule with 20803.
        if(TextUtils.isEmpty(title)) {
            callback(20802);
            return ;
        }

        if(!(config.get("body") instanceof String)) {
            callback(20803);
            return ;
        }
        String body = (String)config.get("body");
        if(TextUtils.isEmpty(body)) {
            callback(20803);
            return ;
        }

        // payload
        String payload = "";
        // Payload is optional and defaults to "". When the key is present, even with a null value,
        // the value must be a String that parses as a JSON object, or the call fails with 20808.
        if (config.containsKey("payload")) {
            Object payloadObj = config.get("payload");
            if(!isPayLoadValid(payloadObj)) {
                callback(20808);
                return;
            }

            payload = (String) payloadObj;
        }

        //push mode: 0 计时器, 1 日历
        int pushMode = 0;
        if (config.containsKey("pushMode")) {
            if (!(config.get("pushMode") instanceof Integer)) {
                callback(20807);
                return;
            }
            Integer modeValue = (Integer) config.get("pushMode");
            // Only 0 (timer) or 1 (calendar) is accepted; any other Integer, or a value that is
            // not an Integer, fails with 20807.
            if ((0 != modeValue && 1 != modeValue)) {
                callback(20807);
                return;
            }
            pushMode = modeValue.intValue();
        }

        boolean isRepeat = false;
        if (config.containsKey("isRepeat")) {
            // A value that is not a Boolean, such as the string "true", is ignored without error
            // and the notification fires once.
            if (config.get("isRepeat") instanceof Boolean) {
                isRepeat = (boolean) config.get("isRepeat");
            }
        }

        if (pushMode == 0) {
            int delayInSeconds;
            // 计时器
            if (config.containsKey("delayInSeconds")) {
                // The delay must be a non-negative Integer, and zero is allowed; a missing key, a
                // negative value or another type all fail with 20804.
                if ((config.get("delayInSeconds") instanceof Integer) && (((Integer)config.get("delayInSeconds")).intValue() >= 0) ) {
                    delayInSeconds = (int) config.get("delayInSeconds");
                } else {
                    callback(20804);
                    return;
                }
            } else {
                callback(20804);
                return;
            }

            // Repeating timers need at least 60 seconds, so a delay of 30 with isRepeat set fails
            // with 20805, while 30 without repeat is accepted.
            if (isRepeat && delayInSeconds < 60) {
                callback(20805);
                return;
            }

            // Multiplying by a long keeps large delays from overflowing int: 3,000,000 seconds
            // gives 3,000,000,000 ms, which is more than int can hold.
            long delayInMils = delayInSeconds * 1000L;
            // The first fire time is now plus the delay, and the same delay becomes the repeat
            // interval. For example, 120 seconds with repeat fires after 120000 ms and then every
            // 120000 ms; an interval of 0 means no repeat.
            NotificationHelper.addNotification(id, title, body, payload, System.currentTimeMillis() + delayInMils, isRepeat ? delayInMils : 0L);

            Map<String, Object> params = new HashMap<>();
            params.put("push_task_id", id);
            params.put("push_mode", pushMode);
            params.put("is_repeat", isRepeat);
            params.put("delay_in_seconds", delayInSeconds);
            params.put("payload", payload);
            params.put("timestamp", System.currentTimeMillis());

            Reporter.reportBySDKId(getPluginName(), getPluginVersion(),
                    "hive", "allin_sdk_local_push_call", params);

            try {
                JSONObject response = new JSONObject();
                response.put("id", id);
                callback(1, "", response);
            } catch (Exception e) {
                e.printStackTrace();
                callback(20809, e.getMessage(), null);
            }

            return;
        }

        //日历
        if (!config.containsKey("dateComponents")) {
            callback(20806);
            return ;
        }

        Object dateComponentObj = config.get("dateComponents");
        DateComponent dateComponent;
        try {
            // Converting the value to JSON and back with Gson lets a plain Map from the caller
            // become a DateComponent; a shape that does not convert throws and ends in the 20806
            // catch below.
            dateComponent = new Gson().fromJson(new Gson().toJson(dateComponentObj), DateComponent.class);
            if (!dateComponent.paramsValid()) {
                callback(20806);
                return;
            }

            // With repeat off, the interval is 0 and only the first time computed by DateComponent
            // is used.
            NotificationHelper.addNotification(id, title, body, payload, dateComponent.getFirstTime(), isRepeat ? dateComponent.getInterval() : 0L);

            Map<String, Object> params = new HashMap<>();
            params.put("push_task_id", id);
            params.put("push_mode", pushMode);
            params.put("is_repeat", isRepeat);
            params.put("date_components", dateComponent);
            params.put("payload", payload);
            params.put("timestamp", System.currentTimeMillis());

            Reporter.reportBySDKId(getPluginName(), getPluginVersion(),
                    "hive", "allin_sdk_local_push_call", params);
        } catch (Exception e) {
            // Any exception while converting, checking, scheduling or reporting gives 20806. In
            // that case no success callback is sent, because of the return.
            callback(20806);
            return;
        }

        try {
            JSONObject response = new JSONObject();
            response.put("id", id);
            callback(1, "", response);
        } catch (Exception e) {
            e.printStackTrace();
            callback(20809, e.getMessage(), null);
        }
    }

    //注销推送
    public void cancelLocalNotification(Map<String, Object> config) {
        Object ids = config.get("ids");
        int [] idArray = null;
        try {
            // A list such as [3, 7] becomes an int array. If "ids" is missing, the ids.toString
            // call below throws, and the catch answers 20810 without cancelling anything.
            idArray = new Gson().fromJson(new Gson().toJson(ids), int[].class);
            Map<String, Object> params = new HashMap<>();
            params.put("push_task_ids", ids.toString());
            params.put("timestamp", System.currentTimeMillis());
            Reporter.reportBySDKId(getPluginName(), getPluginVersion(),
                    "hive", "allin_sdk_local_push_cancel_call", params);
            NotificationHelper.cancel(idArray);
            BaseWrapperManager.getInstance().wrapperCallback("push", "cancelLocalNotification", 1, "", null);
        } catch (Exception e) {
            BaseWrapperManager.getInstance().wrapperCallback("push", "cancelLocalNotification",20810,"params error", null);
        }

        if (ids instanceof ArrayList) {
            boolean arrayParamValid = true;
            ArrayList<Object> idList = (ArrayList<Object>)ids;
            for (Object d : idList) {
                if (!(d instanceof Integer)) {
                    arrayParamValid = false;
                    break;
                }
            }
        }
    }

    public void reportArrive(int pushId) {
        Map<String, Object> params = new HashMap<>();
        params.put("push_task_id", pushId);
        // Also records whether the app was in the foreground when the notification arrived.
        params.put("is_foreground", ActivityStackManager.getInstance().isForeground());
        params.put("arrive_timestamp", System.currentTimeMillis());

        Reporter.reportBySDKId(getPluginName(), getPluginVersion(),
                "hive", "allin_sdk_local_push_arrive", params);
    }

    public void reportClick(int pushId) {
        Map<String, Object> params = new HashMap<>();
        params.put("push_task_id", pushId);
        params.put("click_timestamp", System.currentTimeMillis());

        Reporter.reportBySDKId(getPluginName(), getPluginVersion(),
                "hive", "allin_sdk_local_push_click", params);
    }

    /**
     * Every result sent through these helpers is labelled as a scheduleLocalNotification result;
     * cancelLocalNotification calls the wrapper itself so it can use its own method name.
     */
    public void callback(int code) {
        callback(code, "", null);
    }

    public void callback(int code, String msg, JSONObject data) {
        BaseWrapperManager.getInstance().wrapperCallback("push", "scheduleLocalNotification",code, msg, data);
    }

    private boolean isPayLoadValid(Object payload) {
        if (!(payload instanceof String)) return false;

        try {
            // The JSONObject constructor accepts only an object: "{\"a\":1}" passes, while "[1]"
            // or plain text throws and gives false.
            new JSONObject((String) payload);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String getPluginName(){
        return "push-local";
    }

    public String getPluginVersion(){
        return "3.5.0";
    }
}

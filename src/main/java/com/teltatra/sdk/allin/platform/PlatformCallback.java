package com.teltatra.sdk.allin.platform;

import com.teltatra.sdk.allin.core.eventbus.KwaiEventBus;
import com.teltatra.sdk.allin.core.wrapper.BaseWrapperManager;
import com.teltatra.sdk.allin.platform.allin.pay.AllinPayResult;
import com.teltatra.sdk.allin.platform.allin.pay.PayModel;
import com.teltatra.sdk.allin.platform.bean.GameLoginBean;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Hands a channel platform's results to the game under module "platform", each under the function it answers
 * (init, login, logout, pay, exit); code 1 is success.
 */
public class PlatformCallback {
    private static final String MODULE = "platform";
    private static final int CODE_SUCCESS = 1;

    private static class Holder {
        private static final PlatformCallback INSTANCE = new PlatformCallback();
    }

    public static PlatformCallback getInstance() {
        return Holder.INSTANCE;
    }

    public void initCallback(int code, String msg) {
        callback("init", code, msg, null);
    }

    public void loginCallback(int code, String msg, GameLoginBean bean) {
        callback("login", code, msg, bean == null ? null : bean.toJson());
    }

    public void logoutCallback(int code, String msg) {
        callback("logout", code, msg, null);
    }

    /** A successful payment also goes to the trackers as "purchase_event" with the game's pay params as "pay_result". */
    public void payCallback(int code, String msg, AllinPayResult payResult, PayModel payModel) {
        if (code == CODE_SUCCESS) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("pay_result", payModel.toJson());
            KwaiEventBus.post("purchase_event", data);
        }
        callback("pay", code, msg, payResult == null ? null : payResult.toJson());
    }

    public void exitCallback(int code, String msg) {
        callback("exit", code, msg, null);
    }

    private void callback(String func, int code, String msg, JSONObject data) {
        BaseWrapperManager.getInstance().wrapperCallback(MODULE, func, code, msg, data);
    }
}

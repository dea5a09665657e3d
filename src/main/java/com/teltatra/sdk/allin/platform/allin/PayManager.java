/*
 * Talks to the pay host through PlatformRequest and reduces each answer to an ICallback.
 * createOrder posts the game's pay params together with the app id, channel and SDK user id, and
 * passes back the answer's data field as text. checkOrderCallback asks for an order's state and
 * reports only success or the error. Both requests go through answer, which turns a {code, msg,
 * data} reply into onSuccess for code 0 and onError otherwise, and turns a network failure into
 * onError with the failure's code.
 */
package com.teltatra.sdk.allin.platform.allin;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.core.allin.AllinHostConstant;
import com.teltatra.sdk.allin.core.data.AllinDataManager;
import com.teltatra.sdk.allin.core.wrapper.track.TraceIdManager;
import com.teltatra.sdk.allin.platform.allin.pay.PayModel;
import com.teltatra.sdk.allin.platform.allin.request.PlatformRequest;
import com.teltatra.sdk.allin.platform.listener.ICallback;

import org.json.JSONObject;

/**
 * Orders on the pay host: creates one for the game's pay params, and asks an order's state.
 */
public class PayManager {
    private static final String TAG = "PayManager";

    private static class Holder {
        private static final PayManager INSTANCE = new PayManager();
    }

    public static PayManager INS() {
        return Holder.INSTANCE;
    }

    /** A new payment's order; its answer (JSON {sign, biz_content}) becomes the PayModel's order data. */
    public void createOrder(PayModel payModel, ICallback<String> callback) {
        // The trace id's value is only logged here; the order request below does not carry it.
        Flog.d(TAG, "创建订单 trace:" + TraceIdManager.getInstance().generatePayTraceId());
        AllinDataManager data = AllinDataManager.getInstance();
        // The SDK user id is read from the stored user data, so that data must already be set, as
        // a channel login does, before a payment starts.
        KwaiHttp.ins().create(PlatformRequest.class).createOrder(AllinHostConstant.getINS().getHostPay(),
                data.getAppId(), data.getChannel(), data.getUserData().getSdkUserId(), payModel.toJson())
                .subscribe(answer(new ICallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // String.valueOf turns a missing data field into the text "null" rather
                        // than null: a reply {code:0} with no data hands on "null".
                        callback.onSuccess(String.valueOf(result.opt("data")));
                    }

                    @Override
                    public void onError(int code, String message) {
                        callback.onError(code, message);
                    }
                }));
    }

    /** onSuccess when the order is paid, else onError with the pay host's code and message. */
    public void checkOrderCallback(String cpOrderNo, ICallback<Void> callback) {
        Flog.d(TAG, "查询订单状态 " + cpOrderNo);
        KwaiHttp.ins().create(PlatformRequest.class).queryOrder(AllinHostConstant.getINS().getHostPay(),
                AllinDataManager.getInstance().getAppId(), cpOrderNo).subscribe(answer(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // The reply body is dropped; only the code decides whether the order counts as
                // paid.
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        }));
    }

    /** An answer {code, msg, data} as onSuccess(answer) for code 0, else onError; a network failure as its code. */
    static KwaiHttp.KwaiHttpSubscriber<JSONObject> answer(ICallback<JSONObject> callback) {
        return new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                // A reply without a code counts as -1 and goes to onError: {msg:"x"} gives
                // onError(-1, "x").
                int code = result.optInt("code", -1);
                if (code == 0) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(code, result.optString("msg"));
                }
            }

            @Override
            public void onFailure(KwaiNetException e) {
                // A network failure takes the same onError path, so the caller sees network and
                // server errors alike and can tell them apart only by the code.
                callback.onError(e.getErrorCode(), e.getMessage());
            }
        };
    }
}

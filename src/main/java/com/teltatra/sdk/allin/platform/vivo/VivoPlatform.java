/*
 * Connects the vivo union SDK to the shared platform template through one lazily created instance.
 * SDK setup runs once privacy is agreed, either in appOnCreate or later in init, and
 * mChannelPrivacyStatus keeps both paths from running it. Login goes from the vivo account
 * callback to a real-name query and then to the server login request, which stores mOpenId on
 * success. Pay refuses to start without that id, parses the server order data into a VivoPayInfo
 * and maps the vivo result onto PlatformCallback. Paid orders are reported complete to vivo
 * through consumeOrder, whether the payment succeeded directly, was confirmed after an unknown
 * status, or came back through the missed-order handler.
 */
package com.teltatra.sdk.allin.platform.vivo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.core.allin.AllinBaseManager;
import com.teltatra.sdk.allin.core.data.AllinDataManager;
import com.teltatra.sdk.allin.core.data.AllinSDKGameData;
import com.teltatra.sdk.allin.platform.PlatformCallback;
import com.teltatra.sdk.allin.platform.PlatformTemplate;
import com.teltatra.sdk.allin.platform.allin.PayManager;
import com.teltatra.sdk.allin.platform.allin.PlatformManager;
import com.teltatra.sdk.allin.platform.allin.pay.AllinPayResult;
import com.teltatra.sdk.allin.platform.allin.pay.PayModel;
import com.teltatra.sdk.allin.platform.bean.GameLoginBean;
import com.teltatra.sdk.allin.platform.listener.ICallback;
import com.teltatra.sdk.allin.platform.listener.OnPlatformLoginCallback;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class VivoPlatform extends PlatformTemplate {
    private static final String TAG = "VivoPlatform";
    /**
     * Read in appOnCreate with an empty-string default; it is used only as the app id of each
     * VivoPayInfo.
     */
    private String mAppId;

    // vivo 的OpenId是渠道用户唯一标识，登录成功时获取，支付也需要传递
    private String mOpenId;

    /**
     * Counts server status checks for the current unknown-status payment. pay resets it to 0 and
     * each handlePayStatusUnknown call increments it before checking, which limits a payment to
     * two checks.
     */
    private final AtomicInteger mCheckOrderRetry = new AtomicInteger(0);
    /**
     * True once appOnCreate has run doInit, so init skips it. It stays false when privacy was not
     * yet agreed at app start, which leaves init to run doInit.
     */
    private boolean mChannelPrivacyStatus = false;

    /**
     * The holder class loads on the first call, so the instance is built only then, and class
     * initialization constructs it exactly once even if several threads make that first call
     * together.
     */
    public static VivoPlatform getInstance() {
        return InstanceImpl.mInstance;
    }

    @Override
    public void appOnCreate(Context context) {
        super.appOnCreate(context);
        // Read before the privacy check so the app id is set on both init paths.
        mAppId = AllinDataManager.getInstance().getPropertiesByKey(Constants.PARAMS_VIVO_APP_ID, "");
        if (AllinDataManager.getInstance().isPrivacyAgree()) {
            doInit(context);
            mChannelPrivacyStatus = true;
        }
    }

    @Override
    public void init() {
        super.init();
        // Runs setup only if appOnCreate skipped it, which avoids registering the missed-order
        // handler twice.
        if (!mChannelPrivacyStatus) {
            doInit(AllinBaseManager.getInstance().getContext());
        }
        // Reports success unconditionally, because nothing returned by the vivo setup calls is
        // checked.
        PlatformCallback.getInstance().initCallback(Constants.CODE_SUCCESS, "初始化成功");
    }

    /**
     * Tells vivo that privacy is agreed, then registers the missed-order handler; both calls use
     * the same context.
     */
    private void doInit(Context context) {
        VivoUnionSDK.onPrivacyAgreed(context);
        registerMissOrderEventHandler(context);
    }

    @Override
    public void login(Map<String, Object> loginParams) {
        super.login(loginParams);
        Flog.d(TAG, "开始登录");
        Activity activity = ActivityLifeCycleManager.ins().getMainActivity();
        if (activity != null && !activity.isFinishing()) {
            // The account callback is registered just before login so that the login result,
            // cancel or later logout reaches vivoAccountCallback.
            VivoUnionSDK.registerAccountCallback(activity, vivoAccountCallback);
            VivoUnionSDK.login(activity);
        } else {
            PlatformCallback.getInstance().loginCallback(Constants.CODE_LOGIN_FAILURE, "登录时activity异常", null);
        }
    }


    /**
     * Second login step after the vivo account login. It queries real-name status, stores it, then
     * sends userName, openId and authToken to the server login. Only a server success sets
     * mOpenId, which unblocks pay, and triggers the missed-order query for that id.
     */
    private void queryAntiAddiction(final String userName, final String openId, final String authToken) {
        Activity activity = ActivityLifeCycleManager.ins().getMainActivity();
        if (activity == null || activity.isFinishing()) {
            PlatformCallback.getInstance().loginCallback(Constants.CODE_REAL_NAME_FAILURE, "查询实名信息时activity异常", null);
            return;
        }
        VivoUnionSDK.getRealNameInfo(activity, new VivoRealNameInfoCallback() {
            @Override
            public void onGetRealNameInfoSucc(boolean isRealName, int age) {
                Flog.d(TAG, String.format("实名信息查询成功 %s  %s", isRealName, age));
                // The adult flag depends only on age, so age 17 gives false and age 18 gives true,
                // whether or not isRealName is set.
                AllinDataManager.getInstance().setChannelRealNameInfo(isRealName, age >= 18);
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Age is sent only for a real-name user with a positive age. For example, isRealName
                    // false with age 20 sends no "age" field.
                    age = (isRealName ? age : 0);
                    jsonObject.put("userName", userName);
                    jsonObject.put("openId", openId);
                    jsonObject.put("authToken", authToken);
                    if (age > 0) {
                        jsonObject.put("age", age);
                    }

                    PlatformManager.INS().platformLoginRequest(jsonObject, new OnPlatformLoginCallback() {
                        @Override
                        public void onSuccess(GameLoginBean bean) {
                            // Stored only here, after the server accepts the login, so a vivo
                            // login alone is not enough to pay.
                            mOpenId = openId;
                            VivoUnionSDK.reportLoginResult(AllinBaseManager.getInstance().getContext(), "0", "");
                            //登录成功后，查询是否有丢失的订单
                            VivoUnionSDK.queryMissOrderResult(mOpenId);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            VivoUnionSDK.reportLoginResult(AllinBaseManager.getInstance().getContext(), String.valueOf(errorCode), message);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    PlatformCallback.getInstance().loginCallback(Constants.CODE_LOGIN_FAILURE, "登录json构造失败", null);
                }
            }

            @Override
            public void onGetRealNameInfoFailed() {
                Flog.d(TAG, "实名信息查询失败");
                PlatformCallback.getInstance().loginCallback(Constants.CODE_REAL_NAME_FAILURE, "查询实名信息失败", null);
            }
        });
    }

    /**
     * Created with the instance and passed to registerAccountCallback on each login.
     */
    private final VivoAccountCallback vivoAccountCallback = new VivoAccountCallback() {
        @Override
        public void onVivoAccountLogin(String userName, String openId, String authToken) {
            Flog.d(TAG, String.format("登录成功  userName:%s openId:%s", userName, openId));
            queryAntiAddiction(userName, openId, authToken);
        }

        @Override
        public void onVivoAccountLogout(int res) {
            Flog.d(TAG, "onVivoAccountLogout ：" + res);
            // A logout from the vivo side runs this class's logout, which reports a successful
            // logout to the game.
            VivoPlatform.this.logout();
        }

        @Override
        public void onVivoAccountLoginCancel() {
            Flog.d(TAG, "onVivoAccountLoginCancel");
            PlatformCallback.getInstance().loginCallback(Constants.CODE_CANCEL, "取消登录", null);

        }
    };

    @Override
    public void pay(PayModel payModel) {
        super.pay(payModel);
        // A new payment starts its unknown-status retry budget from zero.
        mCheckOrderRetry.set(0);
        Activity activity = ActivityLifeCycleManager.ins().getMainActivity();
        // The result is filled before the checks below, so every failure callback still carries
        // the product id, name and extension.
        AllinPayResult allinPayResult = new AllinPayResult();
        String productCode = payModel.getParamsValue("productId");
        allinPayResult.updateData(
                productCode,
                payModel.getProductName(productCode),
                payModel.getParamsValue("extension")
        );

        if (activity == null || activity.isFinishing()) {
            PlatformCallback.getInstance().payCallback(Constants.CODE_PAY_FAILURE, "支付时activity异常", allinPayResult, payModel);
            return;
        }

        // mOpenId is set only after a successful server login and is required as the payment's
        // user id.
        if (TextUtils.isEmpty(mOpenId)) {
            PlatformCallback.getInstance().payCallback(Constants.CODE_PAY_FAILURE, "用户未登录", allinPayResult, payModel);
            return;
        }

        createOrderInfo(activity, allinPayResult, payModel);
    }

    /**
     * Expects the order data as JSON holding "sign" and "biz_content", where biz_content is itself
     * a JSON string with the six order fields. A missing key or unparsable text throws
     * JSONException, which is reported as CODE_ORDER_INFO_ERROR and stops the payment.
     */
    private void createOrderInfo(Activity activity, AllinPayResult allinPayResult, PayModel payModel) {
        try {
            JSONObject jsonObject = new JSONObject(payModel.getOrderData());
            String sign = jsonObject.getString("sign");
            // biz_content is parsed a second time as its own object; after this line the outer
            // object, and the sign inside it, are no longer reachable through jsonObject.
            jsonObject = new JSONObject(jsonObject.getString("biz_content"));
            String notifyUrl = jsonObject.getString("notifyUrl");
            String cpOrderNumber = jsonObject.getString("cpOrderNumber");
            String extInfo = jsonObject.getString("extInfo");
            String orderAmount = jsonObject.getString("orderAmount");
            String productName = jsonObject.getString("productName");
            String productDesc = jsonObject.getString("productDesc");

            final VivoPayInfo payInfo = new VivoPayInfo.Builder()
                    .setAppId(mAppId)
                    .setCpOrderNo(cpOrderNumber)
                    .setExtInfo(extInfo)
                    .setNotifyUrl(notifyUrl)
                    .setOrderAmount(orderAmount)
                    .setProductDesc(productDesc)
                    .setProductName(productName)
                    .setVivoSignature(sign)
                    .setExtUid(mOpenId)//登录时回调的openId
                    .build();
            Flog.d(TAG, "vivo 支付参数：" + payInfo.toString());
            doPay(activity, payInfo, allinPayResult, payModel);
        } catch (JSONException e) {
            e.printStackTrace();
            PlatformCallback.getInstance().payCallback(Constants.CODE_ORDER_INFO_ERROR, "订单信息解析失败", allinPayResult, payModel);
        }
    }

    private void doPay(Activity activity, final VivoPayInfo payInfo, AllinPayResult allinPayResult, PayModel payModel) {
        // The result is delivered only through the callback below.
        VivoUnionSDK.payV2(activity, payInfo, new VivoPayCallback() {
            @Override
            public void onVivoPayResult(int payCode, OrderResultInfo orderResultInfo) {
                Flog.d(TAG, "payCode:" + payCode + "  orderResultInfo:" + orderResultInfo.toString());
                // On success the order is reported complete to vivo before the game is told.
                if (payCode == 0) {
                    Flog.d(TAG, "支付成功");
                    consumeOrder(orderResultInfo.getTransNo(), false);
                    PlatformCallback.getInstance().payCallback(Constants.CODE_SUCCESS, "购买成功", allinPayResult, payModel);
                } else if (payCode == -100) {
                    Flog.d(TAG, "订单状态未知");
                    handlePayStatusUnknown(orderResultInfo.getCpOrderNumber(), orderResultInfo.getTransNo(), allinPayResult, payModel);
                } else if (payCode == -1) {
                    Flog.d(TAG, "取消支付");
                    PlatformCallback.getInstance().payCallback(Constants.CODE_CANCEL, "取消支付", allinPayResult, payModel);
                } else {
                    Flog.d(TAG, "其他支付错误");
                    //vivo中包含实名失败时的错误码信息
                    PlatformCallback.getInstance().payCallback(Constants.CODE_PAY_FAILURE, ErrorCodeUtil.getPayErrorMessage(payCode), allinPayResult, payModel);
                }
            }
        });
    }

    /**
     * Asks the server about cpOrderNumber and, on success, reports the transaction complete and
     * signals success. For example, after a reset, the first call sets the counter to 1; if it
     * fails, 1 < 2, so it checks again and sets 2; a second failure passes the server's own code
     * and message to the game.
     */
    private void handlePayStatusUnknown(String cpOrderNumber, String transNo, AllinPayResult allinPayResult, PayModel payModel) {
        Flog.d(TAG, "订单状态检测次数：" + mCheckOrderRetry.incrementAndGet());
        PayManager.INS().checkOrderCallback(cpOrderNumber, new ICallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                consumeOrder(transNo, false);
                PlatformCallback.getInstance().payCallback(Constants.CODE_SUCCESS, "购买成功", allinPayResult, payModel);
            }

            @Override
            public void onError(int code, String message) {
                if (mCheckOrderRetry.get() >= 2) {
                    PlatformCallback.getInstance().payCallback(code, message, allinPayResult, payModel);
                } else {
                    handlePayStatusUnknown(cpOrderNumber, transNo, allinPayResult, payModel);
                }
            }
        });
    }

    /**
     * 注册补单监听，对vivo回调的丢失订单查询状态后补单
     */
    private void registerMissOrderEventHandler(final Context context) {

        Flog.d(TAG, "注册补单监听");
        // Registered during setup, so orders lost in earlier sessions can be processed once
        // queryMissOrderResult runs after login.
        VivoUnionSDK.registerMissOrderEventHandler(context, new MissOrderEventHandler() {
            @Override
            public void process(List list) {
                Flog.d(TAG, "触发补单监听 ，丢失订单数量：" + list.size());
                // The list comes untyped from the SDK, so each entry is type-checked; entries of
                // other types are only logged and skipped.
                for (int i = 0; i < list.size(); i++) {
                    Object data = list.get(i);
                    if (data instanceof OrderResultInfo) {
                        OrderResultInfo resultInfo = (OrderResultInfo) data;
                        Flog.d(TAG, "补单数据：" + resultInfo.toString());
                        replenishOrder(resultInfo.getCpOrderNumber(), resultInfo.getTransNo());
                    } else {
                        Flog.d(TAG, "补单数据类型异常，不是OrderResultInfo");
                    }
                }
            }
        });
    }

    /**
     * Confirms a recovered order with the server before reporting it complete to vivo, flagged as
     * a replenished order. No payCallback is made on either branch, so the game is never told
     * about missed orders.
     */
    private void replenishOrder(String cpOrderNo, String transNo) {
        PayManager.INS().checkOrderCallback(cpOrderNo, new ICallback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Flog.d(TAG, "补单状态检测成功，补单完成");
                consumeOrder(transNo, true);
            }

            @Override
            public void onError(int code, String message) {
                Flog.d(TAG, String.format("补单时，查询订单状态异常，不通知游戏  code:%s  msg:%s", code, message));
            }
        });

    }

    /**
     * 向vivo上报订单完成（消单）
     */
    private void consumeOrder(String transNo, boolean isReplenishOrder) {
        // Each call reports exactly one transaction number, wrapped in a new single-item list.
        List<String> transNoList = new ArrayList<>();
        transNoList.add(transNo);
        //调用此方法必须要传递 List<String>
        VivoUnionSDK.reportOrderComplete(transNoList, isReplenishOrder);
        Flog.d(TAG, "消单成功");
    }

    @Override
    public void updateRoleData(AllinSDKGameData gameData) {
        super.updateRoleData(gameData);
        // VivoRoleInfo takes its values by position, in the order role id, level, name, server id,
        // server name, so changing that order changes what vivo receives.
        VivoUnionSDK.reportRoleInfo(new VivoRoleInfo(
                gameData.roleId,
                gameData.roleLevel,
                gameData.roleName,
                gameData.serverId,
                gameData.serverName
        ));
    }

    @Override
    public void logout() {
        super.logout();
        PlatformCallback.getInstance().logoutCallback(Constants.CODE_SUCCESS, "logout success");
    }

    @Override
    public void exit() {
        Flog.d(TAG, "开始退出");
        Activity activity = ActivityLifeCycleManager.ins().getMainActivity();
        if (activity != null && !activity.isFinishing()) {
            // vivo shows its exit prompt; the player's choice arrives as cancel or confirm and is
            // passed to the game with the matching code.
            VivoUnionSDK.exit(activity, new VivoExitCallback() {
                @Override
                public void onExitCancel() {
                    Flog.d(TAG, "onExitCancel");
                    PlatformCallback.getInstance().exitCallback(Constants.CODE_CANCEL, "取消退出");
                }

                @Override
                public void onExitConfirm() {
                    Flog.d(TAG, "onExitConfirm");
                    PlatformCallback.getInstance().exitCallback(Constants.CODE_SUCCESS, "确认退出");
                }
            });
        } else {
            // Without a live main activity no prompt is shown and the game gets the exit failure
            // code.
            PlatformCallback.getInstance().exitCallback(Constants.CODE_EXIT_APP_FAILURE, "退出app时activity异常");
        }
    }

    @Override
    public String getPlatformName() {
        return "vivo";
    }

    @Override
    public String getPlatformVersion() {
        return "4.8.1.0";
    }

    private static class InstanceImpl {
        private static final VivoPlatform mInstance = new VivoPlatform();
    }

    /**
     * Private, so getInstance is the only way to get the instance.
     */
    private VivoPlatform() {
    }
}

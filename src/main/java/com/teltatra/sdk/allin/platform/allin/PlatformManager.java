package com.teltatra.sdk.allin.platform.allin;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.core.AllinSDKInternal;
import com.teltatra.sdk.allin.core.allin.AllinHostConstant;
import com.teltatra.sdk.allin.core.data.AllinDataManager;
import com.teltatra.sdk.allin.core.data.AllinSDKGameData;
import com.teltatra.sdk.allin.core.data.AllinSDKUserData;
import com.teltatra.sdk.allin.platform.PlatformCallback;
import com.teltatra.sdk.allin.platform.PlatformTemplate;
import com.teltatra.sdk.allin.platform.allin.pay.AllinPayResult;
import com.teltatra.sdk.allin.platform.allin.pay.PayModel;
import com.teltatra.sdk.allin.platform.allin.request.PlatformRequest;
import com.teltatra.sdk.allin.platform.bean.GameLoginBean;
import com.teltatra.sdk.allin.platform.listener.ICallback;
import com.teltatra.sdk.allin.platform.listener.OnPlatformLoginCallback;

import org.json.JSONObject;

import java.util.Map;

/**
 * The "platform" module's entry: AllinSDK.invoke("platform", login | pay | logout | exit | updateRoleData, params)
 * reaches the loaded channel platform (a PlatformTemplate) through it; the channel's login comes back here for
 * the SDK's login server.
 */
public class PlatformManager {
    private static final String TAG = "PlatformManager";

    private static class Holder {
        private static final PlatformManager INSTANCE = new PlatformManager();
    }

    public static PlatformManager getInstance() {
        return Holder.INSTANCE;
    }

    public static PlatformManager INS() {
        return Holder.INSTANCE;
    }

    /** The first loaded plugin of module "platform" that is a channel platform. */
    private PlatformTemplate platform() {
        for (Object plugin : AllinSDKInternal.getInstance().getPlugins("platform")) {
            if (plugin instanceof PlatformTemplate) {
                return (PlatformTemplate) plugin;
            }
        }
        throw new IllegalStateException("no channel platform loaded");
    }

    public void login(Map<String, Object> params) {
        platform().login(params);
    }

    /** Creates the order for the game's pay params (productId, productName, price, currencyType, extension), then the channel pays it. */
    public void pay(Map<String, Object> params) {
        PlatformTemplate platform = platform();
        PayModel payModel = new PayModel(params);
        PayManager.INS().createOrder(payModel, new ICallback<String>() {
            @Override
            public void onSuccess(String orderData) {
                payModel.setOrderData(orderData);
                platform.pay(payModel);
            }

            @Override
            public void onError(int code, String message) {
                AllinPayResult payResult = new AllinPayResult();
                String productId = payModel.getParamsValue("productId");
                payResult.updateData(productId, payModel.getProductName(productId), payModel.getParamsValue("extension"));
                PlatformCallback.getInstance().payCallback(code, message, payResult, payModel);
            }
        });
    }

    public void logout(Map<String, Object> params) {
        platform().logout();
    }

    public void exit(Map<String, Object> params) {
        platform().exit();
    }

    /** The game's role (roleId, roleLevel, roleName, serverId, serverName), kept as the SDK's game data. */
    public void updateRoleData(Map<String, Object> params) {
        AllinSDKGameData gameData = new AllinSDKGameData();
        gameData.roleId = value(params, "roleId");
        gameData.roleLevel = value(params, "roleLevel");
        gameData.roleName = value(params, "roleName");
        gameData.serverId = value(params, "serverId");
        gameData.serverName = value(params, "serverName");
        AllinDataManager.getInstance().setGameData(gameData);
        platform().updateRoleData(gameData);
    }

    private static String value(Map<String, Object> params, String key) {
        Object value = params == null ? null : params.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Sends the channel's credentials to the SDK's login server. Its user becomes the SDK's user data and the
     * channel and the game hear the login's end: loginCallback(1) with the user, or the server's code.
     */
    public void platformLoginRequest(JSONObject credentials, OnPlatformLoginCallback callback) {
        AllinDataManager data = AllinDataManager.getInstance();
        KwaiHttp.ins().create(PlatformRequest.class).login(AllinHostConstant.getINS().getHostPassport(),
                data.getAppId(), data.getChannel(), credentials).subscribe(PayManager.answer(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject user = result.optJSONObject("data");
                GameLoginBean bean = new GameLoginBean(user.optString("gameId"), user.optString("gameToken"));
                AllinDataManager.getInstance().setUserData(new AllinSDKUserData(bean.getGameId()));
                Flog.d(TAG, "登录成功 gameId:" + bean.getGameId());
                callback.onSuccess(bean);
                PlatformCallback.getInstance().loginCallback(1, "登录成功", bean);
            }

            @Override
            public void onError(int code, String message) {
                Flog.d(TAG, String.format("登录失败 code:%s msg:%s", code, message));
                callback.onError(code, message);
                PlatformCallback.getInstance().loginCallback(code, message, null);
            }
        }));
    }
}

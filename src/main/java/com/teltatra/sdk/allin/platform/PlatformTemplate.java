package com.teltatra.sdk.allin.platform;

import android.content.Context;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.core.data.AllinSDKGameData;
import com.teltatra.sdk.allin.platform.allin.pay.PayModel;

import java.util.Map;

/**
 * A channel platform (e.g. VivoPlatform), loaded by the start as a "platform" plugin: the start calls
 * appOnCreate and init, the game reaches the rest through PlatformManager. Results go through PlatformCallback.
 */
public abstract class PlatformTemplate {
    private static final String TAG = "PlatformTemplate";

    public void appOnCreate(Context context) {
        Flog.d(TAG, getPlatformName() + " " + getPlatformVersion() + " appOnCreate");
    }

    public void init() {
        Flog.d(TAG, getPlatformName() + " init");
    }

    public void login(Map<String, Object> loginParams) {
        Flog.d(TAG, getPlatformName() + " login");
    }

    public void pay(PayModel payModel) {
        Flog.d(TAG, getPlatformName() + " pay " + payModel.getParamsValue("productId"));
    }

    public void updateRoleData(AllinSDKGameData gameData) {
        Flog.d(TAG, getPlatformName() + " updateRoleData " + gameData.roleId);
    }

    public void logout() {
        Flog.d(TAG, getPlatformName() + " logout");
    }

    public abstract void exit();

    public abstract String getPlatformName();

    public abstract String getPlatformVersion();
}

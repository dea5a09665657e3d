package com.teltatra.sdk.allin.platform.listener;

import com.teltatra.sdk.allin.platform.bean.GameLoginBean;

/** The login server's answer to a channel login. */
public interface OnPlatformLoginCallback {
    void onSuccess(GameLoginBean bean);

    void onError(int errorCode, String message);
}

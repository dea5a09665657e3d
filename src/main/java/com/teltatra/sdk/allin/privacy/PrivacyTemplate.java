package com.teltatra.sdk.allin.privacy;

import android.content.Context;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.core.wrapper.privacy.OnPrivacyWrapperListener;
import com.teltatra.sdk.allin.core.wrapper.privacy.PrivacyBaseWrapper;

import java.util.Map;

/**
 * Base of the privacy plugins (the module "privacy"): the start's hooks, the consent step of the SDK init, and the
 * functions a game calls through AllinSDK.invoke("privacy", ...).
 */
public abstract class PrivacyTemplate extends PrivacyBaseWrapper {

    public abstract void attachBaseContext(Context context, String appId);

    public abstract void appOnCreate(Context context);

    /** Asks for consent at SDK init; listener.onNext(agree) tells the start whether to go on. */
    public void init(OnPrivacyWrapperListener listener) {
        Flog.d("PrivacyTemplate", "init " + getName() + " " + getVersion());
    }

    public abstract void showPrivacyProtocol(Map<String, Object> params);

    public abstract void setPrivacyState(Map<String, Object> map);

    public abstract boolean getPrivacyState(Map<String, Object> params);

    public abstract String getName();

    public abstract String getVersion();
}

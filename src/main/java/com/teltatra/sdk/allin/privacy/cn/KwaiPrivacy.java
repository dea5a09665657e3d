/*
 * Connects the SDK's privacy wrapper to the privacy_cn plugin's PrivacyManager for one channel.
 * attachBaseContext adds a timeout interceptor to the app's HTTP clients. appOnCreate sets up
 * PrivacyManager with a host and request parameters and fetches the protocol text early. init
 * stores the wrapper listener and opens the consent dialog at once, and the dialog's answer
 * reaches that listener through onNext. Protocol pages, stored consent and a separate
 * third-channel consent dialog are handed straight to PrivacyManager, and one eagerly created
 * instance holds the listener they share.
 */
package com.teltatra.sdk.allin.privacy.cn;

import android.app.Activity;
import android.content.Context;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickUtils;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.sourcelib.okhttp3.Interceptor;
import com.teltatra.sdk.allin.core.allin.AllinBaseManager;
import com.teltatra.sdk.allin.core.allin.AllinHostConstant;
import com.teltatra.sdk.allin.core.allin.config.HttpConfigCollector;
import com.teltatra.sdk.allin.core.base.ActivityStackManager;
import com.teltatra.sdk.allin.core.data.AllinDataManager;
import com.teltatra.sdk.allin.core.wrapper.privacy.IThirdChannelPrivacyListener;
import com.teltatra.sdk.allin.core.wrapper.privacy.OnPrivacyWrapperListener;
import com.teltatra.sdk.allin.plugin.privacy_cn.PrivacyManager;
import com.teltatra.sdk.allin.plugin.privacy_cn.PrivacyModel;
import com.teltatra.sdk.allin.privacy.PrivacyTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class KwaiPrivacy extends PrivacyTemplate {

    private static final String TAG = "KwaiPrivacy";
    /**
     * Set by init and read when the dialog answers; while it is null, results from showPrivacy are
     * dropped without error.
     */
    private OnPrivacyWrapperListener listener;

    /**
     * Created when the class loads, so getInstance never returns null and every caller shares the
     * stored listener.
     */
    private static final KwaiPrivacy sInstance = new KwaiPrivacy();

    public static KwaiPrivacy getInstance() {
        return sInstance;
    }

    @Override
    public void attachBaseContext(Context context, String appId) {
        // Each call registers one more provider; that provider builds a new one-element list
        // holding a PrivacyTimeoutInterceptor every time it is asked.
        HttpConfigCollector.Ins().addHttpConfigProvider(new HttpConfigCollector.HttpConfigProvider() {
            @Override
            public List<Interceptor> getAppInterceptors() {
                List<Interceptor> timeoutInterceptors = new ArrayList<>();
                timeoutInterceptors.add(new PrivacyTimeoutInterceptor());
                return timeoutInterceptors;
            }
        });
    }

    @Override
    public void appOnCreate(Context context) {
        // 钾帝SDK Application 回调
        PrivacyManager.getIns().init(AllinHostConstant.getINS().getHostPrivacy(), new PrivacyManager.PrivacyInitListener() {
            @Override
            public HashMap<String, String> getRequestParams() {
                // Built anew on each request for parameters, so channel, app id and publish market
                // are read when PrivacyManager asks, not when init runs.
                HashMap<String,String> map = new HashMap<>();
                map.put("channel", AllinDataManager.getInstance().getChannel());
                map.put("app_id", AllinDataManager.getInstance().getAppId());
                map.put("package_channel", AllinDataManager.getInstance().getPublishAppMarket());
                return map;
            }
        });

        // 提前请求协议文案
        PrivacyModel.getInstance().requestProtocolContent();
    }

    @Override
    public void init(OnPrivacyWrapperListener listener) {
        super.init(listener);
        this.listener = listener;
        // Shows the dialog straight away; showPrivacy never reads its config argument, so passing
        // null has no effect on the dialog.
        showPrivacy(null);
    }

    public void showPrivacy(Map<String, Object> config) {
        // A call too soon after the previous one with the same key pair returns silently and shows
        // nothing.
        if (SingleClickUtils.isFastClick("privacy", "showPrivacy")) {
            return;
        }

        Flog.v(TAG,"---------- KwaiPrivacy | open ----------");
        // The consent dialog is attached to the game activity, while protocol pages below open on
        // whatever activity is on top.
        Activity activity = ActivityStackManager.getInstance().getGameActivity();
        PrivacyManager.getIns().showPrivacy(activity, new PrivacyManager.PrivacyListener() {
            @Override
            public void onPrivacyCallback(boolean isAgree, Object... objects) {
                if (listener != null) {
                    listener.onNext(isAgree);
                }
            }
        });
    }

    @Override
    public void showPrivacyProtocol(Map<String, Object> params) {
        if (SingleClickUtils.isFastClick("privacy", "showPrivacyProtocol")) {
            return;
        }

        Flog.v(TAG,"---------- KwaiPrivacy | showPrivacyProtocol ----------");
        Activity activity = ActivityStackManager.getInstance().getTopActivity();
        // Only a non-null "protocol" entry opens a page, using its string form; if the entry is
        // missing, the call does nothing.
        Object protocol = params.get("protocol");
        if (protocol != null) {
            PrivacyManager.getIns().openPrivacyProtocol(activity, protocol.toString());
        }
    }

    @Override
    public void setPrivacyState(Map<String, Object> map) {
        Object agree = map.get("agree");
        // Stores consent only when "agree" reads "true" in any letter case, for example Boolean
        // true or "TRUE". The value "false" or a missing key leaves the stored state as it was, so
        // this path can grant consent but never withdraw it.
        if (agree != null && "true".equalsIgnoreCase(agree.toString())) {
            PrivacyManager.getIns().setPrivacyState(AllinBaseManager.getInstance().getContext(), true);
        }
    }

    @Override
    public boolean getPrivacyState(Map<String, Object> params) {
        // The params map is ignored; the answer is whatever PrivacyManager has stored for the
        // application context.
        return PrivacyManager.getIns().getPrivacyState(AllinBaseManager.getInstance().getContext());
    }

    /**
     * Has no fast-click guard. The listener must be non-null, because the callback calls it
     * without a check and passes the extra objects through unchanged.
     */
    public void showThirdChannelPrivacy(IThirdChannelPrivacyListener listener) {
        Activity activity = ActivityStackManager.getInstance().getGameActivity();
        PrivacyManager.getIns().showChannelPrivacy(activity,
                new PrivacyManager.PrivacyListener() {
                    @Override
                    public void onPrivacyCallback(final boolean isAgree, Object... objects) {
                        Flog.d(TAG,String.format("三方渠道登录隐私回调  is"+"Agree：%s",isAgree));
                        listener.onPrivacyCallback(isAgree, objects);
                    }
                });
    }

    @Override
    public String getName() {
        return "kwai privacy";
    }

    @Override
    public String getVersion() {
        return "3.5.0";
    }
}

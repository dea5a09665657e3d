/*
 * The constructor fixes the host, app id and device id that init sends with the switch request.
 * The callback is read only when a positive answer arrives, so it must be set before that moment
 * to run. The view manager exists only after that answer, and the view methods test for it.
 */
package com.teltatra.sdk.allin.comp.tools_mock;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.comp.tools_mock.view.MockViewManager;

import org.json.JSONObject;

/**
 * Mock mode of the debug tool. init() asks the backend whether mock mode is open for this app and
 * device; when it is, the float ball of the one MockViewManager shows and the open-mock callback runs.
 * Before that, showView, hideView and showLog only log.
 */
public class ToolsMockModel {
    private static final String TAG = "ToolsMockModel";
    private final String mHost;
    private final String mAppId;
    private final String mDeviceId;
    private OnOpenMockCallback mOpenMockCallback;
    private MockViewManager mMockViewManager;

    public interface OnOpenMockCallback {
        void onOpenMock();
    }

    public ToolsMockModel(String host, String appId, String deviceId) {
        mHost = host;
        mAppId = appId;
        mDeviceId = deviceId;
    }

    public void setOpenMockCallback(OnOpenMockCallback callback) {
        mOpenMockCallback = callback;
    }

    /**
     * The request is asynchronous: this returns at once, and the outcome comes later through
     * onResponse or onFailure.
     */
    public void init() {
        KwaiHttp.ins().create(MockSwitchRequest.class).getMockSwitch(mHost, mAppId, mDeviceId)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // 主线程回调
                        if (response.optInt("result") != 1 || !response.optBoolean("open")) {
                            // optInt gives 0 and optBoolean gives false for a missing key, so an
                            // answer lacking either key counts as closed;
                            // {"result":1,"open":false} ends here too.
                            Flog.d(TAG, "mock未开启：" + response);
                            return;
                        }
                        Flog.d(TAG, "mock已开启，展示悬浮球");
                        // From here on mMockViewManager is non-null, which is the test showView,
                        // hideView and showLog use for an open mock.
                        mMockViewManager = new MockViewManager();
                        mMockViewManager.show();
                        if (mOpenMockCallback != null) {
                            mOpenMockCallback.onOpenMock();
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        // A failed request leaves the manager null, so the view methods below keep
                        // only logging.
                        Flog.d(TAG, "mock开关请求失败 code:" + e.getErrorCode() + " msg:" + e.getMessage());
                    }
                });
    }

    public void showView() {
        if (mMockViewManager != null) {
            mMockViewManager.show();
        } else {
            Flog.d(TAG, "mock未开启");
        }
    }

    public void hideView() {
        if (mMockViewManager != null) {
            mMockViewManager.hide();
        } else {
            Flog.d(TAG, "mock未开启");
        }
    }

    /**
     * The message goes to Flog under this class's tag until mock opens.
     */
    public void showLog(String message) {
        if (mMockViewManager != null) {
            mMockViewManager.showLog(message);
        } else {
            Flog.d(TAG, message);
        }
    }
}

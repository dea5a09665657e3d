/*
 * Carries out the jump configured for one entry and reports the click before anything else. The
 * owner builds it with a key, a function type and a callback. Before each dispatch it calls
 * setJumpDetailBean, and optionally setHasNext; dispatch reads both. dispatch picks one route by
 * jump type: an in-app jump handed to the host's inner-jump listener as JSON, an external app
 * opened by intent, or an H5 page opened in the SDK's web view activity. Success or failure goes
 * to the callback, except for no-jump entries and empty links, which end after the report with no
 * callback.
 */
package com.teltatra.sdk.allin.plugin.quickjump.logic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.plugin.quickjump.JumpReport;
import com.teltatra.sdk.allin.plugin.quickjump.QuickJumpDelegate;
import com.teltatra.sdk.allin.plugin.quickjump.data.Constants;
import com.teltatra.sdk.allin.plugin.quickjump.data.FunctionType;
import com.teltatra.sdk.allin.plugin.quickjump.data.JumpType;
import com.teltatra.sdk.allin.plugin.quickjump.data.QuickJumpConfigBean;
import com.teltatra.sdk.allin.plugin.quickjump.internal.InternalCallback;
import com.teltatra.sdk.allin.plugin.quickjump.internal.webview.QuickJumpWebViewActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpTypeDispatcher {

    private static final String TAG = "JumpTypeDispatcher";
    private final int functionType;
    private final String key;
    private final InternalCallback<Void> callback;

    private boolean hasNext;
    private QuickJumpConfigBean.GameJumpItemBean.JumpDetailBean bean;

    public JumpTypeDispatcher(String key, int functionType, InternalCallback<Void> callback) {
        this.key = key;
        this.functionType = functionType;
        this.hasNext = false;
        this.callback = callback;
    }

    public void dispatch() {
        Flog.d(Constants.TAG,bean.toString());
        reportExecuteQuickJump();
        // Every type other than no-jump needs a link; an empty link ends dispatch silently after
        // the report, without a callback.
        if(bean.getJump_type() != JumpType.NO_JUMP.getJumpType()) {
            if(TextUtils.isEmpty(bean.getJump_link())) {
                return;
            }
        }
        if(bean.getJump_type() == JumpType.IN_APP_JUMP.getJumpType()) {
            jumpInternal(bean.getJump_link());
        } else if(bean.getJump_type() == JumpType.OUT_APP_JUMP.getJumpType()) {
            jumpOutApp(bean.getJump_link());
        } else if(bean.getJump_type() == JumpType.H5_JUMP.getJumpType()) {
            jumpWeb(bean.getJump_link());
        } else if(bean.getJump_type() != JumpType.NO_JUMP.getJumpType()) {
            callback.onFailure(Constants.ERROR_CODE_JUMP_TYPE_UNSUPPORT, "不支持的跳转方式[jump_type]，请检查配置");
        }
    }

    /**
     * Success is reported as soon as the web view activity is started, not when the page finishes
     * loading.
     */
    private void jumpWeb(String link) {
        Activity activity = ActivityLifeCycleManager.ins().getMainActivity();
        Bundle params = new Bundle();
        params.putString("extra_url",link);
        QuickJumpWebViewActivity.start(activity,params);
        callback.onSuccess(null);
    }

    private void jumpOutApp(String link) {
        try {
            Activity activity = ActivityLifeCycleManager.ins().getMainActivity();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            // NEW_TASK lets the target app open in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If no app can handle the URI, startActivity throws, and the catch reports a
            // link-open failure.
            activity.startActivity(intent);

            callback.onSuccess(null);
        } catch (Exception e) {
            Flog.d(TAG,"jumpOutApp Exception e:" + e.getMessage());
            callback.onFailure(Constants.ERROR_CODE_JUMP_LINK_OPEN_ERROR, "外部应用跳转失败，请检查是否安装目标app 或 scheme是否正确");
        }
    }

    private void jumpInternal(String link) {
        // The result is an object holding hasNext and the link under "scheme". A JSONException is
        // only logged, and the object is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hasNext",hasNext);
            jsonObject.put("scheme",link);
        } catch (JSONException e) {
            Flog.d(TAG,"jumpInternal Exception e:" + e.getMessage());
        }
        // The host's listener does the actual navigation; success is reported right after the
        // hand-off.
        QuickJumpDelegate.getInstance().getInitConfig().getOnInnerJumpListener().onInnerJump(jsonObject);

        callback.onSuccess(null);
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public void setJumpDetailBean(QuickJumpConfigBean.GameJumpItemBean.JumpDetailBean bean) {
        this.bean = bean;
    }

    private void reportExecuteQuickJump() {
        Map<String,Object> params = new HashMap<>();
        params.put("jumpkey",key);
        params.put("function_type",functionType);

        // The image name is added only for image jumps.
        if(functionType == FunctionType.PHOTOS_JUMP.getType()) {
            params.put("jump_img_name",bean.getJump_rule_name());
        }

        // App market jumps always report jump_type 0 instead of the bean's value.
        if(functionType == FunctionType.APP_MARKET_JUMP.getType()) {
            params.put("jump_type",0);
        } else {
            params.put("jump_type",bean.getJump_type());
        }

        params.put("jump_link",bean.getJump_link());

        JumpReport.report(Constants.ACTION_ALLIN_SDK_KWAIJUMP_DIALOG_CLICK, params);
    }
}

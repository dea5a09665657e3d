/*
 * A dialog view on KwaiFrameView that offers to open the app store for an out-of-app jump. The
 * constructor takes the key and the jump detail from the Bundle, and initView wires the store and
 * cancel buttons to onClick. The store button sends the detail through JumpTypeDispatcher as an
 * APP_MARKET_JUMP, with this object as its callback, and then tells the init config's
 * OnClickAppMarketListener. Cancel and back only report a close. As the callback, the class
 * forwards only failures to the game listener.
 */
package com.teltatra.sdk.allin.plugin.quickjump.logic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.res.ResUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;
import com.teltatra.sdk.allin.plugin.quickjump.JumpReport;
import com.teltatra.sdk.allin.plugin.quickjump.QuickJumpDelegate;
import com.teltatra.sdk.allin.plugin.quickjump.data.Constants;
import com.teltatra.sdk.allin.plugin.quickjump.data.FunctionType;
import com.teltatra.sdk.allin.plugin.quickjump.data.QuickJumpConfigBean;
import com.teltatra.sdk.allin.plugin.quickjump.internal.InternalCallback;
import com.teltatra.sdk.allin.plugin.quickjump.internal.OnClickAppMarketListener;
import com.teltatra.sdk.allin.plugin.quickjump.internal.QuickJumpListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Describe: 调起应用市场的弹窗。The Bundle holds "key" and "bean" (the detail, already an
 * out-of-app jump); the presenter has sent the success result. A failure to open the store comes
 * to the listener as a second result.
 */
public class AppMarketFunction extends KwaiFrameView implements View.OnClickListener, InternalCallback<Void> {
    private final String key;
    private final QuickJumpConfigBean.GameJumpItemBean.JumpDetailBean bean;
    private final QuickJumpListener listener;

    /**
     * Kept so onClick can tell the store button from the cancel button.
     */
    private View marketTV;

    public AppMarketFunction(Bundle params, QuickJumpListener listener) {
        super(params);
        this.key = params.getString("key");
        this.bean = params.getParcelable("bean");
        this.listener = listener;
    }

    @Override
    protected View onCreateRootView() {
        // initView needs both "tv_market" and "tv_cancel" in this layout, since it sets listeners
        // on what findViewById returns.
        return LayoutInflater.from(getActivity()).inflate(ResUtil.getLayout(getActivity(), "allin_teltatra_quick_jump_app_market"), null);
    }

    @Override
    protected void initView() {
        marketTV = getRootView().findViewById(ResUtil.getId(getActivity(), "tv_market"));
        marketTV.setOnClickListener(this);
        getRootView().findViewById(ResUtil.getId(getActivity(), "tv_cancel")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closing first means either button dismisses the dialog before the jump or the report
        // runs.
        finish();
        // Only the two buttons are wired, so any other view here is the cancel button and counts
        // as a close.
        if (v != marketTV) {
            reportClose();
            return;
        }
        // The dispatcher calls back into this object: onSuccess sends nothing, and onFailure sends
        // the game a second result for the key.
        JumpTypeDispatcher dispatcher = new JumpTypeDispatcher(key, FunctionType.APP_MARKET_JUMP.getType(), this);
        dispatcher.setJumpDetailBean(bean);
        dispatcher.dispatch();

        // Requires QuickJumpDelegate.init to have run, since getInitConfig is read without a null
        // check.
        OnClickAppMarketListener clickListener = QuickJumpDelegate.getInstance().getInitConfig().getOnClickAppMarketListener();
        if (clickListener != null) {
            JSONObject data = QuickJumpDelegate.wrapperKey(key);
            try {
                // A failing put is only logged; the listener still gets the data with at least
                // "jumpkey".
                data.put("jump_link", bean.getJump_link());
            } catch (JSONException e) {
                Flog.d(Constants.TAG, "onClickAppMarket " + e.getMessage());
            }
            clickListener.onClickAppMarket(data);
        }
    }

    @Override
    protected void onBackPressed() {
        // 返回键等同于关闭
        finish();
        reportClose();
    }

    private void reportClose() {
        Map<String, Object> params = new HashMap<>();
        params.put("jumpkey", key);
        params.put("function_type", FunctionType.APP_MARKET_JUMP.getType());
        // Close type 1 is sent for both the cancel button and back, so the report does not tell
        // them apart.
        params.put("close_type", 1);
        JumpReport.report(Constants.ACTION_ALLIN_SDK_KWAIJUMP_DIALOG_CLOSE, params);
    }

    /**
     * Left empty because the success result has already gone to the game, and sending it here
     * would make a second success.
     */
    @Override
    public void onSuccess(Void data) {
    }

    @Override
    public void onFailure(int code, String msg) {
        // The failure carries only the key's data, {"jumpkey": key}.
        listener.result(code, msg, QuickJumpDelegate.wrapperKey(key));
    }

    @Override
    protected String groupId() {
        return "quick_jump";
    }

    @Override
    protected String viewId() {
        return "app_market";
    }
}

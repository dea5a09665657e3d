/*
 * Takes a jump key from the caller, looks it up in the config list that QuickJumpModel supplies
 * (either cached or freshly requested), and then either only reports whether the key exists or
 * dispatches the matching item by its function type. init must run first, because both public
 * entry points call through the model field it fills. Results reach the caller through
 * QuickJumpListener.result with a code, a message and a JSON object from
 * QuickJumpDelegate.wrapperKey. Photo-type items go to one PhotosFunction held for the life of the
 * presenter, while direct and app-market items get a new function object per call.
 */
package com.teltatra.sdk.allin.plugin.quickjump.logic;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.plugin.quickjump.JumpReport;
import com.teltatra.sdk.allin.plugin.quickjump.QuickJumpDelegate;
import com.teltatra.sdk.allin.plugin.quickjump.data.Constants;
import com.teltatra.sdk.allin.plugin.quickjump.data.FunctionType;
import com.teltatra.sdk.allin.plugin.quickjump.data.JumpType;
import com.teltatra.sdk.allin.plugin.quickjump.data.QuickJumpConfigBean;
import com.teltatra.sdk.allin.plugin.quickjump.internal.InternalCallback;
import com.teltatra.sdk.allin.plugin.quickjump.internal.QuickJumpListener;
import com.teltatra.sdk.allin.plugin.quickjump.model.QuickJumpModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Describe: 快跳Presenter类
 */
public class QuickJumpPresenter {
    private static final String TAG = "QuickJumpPresenter";
    /**
     * Kept as one instance across calls; each photo-type dispatch calls setUpData on it again with
     * the new key and rules.
     */
    private final PhotosFunction photosFunction = new PhotosFunction();
    private QuickJumpModel model;

    /**
     * 初始化
     */
    public void init() {
        // Taken from the delegate singleton, so this presenter shares one model and its cached
        // config list with other users of the delegate; calling checkQuickJumpEnable or quickJump
        // before this leaves model null.
        model = QuickJumpDelegate.getInstance().getModel();
    }


    /**
     * 校验当前快跳是否有效，接口判断当前快跳是否有配置参数，查询完即返回，不进行分发。
     */
    public void checkQuickJumpEnable(String key, QuickJumpListener listener) {
        // An empty or null key is rejected before any cache or network access, with an empty
        // JSONObject because there is no key to wrap.
        if (TextUtils.isEmpty(key)) {
            listener.result(Constants.ERROR_CODE_INVALID_PARAMS, "快跳key不能为空，请检查传入参数", new JSONObject());
            return;
        }

        // Only tests for a match: the matched item is not dispatched, so no jump or report happens
        // here. The model may answer at once from its cache, or after a request that shows a
        // loading view.
        model.getQuickJumpData(new InternalCallback<List<QuickJumpConfigBean.GameJumpItemBean>>() {
            @Override
            public void onSuccess(List<QuickJumpConfigBean.GameJumpItemBean> list) {
                QuickJumpConfigBean.GameJumpItemBean matchConfig = matchJumpConfigByKey(key, list);
                if (matchConfig != null) {
                    listener.result(Constants.ERROR_CODE_SUCCESS, "success", QuickJumpDelegate.wrapperKey(key));
                } else {
                    listener.result(Constants.ERROR_CODE_KEY_NO_FOUND, "没有匹配到参数key，请检查配置", QuickJumpDelegate.wrapperKey(key));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Request errors pass the model's code and message through unchanged.
                listener.result(code, msg, QuickJumpDelegate.wrapperKey(key));
            }
        });
    }

    /**
     * 执行快跳操作
     */
    public void quickJump(String key, QuickJumpListener listener) {
        Flog.d(TAG,"start quickJump key=" + key);
        if (TextUtils.isEmpty(key)) {
            listener.result(Constants.ERROR_CODE_INVALID_PARAMS, "快跳key不能为空，请检查传入参数", new JSONObject());
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // The call attempt is reported before the config lookup, so it is recorded even when the
        // lookup later fails or finds no match.
        params.put("jumpkey", key);
        JumpReport.report(Constants.ACTION_ALLIN_SDK_KWAIJUMP_CALL, params);


        model.getQuickJumpData(new InternalCallback<List<QuickJumpConfigBean.GameJumpItemBean>>() {
            @Override
            public void onSuccess(List<QuickJumpConfigBean.GameJumpItemBean> list) {
                Flog.d(TAG,"quickJump getQuickJumpData success list size=" + list.size());
                QuickJumpConfigBean.GameJumpItemBean matchConfig = matchJumpConfigByKey(key, list);
                if (matchConfig != null) {
                    // A match goes to dispatch, which decides how the jump is made and when the
                    // listener is told.
                    dispatch(matchConfig, listener);
                } else {
                    listener.result(Constants.ERROR_CODE_KEY_NO_FOUND, "没有匹配到参数key，请检查配置", QuickJumpDelegate.wrapperKey(key));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.result(code, msg, QuickJumpDelegate.wrapperKey(key));
            }
        });
    }

    /**
     * 分发到对应的功能处理
     */
    private void dispatch(QuickJumpConfigBean.GameJumpItemBean config, QuickJumpListener listener) {
        String key = config.getConf_key();
        int functionType = config.getFunction_type();
        Flog.d(Constants.TAG, String.format("分发快跳 key：%s  类型：%s", key, functionType));
        // function_type is compared against the FunctionType values in turn; each branch below
        // handles one type.
        if (functionType == FunctionType.DIRECT_JUMP.getType()) {
            // 直接跳转的功能
            new DirectJumpFunction(key, config.getJump_detail(), listener).invoke();
        } else if (functionType == FunctionType.PHOTOS_JUMP.getType()) {
            // 叠图跳转的功能
            photosFunction.setUpData(key, config.getJump_rules(), listener);
            // Success is reported as soon as the rules are handed over, without waiting for any
            // image to appear, and the callback report carries the success code.
            listener.result(Constants.ERROR_CODE_SUCCESS, "success", QuickJumpDelegate.wrapperKey(key));
            Map<String, Object> params = new HashMap<>();
            params.put("jumpkey", key);
            params.put("result", Constants.ERROR_CODE_SUCCESS);
            JumpReport.report(Constants.ACTION_ALLIN_SDK_KWAIJUMP_CALLBACK, params);
        } else if (functionType == FunctionType.APP_MARKET_JUMP.getType()) {
            // 跳转应用商店功能
            QuickJumpConfigBean.GameJumpItemBean.JumpDetailBean detailBean = config.getJump_detail();
            // An app-market item with no jump link ends with ERROR_CODE_JUMP_LINK_EMPTY before
            // anything is shown.
            if (TextUtils.isEmpty(detailBean.getJump_link())) {
                listener.result(Constants.ERROR_CODE_JUMP_LINK_EMPTY, "跳转规则为空，请检查配置是否正确", QuickJumpDelegate.wrapperKey(key));
                return;
            }
            // The jump type on the config's detail bean is set to out-of-app before the bean is
            // packed, replacing whatever value the config held for this item.
            detailBean.setJump_type(JumpType.OUT_APP_JUMP.getJumpType());

            // The view is attached to the main activity tracked by the lifecycle manager, and the
            // key and detail bean reach it through a Bundle.
            Activity activity = ActivityLifeCycleManager.ins().getMainActivity();
            Bundle bundle = new Bundle();
            bundle.putString("key", key);
            bundle.putParcelable("bean", detailBean);
            AppMarketFunction appMarketFunction = new AppMarketFunction(bundle, listener);
            KwaiFrameViewManager.getInstance().add(activity, appMarketFunction);

            // The listener is told success once the view is added, and a dialog-show report
            // follows with the function type set to app market and both jump_type and jump_inapp
            // sent as 0.
            listener.result(Constants.ERROR_CODE_SUCCESS, "success", QuickJumpDelegate.wrapperKey(key));
            Map<String, Object> params = new HashMap<>();
            params.put("jumpkey", key);
            params.put("function_type", FunctionType.APP_MARKET_JUMP.getType());
            params.put("jump_type", 0);
            params.put("jump_inapp", 0);
            JumpReport.report(Constants.ACTION_ALLIN_SDK_KWAIJUMP_DIALOG_SHOW, params);
        }
    }

    /**
     * 根据key匹配对应的配置数据
     */
    private QuickJumpConfigBean.GameJumpItemBean matchJumpConfigByKey(String key, List<QuickJumpConfigBean.GameJumpItemBean> data) {
        for (QuickJumpConfigBean.GameJumpItemBean item : data) {
            // Only the stored key is trimmed: a config key " abc " matches the input "abc", but
            // the input " abc" does not match "abc". The first match in list order wins, and an
            // empty list gives null.
            if (key.equals(item.getConf_key().trim())) {
                return item;
            }
        }
        return null;
    }

}

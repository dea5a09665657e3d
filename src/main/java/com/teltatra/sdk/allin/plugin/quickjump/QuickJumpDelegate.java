package com.teltatra.sdk.allin.plugin.quickjump;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.plugin.quickjump.data.Constants;
import com.teltatra.sdk.allin.plugin.quickjump.data.QuickJumpInitConfig;
import com.teltatra.sdk.allin.plugin.quickjump.internal.QuickJumpListener;
import com.teltatra.sdk.allin.plugin.quickjump.logic.QuickJumpPresenter;
import com.teltatra.sdk.allin.plugin.quickjump.model.QuickJumpModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快跳对外入口：游戏在 SDK 启动之后调用 init，之后按 key 调用 quickJump / checkQuickJumpEnable。
 * Results arrive on the main thread.
 */
public class QuickJumpDelegate {
    private static final String TAG = Constants.TAG;

    private QuickJumpInitConfig initConfig;
    private QuickJumpModel model;
    private QuickJumpPresenter presenter;

    private static class Holder {
        private static final QuickJumpDelegate INSTANCE = new QuickJumpDelegate();
    }

    public static QuickJumpDelegate getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Keeps the config, builds the model before the presenter (which reads it) and prefetches the
     * config and its photo images silently.
     */
    public void init(QuickJumpInitConfig config) {
        Flog.d(TAG, "init appId=" + config.getAppId() + ", host=" + config.getHost());
        initConfig = config;
        model = new QuickJumpModel();
        model.init(config);
        presenter = new QuickJumpPresenter();
        presenter.init();
        model.initData();
    }

    /** Runs the jump configured for the key. */
    public void quickJump(String key, QuickJumpListener listener) {
        ThreadUtil.executeUI(() -> presenter.quickJump(key, listener));
    }

    /** Tells whether a jump is configured for the key, without running it. */
    public void checkQuickJumpEnable(String key, QuickJumpListener listener) {
        ThreadUtil.executeUI(() -> presenter.checkQuickJumpEnable(key, listener));
    }

    public QuickJumpInitConfig getInitConfig() {
        return initConfig;
    }

    public QuickJumpModel getModel() {
        return model;
    }

    /** The data of every result: {"jumpkey": key}. */
    public static JSONObject wrapperKey(String key) {
        JSONObject data = new JSONObject();
        try {
            data.put("jumpkey", key);
        } catch (JSONException e) {
            Flog.d(TAG, "wrapperKey " + e.getMessage());
        }
        return data;
    }
}

/*
 * Runs a configured jump directly, one instance per call. invoke rejects a real jump without a
 * link, then hands the detail to JumpTypeDispatcher as a DIRECT_JUMP with this object as its
 * callback. A no-jump detail is completed by invoke itself. Both outcomes go through callback,
 * which tells the game and then reports the result code.
 */
package com.teltatra.sdk.allin.plugin.quickjump.logic;

import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.plugin.quickjump.JumpReport;
import com.teltatra.sdk.allin.plugin.quickjump.QuickJumpDelegate;
import com.teltatra.sdk.allin.plugin.quickjump.data.Constants;
import com.teltatra.sdk.allin.plugin.quickjump.data.FunctionType;
import com.teltatra.sdk.allin.plugin.quickjump.data.JumpType;
import com.teltatra.sdk.allin.plugin.quickjump.data.QuickJumpConfigBean;
import com.teltatra.sdk.allin.plugin.quickjump.internal.InternalCallback;
import com.teltatra.sdk.allin.plugin.quickjump.internal.QuickJumpListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Describe: 便捷跳转，直接执行配置的跳转，结果交给游戏
 */
public class DirectJumpFunction implements InternalCallback<Void> {
    private final String key;
    private final QuickJumpConfigBean.GameJumpItemBean.JumpDetailBean detail;
    private final QuickJumpListener listener;

    public DirectJumpFunction(String key, QuickJumpConfigBean.GameJumpItemBean.JumpDetailBean detail, QuickJumpListener listener) {
        this.key = key;
        this.detail = detail;
        this.listener = listener;
    }

    public void invoke() {
        // NO_JUMP is 0, and a detail without jump_type parses as 0, so it counts as no jump and
        // needs no link.
        boolean noJump = detail.getJump_type() == JumpType.NO_JUMP.getJumpType();
        // For example, jump_type 2 with an empty link answers ERROR_CODE_JUMP_LINK_EMPTY at once;
        // this path skips callback, so no result report is sent and no dispatcher is built.
        if (!noJump && TextUtils.isEmpty(detail.getJump_link())) {
            listener.result(Constants.ERROR_CODE_JUMP_LINK_EMPTY, "跳转规则为空，请检查配置是否正确", QuickJumpDelegate.wrapperKey(key));
            return;
        }
        JumpTypeDispatcher dispatcher = new JumpTypeDispatcher(key, FunctionType.DIRECT_JUMP.getType(), this);
        dispatcher.setJumpDetailBean(detail);
        dispatcher.dispatch();
        // the dispatcher has nothing to run for no jump, and calls back nothing
        if (noJump) {
            // The direct call still sends the game the success code and the result report.
            onSuccess(null);
        }
    }

    @Override
    public void onSuccess(Void data) {
        callback(Constants.ERROR_CODE_SUCCESS, "success");
    }

    @Override
    public void onFailure(int code, String msg) {
        callback(code, msg);
    }

    /**
     * The single exit for both outcomes tells the listener before reporting; for key "shop" and a
     * failure code c, the report params are {"jumpkey": "shop", "result": c}.
     */
    private void callback(int code, String msg) {
        Flog.d(Constants.TAG, "直接跳转结果 key=" + key + " code=" + code);
        listener.result(code, msg, QuickJumpDelegate.wrapperKey(key));
        Map<String, Object> params = new HashMap<>();
        params.put("jumpkey", key);
        params.put("result", code);
        JumpReport.report(Constants.ACTION_ALLIN_SDK_KWAIJUMP_CALLBACK, params);
    }
}

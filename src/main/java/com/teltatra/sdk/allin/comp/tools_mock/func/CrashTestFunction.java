/*
 * Sends testCrash with a null params map through AllinSDK.invoke and returns fixed text for the
 * panel to log.
 */
package com.teltatra.sdk.allin.comp.tools_mock.func;

import com.teltatra.sdk.allin.core.AllinSDK;

/** 测试崩溃：发送testCrash给崩溃模块（面板按类型8直接调用）。 */
public class CrashTestFunction extends BaseFunction {

    @Override
    public String getFuncName() {
        return "测试崩溃";
    }

    @Override
    public int getFuncType() {
        return 8;
    }

    @Override
    public String invokeSync() {
        AllinSDK.invoke("crash", "testCrash", null);
        return "crash.testCrash";
    }
}

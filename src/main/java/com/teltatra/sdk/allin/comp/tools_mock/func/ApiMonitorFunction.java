/*
 * Only the switch state lives here: the panel greys the cell from isSwitchEnable and flips it with
 * changeSwitchEnable.
 */
package com.teltatra.sdk.allin.comp.tools_mock.func;

/** API检测开关：mock开启时检测已自动开启，所以开关初始为开；面板按开关关闭（出报告）或重新开启检测。 */
public class ApiMonitorFunction extends BaseFunction {
    private boolean mSwitchEnable = true;

    @Override
    public String getFuncName() {
        return "API检测";
    }

    @Override
    public int getFuncType() {
        return 6;
    }

    @Override
    public String invokeSync() {
        // The text names what pressing the cell now does, not the current state.
        return mSwitchEnable ? "关闭API检测，生成报告" : "重新开启API检测";
    }

    public boolean isSwitchEnable() {
        return mSwitchEnable;
    }

    public void changeSwitchEnable() {
        mSwitchEnable = !mSwitchEnable;
    }
}

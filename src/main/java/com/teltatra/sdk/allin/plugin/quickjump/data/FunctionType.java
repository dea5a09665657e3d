/*
 * Lists the jump features, each with a fixed integer code from 0 to 2 that getType returns.
 */
package com.teltatra.sdk.allin.plugin.quickjump.data;

public enum FunctionType {

    // 便捷跳转
    DIRECT_JUMP(0),
    // 相册跳转
    PHOTOS_JUMP(1),
    // 调起应用市场
    APP_MARKET_JUMP(2);

    private final int functionType;

    FunctionType(int functionType) {
        this.functionType = functionType;
    }

    public int getType() {
        return functionType;
    }

}

package com.teltatra.sdk.allin.plugin.quickjump.data;

/**
 * The config's jump_type codes. A config without jump_type parses as 0, no jump.
 */
public enum JumpType {

    // 不跳转
    NO_JUMP(0),
    // 游戏内跳转，交给游戏处理
    IN_APP_JUMP(1),
    // 外部应用跳转
    OUT_APP_JUMP(2),
    // 内嵌网页跳转
    H5_JUMP(3);

    private final int jumpType;

    JumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public int getJumpType() {
        return jumpType;
    }

}

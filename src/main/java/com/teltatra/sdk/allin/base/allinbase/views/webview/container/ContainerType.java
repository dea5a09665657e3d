/*
 * Lists the ways a web view can be hosted, each with an integer code; fromType maps a code back,
 * returning UNSET when none matches.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.container;

public enum ContainerType {
    UNSET(-1),
    ACTIVITY(0),
    VIEW(1),
    ;
    public int type;
    ContainerType(int type) {
        this.type = type;
    }

    public static ContainerType fromType(int type) {
        for (ContainerType ct : values()) {
            if (ct.type == type) {
                return ct;
            }
        }
        return UNSET;
    }
}

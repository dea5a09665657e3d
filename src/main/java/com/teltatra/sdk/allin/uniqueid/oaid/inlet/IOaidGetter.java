package com.teltatra.sdk.allin.uniqueid.oaid.inlet;

/**
 * The result of the advertising id lookup (GmsImpl).
 */
public interface IOaidGetter {
    void onOaidGetSuccess(String oaid);

    void onOaidGetFailed(String message);
}

package com.teltatra.sdk.allin.uniqueid.oaid.inlet;

import com.teltatra.sdk.allin.uniqueid.oaid.providers.KIdSupplier;

/**
 * The result of OAIDManager.initSdk: the supplier that answered, or null when there is none.
 */
public interface OnOaidCallBack {
    void OnSupport(boolean isSupport, KIdSupplier supplier);
}

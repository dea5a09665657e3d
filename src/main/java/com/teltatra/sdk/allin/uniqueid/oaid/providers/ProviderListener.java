package com.teltatra.sdk.allin.uniqueid.oaid.providers;

/**
 * Asynchronous suppliers report here once their id service has answered.
 */
public interface ProviderListener {
    void OnSupport(boolean isSupport, KIdSupplier supplier);
}

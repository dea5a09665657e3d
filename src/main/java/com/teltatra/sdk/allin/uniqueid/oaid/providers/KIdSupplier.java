package com.teltatra.sdk.allin.uniqueid.oaid.providers;

/**
 * A client of one vendor's id service. A synchronous one answers isSupported and getOAID at once;
 * an asynchronous one starts in asynInit and later calls listener.OnSupport(ok, this).
 */
public interface KIdSupplier {
    boolean isSyschronize();

    void asynInit(ProviderListener listener);

    boolean isSupported();

    String getOAID();

    /** Frees what the supplier holds of the service. */
    void releaseService();
}

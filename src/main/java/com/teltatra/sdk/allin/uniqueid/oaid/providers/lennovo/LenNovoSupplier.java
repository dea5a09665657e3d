package com.teltatra.sdk.allin.uniqueid.oaid.providers.lennovo;

import android.content.Context;

import com.teltatra.sdk.allin.uniqueid.oaid.providers.IdServiceSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.ProviderListener;

/**
 * Client of Lenovo and Motorola's id service; it asks on a worker and reports to the listener.
 */
public class LenNovoSupplier extends IdServiceSupplier {

    public LenNovoSupplier(Context context, ProviderListener listener) {
        super("lenovo", listener);
    }
}

package com.teltatra.sdk.allin.uniqueid.oaid.providers.honor;

import android.content.Context;

import com.teltatra.sdk.allin.uniqueid.oaid.providers.IdServiceSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.ProviderListener;

/**
 * Client of Honor's id service; it asks on a worker and reports to the listener.
 */
public class HonorSupplier extends IdServiceSupplier {

    public HonorSupplier(Context context, ProviderListener listener) {
        super("honor", listener);
    }
}

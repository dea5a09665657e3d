package com.teltatra.sdk.allin.uniqueid.oaid.providers.oppo;

import android.content.Context;

import com.teltatra.sdk.allin.uniqueid.oaid.providers.IdServiceSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.ProviderListener;

/**
 * Client of OPPO and OnePlus's id service; it asks on a worker and reports to the listener.
 */
public class OpSupplier extends IdServiceSupplier {

    public OpSupplier(Context context, ProviderListener listener) {
        super("oppo", listener);
    }
}

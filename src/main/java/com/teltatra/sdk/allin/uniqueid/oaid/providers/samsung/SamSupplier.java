package com.teltatra.sdk.allin.uniqueid.oaid.providers.samsung;

import android.content.Context;

import com.teltatra.sdk.allin.uniqueid.oaid.providers.IdServiceSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.ProviderListener;

/**
 * Client of Samsung's id service; it asks on a worker and reports to the listener.
 */
public class SamSupplier extends IdServiceSupplier {

    public SamSupplier(Context context, ProviderListener listener) {
        super("samsung", listener);
    }
}

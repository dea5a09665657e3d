package com.teltatra.sdk.allin.uniqueid.oaid.providers.zte;

import android.content.Context;

import com.teltatra.sdk.allin.uniqueid.oaid.providers.IdServiceSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.ProviderListener;

/**
 * Client of ZTE and Freeme's id service; it asks on a worker and reports to the listener.
 */
public class ZteSupplier extends IdServiceSupplier {

    public ZteSupplier(Context context, ProviderListener listener) {
        super("zte", listener);
    }
}

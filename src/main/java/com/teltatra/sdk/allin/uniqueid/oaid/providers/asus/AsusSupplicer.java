package com.teltatra.sdk.allin.uniqueid.oaid.providers.asus;

import android.content.Context;

import com.teltatra.sdk.allin.uniqueid.oaid.providers.IdServiceSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.ProviderListener;

/**
 * Client of ASUS's id service; it asks on a worker and reports to the listener.
 */
public class AsusSupplicer extends IdServiceSupplier {

    public AsusSupplicer(Context context, ProviderListener listener) {
        super("asus", listener);
    }
}

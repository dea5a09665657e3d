package com.teltatra.sdk.allin.uniqueid.oaid.providers.nubia;

import android.content.Context;

import com.teltatra.sdk.allin.uniqueid.oaid.providers.IdServiceSupplier;

/**
 * Client of Nubia's id service; it answers at once.
 */
public class NubiaSupplier extends IdServiceSupplier {

    public NubiaSupplier(Context context) {
        super("nubia", null);
    }
}

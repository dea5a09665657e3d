package com.teltatra.sdk.allin.uniqueid.oaid.providers.xiomi;

import android.content.Context;

import com.teltatra.sdk.allin.uniqueid.oaid.providers.IdServiceSupplier;

/**
 * Client of Xiaomi's id service; it answers at once.
 */
public class MiSupplier extends IdServiceSupplier {

    public MiSupplier(Context context) {
        super("xiaomi", null);
    }
}

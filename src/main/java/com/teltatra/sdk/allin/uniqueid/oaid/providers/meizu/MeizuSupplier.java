package com.teltatra.sdk.allin.uniqueid.oaid.providers.meizu;

import android.content.Context;

import com.teltatra.sdk.allin.uniqueid.oaid.providers.IdServiceSupplier;

/**
 * Client of Meizu's id service; it answers at once.
 */
public class MeizuSupplier extends IdServiceSupplier {

    public MeizuSupplier(Context context) {
        super("meizu", null);
    }
}

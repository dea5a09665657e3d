package com.teltatra.sdk.allin.uniqueid.oaid.providers.vivo;

import android.content.Context;

import com.teltatra.sdk.allin.uniqueid.oaid.providers.IdServiceSupplier;

/**
 * Client of vivo's id service; it answers at once.
 */
public class VivoSupplier extends IdServiceSupplier {

    public VivoSupplier(Context context) {
        super("vivo", null);
    }

    /** The app id that vivo's service keys the app's own ids (VAID, AAID) by; only the OAID is read here, so it is not kept. */
    public void setAppId(String appId) {
    }
}

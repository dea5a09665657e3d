package com.teltatra.sdk.allin.uniqueid.oaid.providers.gms;

import android.content.Context;
import android.text.TextUtils;

import com.teltatra.sdk.allin.uniqueid.oaid.inlet.IOaidGetter;

import stubs.phone.IdServices;

/**
 * Client of Google Play services' advertising-id service. It may block, so OAIDManager runs it on
 * its own thread.
 */
public class GmsImpl {

    public GmsImpl(Context context) {
    }

    public void doHandle(IOaidGetter getter) {
        String[] ids = IdServices.ask("gms");
        if (ids != null && !TextUtils.isEmpty(ids[0])) {
            getter.onOaidGetSuccess(ids[0]);
        } else {
            getter.onOaidGetFailed("no advertising id service");
        }
    }
}

package com.teltatra.sdk.allin.uniqueid.oaid.providers.huawei;

import android.content.Context;

import com.teltatra.sdk.allin.uniqueid.oaid.providers.IdServiceSupplier;
import com.teltatra.sdk.allin.uniqueid.oaid.providers.ProviderListener;

/**
 * Client of Huawei's id service; it asks on a worker and reports to the listener. isHonor marks an
 * Honor phone on EMUI, which has the same service.
 */
public class HuaweiSupplier extends IdServiceSupplier {

    public HuaweiSupplier(Context context, boolean isHonor, ProviderListener listener) {
        super("huawei", listener);
    }

    /** The backup OAID, the second id that Huawei's service answers. */
    public String getOAID_BACKUP() {
        return id(1);
    }
}

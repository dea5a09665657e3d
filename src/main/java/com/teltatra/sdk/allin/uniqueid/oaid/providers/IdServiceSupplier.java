package com.teltatra.sdk.allin.uniqueid.oaid.providers;

import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.uniqueid.utils.ULog;

import stubs.phone.IdServices;

/**
 * What the vendor suppliers share: the client of the phone's id service that the supplier names.
 * A supplier built without a listener asks at once in isSupported; the others ask on a worker in
 * asynInit and report through ProviderListener.OnSupport(ok, this).
 */
public abstract class IdServiceSupplier implements KIdSupplier {
    private final String mService;
    private final boolean mSync;
    private volatile String[] mIds;

    protected IdServiceSupplier(String service, ProviderListener listener) {
        mService = service;
        mSync = listener == null;
    }

    private boolean load() {
        mIds = IdServices.ask(mService);
        ULog.i(mService + " id service answered " + (mIds != null));
        return !TextUtils.isEmpty(getOAID());
    }

    @Override
    public boolean isSyschronize() {
        return mSync;
    }

    @Override
    public void asynInit(final ProviderListener listener) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                listener.OnSupport(load(), IdServiceSupplier.this);
            }
        });
    }

    @Override
    public boolean isSupported() {
        return load();
    }

    @Override
    public String getOAID() {
        return id(0);
    }

    protected String id(int index) {
        String[] ids = mIds;
        return ids != null && ids.length > index ? ids[index] : null;
    }

    @Override
    public void releaseService() {
        mIds = null;
    }
}

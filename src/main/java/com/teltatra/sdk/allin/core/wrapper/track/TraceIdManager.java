package com.teltatra.sdk.allin.core.wrapper.track;

import java.util.UUID;

/**
 * Trace ids that tie the reports of one flow together: a payment (generated when its order is created) and an
 * upgrade check (generated when the check starts).
 */
public class TraceIdManager {
    private volatile String mPayTraceId;
    private volatile String mUpdateTraceId;

    private static class Holder {
        private static final TraceIdManager INSTANCE = new TraceIdManager();
    }

    public static TraceIdManager getInstance() {
        return Holder.INSTANCE;
    }

    public String generatePayTraceId() {
        mPayTraceId = UUID.randomUUID().toString();
        return mPayTraceId;
    }

    /** The id of the latest payment, null before the first. */
    public String getPayTraceId() {
        return mPayTraceId;
    }

    public String generateUpdateTraceId() {
        mUpdateTraceId = UUID.randomUUID().toString();
        return mUpdateTraceId;
    }

    /** The id of the latest upgrade check, null before the first. */
    public String getUpdateTraceId() {
        return mUpdateTraceId;
    }
}

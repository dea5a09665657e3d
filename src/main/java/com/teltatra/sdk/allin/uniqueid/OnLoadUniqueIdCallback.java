package com.teltatra.sdk.allin.uniqueid;

/**
 * Gets the real OAID, or "" when none was obtained, once per supplier report.
 */
public interface OnLoadUniqueIdCallback {
    void onLoad(String id);
}

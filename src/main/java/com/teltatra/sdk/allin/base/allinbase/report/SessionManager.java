package com.teltatra.sdk.allin.base.allinbase.report;

import java.util.UUID;

/** The id of this run of the app, sent with every report. */
public class SessionManager {
    private final String mSessionId = UUID.randomUUID().toString();

    private static class Holder {
        private static final SessionManager INSTANCE = new SessionManager();
    }

    public static SessionManager getInstance() {
        return Holder.INSTANCE;
    }

    public String getSessionId() {
        return mSessionId;
    }
}

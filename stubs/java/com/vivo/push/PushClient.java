// Stand-in for vivo's push SDK client and the phone's push service behind it (not served by any
// registry). A run says what the phone answers with setPhone; by default the phone supports push,
// turns it on with state 0 and has no reg id yet.
package com.vivo.push;

import android.content.Context;

import com.vivo.push.listener.IPushQueryActionListener;

public class PushClient {
    /** turnOnPush's state before initialize with the privacy statement agreed, or on a phone without push. */
    private static final int STATE_NOT_READY = 101;

    private static final PushClient INSTANCE = new PushClient();
    private static boolean phoneSupport = true;
    private static int phoneState = 0;
    private static String phoneRegId;

    private boolean initialized;
    private boolean turnedOn;

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    /** What the phone's push service answers: its support flag, turnOnPush's state, and the reg id (null: getRegId fails). */
    public static void setPhone(boolean support, int state, String regId) {
        phoneSupport = support;
        phoneState = state;
        phoneRegId = regId;
    }

    public void initialize(PushConfig config) {
        initialized = config.agreePrivacyStatement;
    }

    public void turnOnPush(IPushActionListener listener) {
        int state = initialized && phoneSupport ? phoneState : STATE_NOT_READY;
        turnedOn = state == 0 || state == 1;
        listener.onStateChanged(state);
    }

    public boolean isSupport() {
        return phoneSupport;
    }

    public void getRegId(IPushQueryActionListener listener) {
        if (!turnedOn) {
            listener.onFail(STATE_NOT_READY);
        } else if (phoneRegId == null) {
            listener.onFail(-1);
        } else {
            listener.onSuccess(phoneRegId);
        }
    }
}

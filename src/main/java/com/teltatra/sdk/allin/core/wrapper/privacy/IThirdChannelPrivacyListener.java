package com.teltatra.sdk.allin.core.wrapper.privacy;

/** The user's privacy choice before a third-party channel's login. */
public interface IThirdChannelPrivacyListener {
    void onPrivacyCallback(boolean agree, Object... extras);
}

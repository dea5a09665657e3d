package com.teltatra.sdk.allin.plugin.privacy_cn.interfaces;

/** The privacy dialog's choices: agree, decline, and back. */
public interface OnPrivacyViewClickListener {
    void positive();

    void negative();

    void cancel();
}

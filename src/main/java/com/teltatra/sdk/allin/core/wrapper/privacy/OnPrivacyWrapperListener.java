package com.teltatra.sdk.allin.core.wrapper.privacy;

/** The answer of the privacy step at SDK init: agree lets the start go on. */
public interface OnPrivacyWrapperListener {
    void onNext(boolean agree);
}

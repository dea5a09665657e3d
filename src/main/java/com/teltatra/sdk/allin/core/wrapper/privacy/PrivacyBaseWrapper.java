package com.teltatra.sdk.allin.core.wrapper.privacy;

import com.teltatra.sdk.allin.core.wrapper.BaseCoreWrapper;

/** Base of the privacy module's wrapper, loaded by ClassUtils.classLoadingPrivacy. */
public class PrivacyBaseWrapper extends BaseCoreWrapper {
}

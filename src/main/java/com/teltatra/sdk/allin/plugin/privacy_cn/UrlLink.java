package com.teltatra.sdk.allin.plugin.privacy_cn;

import android.app.Activity;
import android.text.method.LinkMovementMethod;

/** Opens a tapped link of the protocol text in the SDK's web view. */
public class UrlLink extends LinkMovementMethod {
    private final Activity mActivity;

    public UrlLink(Activity activity) {
        mActivity = activity;
    }
}

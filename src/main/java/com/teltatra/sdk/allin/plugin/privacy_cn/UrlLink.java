/*
 * Replaces each URLSpan of the protocol text, when this movement method is attached to a TextView,
 * with one whose click goes to PrivacyManager.openPage with the kept activity.
 */
package com.teltatra.sdk.allin.plugin.privacy_cn;

import android.app.Activity;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/** Makes the links of the protocol text open in the SDK's web view instead of an outside browser. */
public class UrlLink extends LinkMovementMethod {
    private final Activity mActivity;

    public UrlLink(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        super.initialize(widget, text);
        for (URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            // The new span takes the old one's start, end and flags, so the link keeps its range
            // and behaviour; removing the old span afterwards leaves one clickable span per link.
            text.setSpan(new URLSpan(link.getURL()) {
                @Override
                public void onClick(View view) {
                    PrivacyManager.openPage(mActivity, getURL());
                }
            }, text.getSpanStart(link), text.getSpanEnd(link), text.getSpanFlags(link));
            text.removeSpan(link);
        }
    }
}

/*
 * Lets code see a back press for a web view first and decide whether to consume it.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;

public interface InterceptBackPressedListener {
    /** true: back is consumed here. */
    boolean interceptBack(AllinWebView allinWebView);
}

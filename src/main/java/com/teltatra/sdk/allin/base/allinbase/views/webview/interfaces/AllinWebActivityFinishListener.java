/*
 * A callback with no arguments, run when a web screen finishes.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces;

public interface AllinWebActivityFinishListener {
    void finish();
}

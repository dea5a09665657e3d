/*
 * Receives an activity result with its request code, result code and data.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces;

import android.content.Intent;

public interface AllinWebActivityOnActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}

package com.teltatra.sdk.allin.plugin.quickjump.internal;

import org.json.JSONObject;

/** The game opens its own page for an in-app jump. */
public interface OnInnerJumpListener {

    /**
     * @param data {"hasNext": more images follow in the photo sequence (call quickJump with the
     *             same key to go on), "scheme": the configured jump link}
     */
    void onInnerJump(JSONObject data);
}

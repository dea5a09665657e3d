package com.teltatra.sdk.allin.plugin.quickjump.internal;

import org.json.JSONObject;

/** Told when the player taps the store button of the app-market dialog. */
public interface OnClickAppMarketListener {

    /**
     * @param data {"jumpkey", "jump_link": the store link being opened}
     */
    void onClickAppMarket(JSONObject data);
}

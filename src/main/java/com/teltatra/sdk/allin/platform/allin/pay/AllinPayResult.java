package com.teltatra.sdk.allin.platform.allin.pay;

import org.json.JSONException;
import org.json.JSONObject;

/** What the game gets back with a pay result: the product and its extension. */
public class AllinPayResult {
    private String productId;
    private String productName;
    private String extension;

    public void updateData(String productId, String productName, String extension) {
        this.productId = productId;
        this.productName = productName;
        this.extension = extension;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("productId", productId);
            json.put("productName", productName);
            json.put("extension", extension);
        } catch (JSONException ignored) {
            // string values never fail
        }
        return json;
    }
}

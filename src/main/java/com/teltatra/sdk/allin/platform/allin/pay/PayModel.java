package com.teltatra.sdk.allin.platform.allin.pay;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One payment: the game's pay params (productId, productName, price, currencyType, extension...) and the order
 * data that the pay host answered for them.
 */
public class PayModel {
    private final Map<String, Object> mParams;
    private String mOrderData;

    public PayModel(Map<String, Object> params) {
        mParams = params == null ? new HashMap<>() : params;
    }

    /** A pay param as text, "" when the game gave none. */
    public String getParamsValue(String key) {
        Object value = mParams.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** The product's name as the game gave it, else its id. */
    public String getProductName(String productId) {
        String name = getParamsValue("productName");
        return TextUtils.isEmpty(name) ? productId : name;
    }

    /** The order: JSON {"sign", "biz_content": JSON string of the order fields}. */
    public String getOrderData() {
        return mOrderData;
    }

    public void setOrderData(String orderData) {
        mOrderData = orderData;
    }

    public JSONObject toJson() {
        return new JSONObject(mParams);
    }
}

/*
 * Holds one event's action, its client time in milliseconds and its parameters, and turns them
 * into the object TrackerBean nests as eventPackage.
 */
package com.teltatra.sdk.allin.plugin.hive.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/** One event: its action, when it happened on the client and its parameters. */
public class EventPackageBean {
    private String action;
    private long clientTimestamp;
    private HashMap<String, Object> elementParams;

    public void setAction(String action) {
        this.action = action;
    }

    public void setClientTimestamp(long clientTimestamp) {
        this.clientTimestamp = clientTimestamp;
    }

    public void setElementParams(HashMap<String, Object> elementParams) {
        this.elementParams = elementParams;
    }

    /**
     * A missing parameter map becomes an empty object, so elementParams is always present; a null
     * action is left out, because JSONObject.put with null removes the key.
     */
    JSONObject toJSON() throws JSONException {
        return new JSONObject()
                .put("action", action)
                .put("clientTimestamp", clientTimestamp)
                .put("elementParams", new JSONObject(elementParams != null ? elementParams : new HashMap<>()));
    }
}

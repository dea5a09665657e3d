/*
 * Holds one tracked record and turns it into the JSON object HiveTracker puts in each upload
 * array, nesting the common and event packages' own JSON.
 */
package com.teltatra.sdk.allin.plugin.hive.bean;

import org.json.JSONException;
import org.json.JSONObject;

/** One uploaded tracker record: common package, client increment id, event package and time zone. */
public class TrackerBean {
    /**
     * Null until upload for records tracked before init; HiveTracker fills it in then.
     */
    private CommonPackageBean commonPackage;
    private long clientIncrementId;
    private EventPackageBean eventPackage;
    private String timeZone;

    public CommonPackageBean getCommonPackage() {
        return commonPackage;
    }

    public void setCommonPackage(CommonPackageBean commonPackage) {
        this.commonPackage = commonPackage;
    }

    public void setClientIncrementId(long clientIncrementId) {
        this.clientIncrementId = clientIncrementId;
    }

    public void setEventPackage(EventPackageBean eventPackage) {
        this.eventPackage = eventPackage;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * A null package or time zone leaves its key out, because JSONObject.put with null removes it;
     * the increment id is always written, and it is 0 if never set.
     */
    public JSONObject toJSON() throws JSONException {
        return new JSONObject()
                .put("commonPackage", commonPackage != null ? commonPackage.toJSON() : null)
                .put("clientIncrementId", clientIncrementId)
                .put("eventPackage", eventPackage != null ? eventPackage.toJSON() : null)
                .put("timeZone", timeZone);
    }
}

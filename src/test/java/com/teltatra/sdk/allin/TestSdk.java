package com.teltatra.sdk.allin;

import com.teltatra.sdk.allin.base.allinbase.interfaces.SingleClickUtils;
import com.teltatra.sdk.allin.core.wrapper.track.TrackingTemplate;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** What several tests need around the SDK. */
public final class TestSdk {

    /**
     * Every test's clock starts anew while SingleClickUtils keeps its last calls: clears them, so that the
     * privacy step's fast-click window doesn't drop a test's AllinSDK.init.
     */
    public static void clearFastClicks() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(SingleClickUtils.class, "LAST_CALLS")).clear();
    }

    /** A hive tracker ("test-hive") that adds every event that reaches it to reports as "name {params}". */
    public static TrackingTemplate tracker(List<String> reports) {
        return new TrackingTemplate() {
            protected void doTrack(String name, Map<String, Object> params) {
                reports.add(name + " " + new JSONObject(params));
            }
            public String getTrackingName() { return "test-hive"; }
            public String getTrackingVersion() { return "1"; }
        };
    }
}

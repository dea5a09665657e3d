package com.teltatra.sdk.allin.core.wrapper.track;

import android.app.Application;
import android.content.Context;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the tracking plugins. A plugin joins the trackers that Reporter hands events to once its
 * onAppCreate or init has run.
 */
public abstract class TrackingTemplate {

    private static final CopyOnWriteArrayList<TrackingTemplate> TRACKERS = new CopyOnWriteArrayList<>();

    /** The tracking plugins that have started, in the order they started. */
    public static List<TrackingTemplate> getTrackers() {
        return TRACKERS;
    }

    public void attachBaseContext(Application app, Context context, String configJson) {
    }

    public void onAppCreate(Context context) {
        register();
    }

    public void init() {
        register();
    }

    private void register() {
        if (TRACKERS.addIfAbsent(this)) {
            Flog.d(getTag(), "tracker registered: " + getTrackingName() + " " + getTrackingVersion());
        }
    }

    public void track(String name, Map<String, Object> params) {
        doTrack(name, params);
    }

    protected abstract void doTrack(String name, Map<String, Object> params);

    public String getTag() {
        return getClass().getSimpleName();
    }

    public abstract String getTrackingName();

    public abstract String getTrackingVersion();
}

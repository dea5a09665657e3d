/*
 * Collects events into an in-memory queue and posts them in batches to the collector at the
 * configured host. track builds each record, then either uploads at once when reportCount records
 * are queued or arms a single delayed main-looper message that calls upload after reportInterval
 * seconds. upload takes up to reportCount records off the queue head under the lock, serialises
 * them outside it and posts them. uploadDone puts a failed batch back at the head and sets failed,
 * so the retry waits for the timer, or chains another upload while the queue stays full. The
 * queue, the failed flag and the config are shared between track callers, the main thread and the
 * network callbacks.
 */
package com.teltatra.sdk.allin.plugin.hive;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.plugin.hive.bean.CommonPackageBean;
import com.teltatra.sdk.allin.plugin.hive.bean.EventPackageBean;
import com.teltatra.sdk.allin.plugin.hive.bean.ResponseBean;
import com.teltatra.sdk.allin.plugin.hive.bean.TrackerBean;
import com.teltatra.sdk.allin.plugin.hive.internal.HiveConfig;
import com.teltatra.sdk.allin.plugin.hive.network.HiveUploadRequestV2;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Queues events as tracker records (common package with the config's fixed and dynamic fields, a
 * client increment id, event package, time zone) and uploads them in batches: when the report
 * count is reached, else one report interval after a record is queued. A failed batch goes back to
 * the queue and is sent again one interval later; past the cache count the oldest records are dropped.
 */
public class HiveTracker {
    private static final String TAG = "HiveTracker";
    private static final int MSG_UPLOAD = 1;
    /**
     * Keys asked of the config's DynamicParamListener for each common package; a null answer
     * leaves the field out, since CommonPackageBean.put skips nulls.
     */
    private static final String[] DYNAMIC_KEYS = {"getServerId", "getGameId", "getSessionId", "getDeviceId",
            "getDeviceUA", "getGlobalId", "getAcceptLanguage"};

    /**
     * Pending records in track order, guarded by this object's monitor; the head is the oldest,
     * and it is uploaded first and trimmed first.
     */
    private final List<TrackerBean> queue = new ArrayList<>();
    /**
     * Numbers records 1, 2, 3... in track order across threads; a record put back after a failed
     * upload keeps its number.
     */
    private final AtomicLong incrementId = new AtomicLong();
    private volatile HiveConfig config;
    /** after a failed upload, the next one waits for the interval */
    private volatile boolean failed;
    /**
     * Runs on the main looper; clearing failed before upload lets the timer send the retry, while
     * track and uploadDone hold back early uploads as long as failed is set.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        failed = false;
        upload();
        return true;
    });

    /**
     * The instance is built on the first getInstance call, once, under the JVM's
     * class-initialisation lock.
     */
    private static class Holder {
        private static final HiveTracker INSTANCE = new HiveTracker();
    }

    public static HiveTracker getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Activity activity, HiveConfig config) {
        this.config = config;
        Flog.d(TAG, "init host:" + config.getHost());
        scheduleUpload();
    }

    private void scheduleUpload() {
        HiveConfig config = this.config;
        // Only one timer is pending at a time, so a later call doesn't push the deadline back;
        // with reportInterval 30 the delay is 30000 ms.
        if (config != null && !handler.hasMessages(MSG_UPLOAD)) {
            handler.sendEmptyMessageDelayed(MSG_UPLOAD, config.getReportInterval() * 1000L);
        }
    }

    public void track(String name, Map<String, Object> params) {
        HiveConfig config = this.config;
        EventPackageBean event = new EventPackageBean();
        event.setAction(name);
        event.setClientTimestamp(System.currentTimeMillis());
        // Copies the caller's map so later changes to it don't alter the queued event; null params
        // become an empty map.
        event.setElementParams(params != null ? new HashMap<>(params) : new HashMap<>());
        TrackerBean tracker = new TrackerBean();
        // an event tracked before init gets its common package when it is uploaded
        tracker.setCommonPackage(config != null ? commonPackage(config) : null);
        tracker.setClientIncrementId(incrementId.incrementAndGet());
        tracker.setEventPackage(event);
        tracker.setTimeZone(TimeZone.getDefault().getDisplayName());
        boolean full;
        synchronized (this) {
            queue.add(tracker);
            trimQueue();
            // Uploads at once only after init, once the batch size is reached, and not while a
            // failed batch waits for its timer; with reportCount 20 the 20th queued record
            // triggers it.
            full = config != null && queue.size() >= config.getReportCount() && !failed;
        }
        Flog.d(TAG, "track " + name);
        // Called outside the lock, because upload takes the lock itself.
        if (full) {
            upload();
        } else {
            scheduleUpload();
        }
    }

    /**
     * The fixed params plus the dynamic values as of this call; without a listener every dynamic
     * field is null and so left out.
     */
    private CommonPackageBean commonPackage(HiveConfig config) {
        CommonPackageBean common = new CommonPackageBean();
        for (Map.Entry<String, Object> entry : config.getCommonParams().entrySet()) {
            common.put(entry.getKey(), entry.getValue());
        }
        HiveConfig.DynamicParamListener listener = config.getDynamicParamListener();
        for (String key : DYNAMIC_KEYS) {
            // "getServerId" -> "serverId"
            common.put(Character.toLowerCase(key.charAt(3)) + key.substring(4),
                    listener != null ? listener.getDynamicParam(key) : null);
        }
        return common;
    }

    private void trimQueue() {
        // Callers hold the lock. A cap of 0 or less, or no config, keeps everything; with a cap of
        // 100 and 101 records queued, the oldest one is dropped.
        int max = config != null ? config.getMaxCacheCount() : 0;
        while (max > 0 && queue.size() > max) {
            queue.remove(0);
        }
    }

    private void upload() {
        HiveConfig config = this.config;
        // Without a config or host nothing is sent and the records stay queued.
        if (config == null || TextUtils.isEmpty(config.getHost())) {
            return;
        }
        List<TrackerBean> batch;
        synchronized (this) {
            if (queue.isEmpty()) {
                return;
            }
            // A view over the head: clearing it after the copy removes exactly these records, so
            // with 25 queued and reportCount 20, 20 are sent and 5 stay.
            List<TrackerBean> head = queue.subList(0, Math.min(queue.size(), config.getReportCount()));
            batch = new ArrayList<>(head);
            head.clear();
        }
        JSONArray array = new JSONArray();
        try {
            for (TrackerBean tracker : batch) {
                // Records tracked before init get their common package here, with dynamic values
                // as of upload time.
                if (tracker.getCommonPackage() == null) {
                    tracker.setCommonPackage(commonPackage(config));
                }
                array.put(tracker.toJSON());
            }
        } catch (JSONException e) {
            Flog.e(TAG, "tracker json failed: " + e.getMessage());
        }
        KwaiHttp.ins().create(HiveUploadRequestV2.class)
                .uploadTrackerData(config.getHost(), config.getAppId(), array)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<ResponseBean>() {
                    @Override
                    public void onResponse(ResponseBean result) {
                        Flog.d(TAG, "uploaded " + batch.size() + " record(s), status " + result.getStatus());
                        // Any response counts as delivered, whatever its status.
                        uploadDone(null);
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        Flog.d(TAG, "upload failed, kept for the next upload: " + e.getMessage());
                        uploadDone(batch);
                    }
                });
    }

    /**
     * A null argument means the batch was delivered.
     */
    private void uploadDone(List<TrackerBean> failedBatch) {
        boolean full;
        synchronized (this) {
            failed = failedBatch != null;
            if (failed) {
                // Put back at the head so the order stays oldest first; the trim then drops the
                // oldest records if new ones arrived meanwhile.
                queue.addAll(0, failedBatch);
                trimQueue();
            }
            if (queue.isEmpty()) {
                return;
            }
            // After a delivery the next full batch goes straight away; after a failure the retry
            // waits for the timer, which clears failed.
            full = !failed && queue.size() >= config.getReportCount();
        }
        if (full) {
            upload();
        } else {
            scheduleUpload();
        }
    }
}

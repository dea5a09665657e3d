/*
 * Backend stand-in: the push token store. POST /rest/push/token/upload with the form fields app_id,
 * device_id, channel and token records the upload, keeps the token per app, device and channel, and
 * answers {"status", "changed", "message"}: status 1 when the app id is in the data file and no field
 * is blank; changed when the token differs from the one kept before.
 */

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushRoutes {
    private static final String[] FIELDS = {"app_id", "device_id", "channel", "token"};

    static void register(Backend backend) {
        Map<String, String> tokens = new ConcurrentHashMap<>();
        backend.route("POST", "/rest/push/token/upload", request -> {
            JsonObject upload = new JsonObject();
            String missing = null;
            for (String field : FIELDS) {
                String value = request.param(field);
                upload.addProperty(field, value);
                if ((value == null || value.trim().isEmpty()) && missing == null) {
                    missing = field;
                }
            }
            backend.record("push_token", upload);

            String appId = request.param("app_id");
            boolean known = backend.app(appId) != null;
            boolean taken = known && missing == null;
            String previous = taken ? tokens.put(appId + "/" + request.param("device_id") + "/"
                    + request.param("channel"), request.param("token")) : null;
            JsonObject answer = new JsonObject();
            answer.addProperty("status", taken ? 1 : 0);
            answer.addProperty("changed", taken && !request.param("token").equals(previous));
            answer.addProperty("message", missing != null ? "missing " + missing
                    : !known ? "unknown app_id " + appId : "ok");
            return answer;
        });
    }
}

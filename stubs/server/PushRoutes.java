/*
 * Backend stand-in: the push token uploads. POST /rest/push/token/upload with the form fields app_id,
 * device_id, channel and token records the upload and answers {"status", "message"}: status 1 when
 * the app id is in the data file and no field is blank.
 */

import com.google.gson.JsonObject;

public class PushRoutes {
    private static final String[] FIELDS = {"app_id", "device_id", "channel", "token"};

    static void register(Backend backend) {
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
            JsonObject answer = new JsonObject();
            answer.addProperty("status", known && missing == null ? 1 : 0);
            answer.addProperty("message", missing != null ? "missing " + missing
                    : !known ? "unknown app_id " + appId : "ok");
            return answer;
        });
    }
}

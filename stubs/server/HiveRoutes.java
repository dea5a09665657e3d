/*
 * Backend stand-in: the hive collector. POST /rest/hive/v2/upload?app_id=... takes a JSON array of
 * tracker records, records the batch and answers {"status", "received", "message"}: status 1 when
 * the app id is in the data file and every record has a commonPackage and an eventPackage action.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class HiveRoutes {

    static void register(Backend backend) {
        backend.route("POST", "/rest/hive/v2/upload", request -> {
            String appId = request.param("app_id");
            JsonArray batch = request.json().getAsJsonArray();
            int valid = 0;
            for (JsonElement element : batch) {
                JsonObject record = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
                JsonObject event = record.has("eventPackage") && record.get("eventPackage").isJsonObject()
                        ? record.getAsJsonObject("eventPackage") : null;
                if (record.has("commonPackage") && record.get("commonPackage").isJsonObject()
                        && event != null && event.has("action")) {
                    valid++;
                }
            }
            JsonObject upload = new JsonObject();
            upload.addProperty("app_id", appId);
            upload.add("records", batch);
            backend.record("hive", upload);

            boolean known = backend.app(appId) != null;
            JsonObject answer = new JsonObject();
            answer.addProperty("status", known && valid == batch.size() && valid > 0 ? 1 : 0);
            answer.addProperty("received", batch.size());
            answer.addProperty("message", !known ? "unknown app_id " + appId
                    : valid < batch.size() || valid == 0 ? (batch.size() - valid) + " record(s) without commonPackage or eventPackage.action"
                    : "ok");
            return answer;
        });
    }
}

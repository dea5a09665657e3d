/*
 * Backend stand-in: the debug tool's mock switch. GET /rest/tools/mock/switch?app_id=...&device_id=...
 * answers {"result", "open", "message"}: open when the device id is in the app's "mockDevices" list
 * of the data file; result 0 for an app id that the data file doesn't hold.
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class MockRoutes {

    static void register(Backend backend) {
        backend.route("GET", "/rest/tools/mock/switch", request -> {
            JsonObject app = backend.app(request.param("app_id"));
            String deviceId = request.param("device_id");
            boolean open = false;
            if (app != null && app.has("mockDevices")) {
                for (JsonElement device : app.getAsJsonArray("mockDevices")) {
                    open |= device.getAsString().equals(deviceId);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("result", app != null ? 1 : 0);
            answer.addProperty("open", open);
            answer.addProperty("message", app == null ? "unknown app_id " + request.param("app_id")
                    : open ? "mock open for " + deviceId : "no mock for " + deviceId);
            return answer;
        });
    }
}

/*
 * Backend stand-in: the privacy host. GET /rest/privacy/protocol/content?app_id=&channel=&package_channel=
 * answers {"result", "content", "message"}: the data file's "privacy" consent text (HTML) for the channel (or
 * its "default"), with the app's name and this host's protocol page links filled in; result 0 for an unknown app.
 * GET /privacy/protocol?type= answers that protocol's page (HTML) from the data file's "protocolPages"; 404 if none.
 */

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class PrivacyRoutes {

    static void register(Backend backend) {
        backend.route("GET", "/rest/privacy/protocol/content", request -> {
            JsonObject app = backend.app(request.param("app_id"));
            JsonObject answer = new JsonObject();
            if (app == null) {
                answer.addProperty("result", 0);
                answer.addProperty("message", "unknown app_id " + request.param("app_id"));
                return answer;
            }
            JsonObject texts = backend.data().getAsJsonObject("privacy");
            String channel = request.param("channel");
            String text = texts.get(channel != null && texts.has(channel) ? channel : "default").getAsString();
            answer.addProperty("result", 1);
            answer.addProperty("content", text.replace("{app}", app.get("name").getAsString())
                    .replace("{host}", "http://" + request.headers.get("host")));
            answer.addProperty("message", "ok");
            return answer;
        });
        backend.route("GET", "/privacy/protocol", request -> {
            JsonObject pages = backend.data().getAsJsonObject("protocolPages");
            String type = request.param("type");
            if (type == null || !pages.has(type)) {
                throw new Backend.Status(404, "no protocol page " + type);
            }
            return pages.get(type).getAsString().getBytes(StandardCharsets.UTF_8);
        });
    }
}

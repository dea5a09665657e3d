/*
 * Backend stand-in: the SDK's login server and pay host for the channel platform. Login checks that the
 * channel's credentials (openId, authToken) are present and answers the SDK user of that channel account (a
 * game id fixed per app, channel and openId, and a new token). Orders live in memory: create answers the
 * order data for the channel's cashier (biz_content signed with the app's "platform.payKey"), the payment
 * notice at the order's notifyUrl marks it paid, status answers code 0 only for a paid order. Answers are
 * {code, msg, data}; an unknown app id is an HTTP 404.
 */

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PlatformRoutes {
    private static final Map<String, JsonObject> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicInteger ORDER_COUNT = new AtomicInteger();

    static void register(Backend backend) {
        backend.route("POST", "/rest/platform/login", request -> {
            String appId = request.param("app_id");
            platform(backend, appId);
            JsonObject credentials = request.json().getAsJsonObject();
            if (text(credentials, "openId", "").isEmpty() || text(credentials, "authToken", "").isEmpty()) {
                return answer(10100, "missing channel credentials", null);
            }
            String account = appId + "/" + request.param("channel") + "/" + credentials.get("openId").getAsString();
            JsonObject user = new JsonObject();
            user.addProperty("gameId", "g_" + UUID.nameUUIDFromBytes(account.getBytes(StandardCharsets.UTF_8))
                    .toString().replace("-", "").substring(0, 12));
            user.addProperty("gameToken", UUID.randomUUID().toString());
            return answer(0, "ok", user);
        });
        backend.route("POST", "/rest/pay/order/create", request -> {
            String appId = request.param("app_id");
            JsonObject platform = platform(backend, appId);
            JsonObject params = request.json().getAsJsonObject();
            if (!params.has("productId") || !params.has("price")) {
                return answer(20003, "productId and price are required", null);
            }
            String cpOrderNumber = "cp" + System.currentTimeMillis() + "_" + ORDER_COUNT.incrementAndGet();
            String productName = text(params, "productName", params.get("productId").getAsString());
            JsonObject content = new JsonObject();
            content.addProperty("notifyUrl", "http://" + request.headers.get("host") + "/rest/pay/order/notify");
            content.addProperty("cpOrderNumber", cpOrderNumber);
            content.addProperty("extInfo", text(params, "extension", ""));
            content.addProperty("orderAmount", params.get("price").getAsString());
            content.addProperty("productName", productName);
            content.addProperty("productDesc", text(params, "productDesc", productName));
            JsonObject order = new JsonObject();
            order.addProperty("sign", sha256(content + platform.get("payKey").getAsString()));
            order.addProperty("biz_content", content.toString());
            JsonObject state = new JsonObject();
            state.addProperty("cpOrderNumber", cpOrderNumber);
            state.addProperty("appId", appId);
            state.addProperty("gameId", request.param("game_id"));
            state.addProperty("status", "created");
            ORDERS.put(cpOrderNumber, state);
            return answer(0, "ok", order);
        });
        // the channel's payment notice, sent to the order's notifyUrl
        backend.route("POST", "/rest/pay/order/notify", request -> {
            JsonObject notice = request.json().getAsJsonObject();
            JsonObject order = ORDERS.get(text(notice, "cpOrderNumber", ""));
            if (order == null) {
                return answer(20002, "no such order", null);
            }
            order.addProperty("status", "paid");
            order.addProperty("transNo", text(notice, "transNo", ""));
            return answer(0, "ok", order);
        });
        backend.route("GET", "/rest/pay/order/status", request -> {
            JsonObject order = ORDERS.get(String.valueOf(request.param("cp_order_no")));
            if (order == null || !order.get("appId").getAsString().equals(request.param("app_id"))) {
                return answer(20002, "no such order", null);
            }
            boolean paid = order.get("status").getAsString().equals("paid");
            return answer(paid ? 0 : 20001, paid ? "paid" : "order not paid", order);
        });
    }

    private static JsonObject platform(Backend backend, String appId) throws Backend.Status {
        JsonObject app = backend.app(appId);
        if (app == null || !app.has("platform")) {
            throw new Backend.Status(404, "no platform for app_id " + appId);
        }
        return app.getAsJsonObject("platform");
    }

    private static String text(JsonObject json, String key, String def) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : def;
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static JsonObject answer(int code, String msg, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        answer.add("data", data);
        return answer;
    }
}

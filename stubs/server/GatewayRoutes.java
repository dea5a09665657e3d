/*
 * Backend stand-in: the gateway, the CDN zone file and the game's role list, all from the app's
 * "gateway" entry in the data file ({defaultZone, zoneRules, zoneServers: [{zoneId, ..., hidden,
 * maintenance, serverGroups: [{..., serverList: [{..., weight}]}]}], roles: {gameId: {token, roles}}}).
 * The player's zone is the app's defaultZone. Gateway answers are {code, msg, data}, code 200001 (no
 * data) when that zone is under maintenance; an unknown app id or zone is an HTTP 404.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class GatewayRoutes {

    static void register(Backend backend) {
        // the CDN file, the whole zone document
        backend.route("GET", "/gm/{appId}/zoneServerInfos", request -> {
            JsonObject file = gateway(backend, request.param("appId")).deepCopy();
            file.remove("roles");
            return file;
        });
        backend.route("GET", "/rest/gateway/zone", request -> {
            JsonObject gateway = gateway(backend, request.param("app_id"));
            return answer(withoutGroups(zone(gateway, gateway.get("defaultZone").getAsLong())));
        });
        backend.route("GET", "/rest/gateway/server/list", request -> {
            JsonObject gateway = gateway(backend, request.param("app_id"));
            JsonObject zone = zone(gateway, gateway.get("defaultZone").getAsLong());
            if (zone.has("maintenance") && zone.get("maintenance").getAsBoolean()) {
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 200001);
                answer.addProperty("msg", "zone " + zone.get("zoneId") + " under maintenance");
                return answer;
            }
            JsonArray groups = zone.getAsJsonArray("serverGroups");
            int page = Integer.parseInt(request.param("page"));
            int size = Integer.parseInt(request.param("page_size"));
            if (page < 1 || size < 1) {
                throw new Backend.Status(400, "page and page_size start at 1");
            }
            JsonArray datas = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(page * size, groups.size()); i++) {
                datas.add(groups.get(i));
            }
            JsonObject data = new JsonObject();
            data.addProperty("count", groups.size());
            data.addProperty("pages", (groups.size() + size - 1) / size);
            data.add("recommend", recommend(groups));
            data.add("datas", datas);
            return answer(data);
        });
        backend.route("GET", "/rest/gateway/zone/all", request -> zones(backend, request.param("app_id"), false));
        backend.route("GET", "/rest/gateway/zone/entire", request -> zones(backend, request.param("app_id"), true));
        backend.route("GET", "/rest/gateway/server/all", request -> {
            JsonObject zone = zone(gateway(backend, request.param("app_id")), Long.parseLong(request.param("zone_id")));
            JsonArray servers = new JsonArray();
            for (JsonElement group : zone.getAsJsonArray("serverGroups")) {
                servers.addAll(group.getAsJsonObject().getAsJsonArray("serverList"));
            }
            return answer(servers);
        });
        // the game's host: the player's history servers and roles, by game id and token
        backend.route("POST", "/rest/gateway/role/list", request -> {
            JsonObject roles = gateway(backend, request.param("app_id")).getAsJsonObject("roles");
            String gameId = request.param("game_id");
            JsonObject player = gameId != null && roles.has(gameId) ? roles.getAsJsonObject(gameId) : null;
            boolean valid = player != null && player.get("token").getAsString().equals(request.param("game_token"));
            JsonObject answer = new JsonObject();
            answer.addProperty("result", valid ? 1 : 1002);
            answer.addProperty("error_msg", valid ? "" : "invalid game id or token");
            answer.add("data", valid ? player.getAsJsonArray("roles") : new JsonArray());
            return answer;
        });
    }

    private static JsonObject gateway(Backend backend, String appId) throws Backend.Status {
        JsonObject app = backend.app(appId);
        if (app == null || !app.has("gateway")) {
            throw new Backend.Status(404, "no gateway for app_id " + appId);
        }
        return app.getAsJsonObject("gateway");
    }

    private static JsonObject zone(JsonObject gateway, long zoneId) throws Backend.Status {
        for (JsonElement zone : gateway.getAsJsonArray("zoneServers")) {
            if (zone.getAsJsonObject().get("zoneId").getAsLong() == zoneId) {
                return zone.getAsJsonObject();
            }
        }
        throw new Backend.Status(404, "no zone " + zoneId);
    }

    private static JsonObject withoutGroups(JsonObject zone) {
        JsonObject copy = zone.deepCopy();
        copy.remove("serverGroups");
        return copy;
    }

    /** The zones without their server groups; hidden zones only in the entire list. */
    private static JsonObject zones(Backend backend, String appId, boolean entire) throws Backend.Status {
        JsonArray zones = new JsonArray();
        for (JsonElement zone : gateway(backend, appId).getAsJsonArray("zoneServers")) {
            JsonObject entry = zone.getAsJsonObject();
            if (entire || !(entry.has("hidden") && entry.get("hidden").getAsBoolean())) {
                zones.add(withoutGroups(entry));
            }
        }
        return answer(zones);
    }

    /** The server of highest weight over all groups (the first on a tie). */
    private static JsonObject recommend(JsonArray groups) {
        JsonObject best = null;
        for (JsonElement group : groups) {
            for (JsonElement server : group.getAsJsonObject().getAsJsonArray("serverList")) {
                JsonObject candidate = server.getAsJsonObject();
                if (best == null || candidate.get("weight").getAsInt() > best.get("weight").getAsInt()) {
                    best = candidate;
                }
            }
        }
        return best;
    }

    private static JsonObject answer(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return answer;
    }
}

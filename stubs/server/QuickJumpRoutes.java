/*
 * Backend stand-in: the quick jump config and its images. GET /rest/quickjump/config?app_id=&channel=&server_id=
 * &role_level=&zone_id= answers {result, error_msg, game_jump_conf} with the jumps of the app's "quickJump" list in
 * the data file that fit the request: a jump may name the "channels" it is for (comma-separated) and a
 * "min_role_level". result is 1, or 100001 for an app id without jumps. Each jump is {conf_name, conf_key,
 * function_type (0 direct, 1 photos, 2 app market), jump_detail, jump_rules}, a detail {jump_type (0 none, 1 in
 * the game, 2 out of the app, 3 H5 page), jump_link, image_link, jump_rule_name, pop_show, jump_times_per_day}.
 * An image_link given as a path is served here: GET /quickjump/image/RRGGBB.png is a PNG of that colour.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class QuickJumpRoutes {

    static void register(Backend backend) {
        backend.route("GET", "/rest/quickjump/config", request -> {
            JsonObject app = backend.app(request.param("app_id"));
            JsonObject answer = new JsonObject();
            if (app == null || !app.has("quickJump")) {
                answer.addProperty("result", 100001);
                answer.addProperty("error_msg", "no quick jumps for app_id " + request.param("app_id"));
                return answer;
            }
            String channel = request.param("channel");
            int roleLevel = level(request.param("role_level"));
            String here = "http://" + request.headers.get("host");
            JsonArray jumps = new JsonArray();
            for (JsonElement element : app.getAsJsonArray("quickJump")) {
                JsonObject jump = element.getAsJsonObject().deepCopy();
                JsonElement channels = jump.remove("channels");
                JsonElement minLevel = jump.remove("min_role_level");
                if (channels != null && !Arrays.asList(channels.getAsString().split(",")).contains(channel)
                        || minLevel != null && roleLevel < minLevel.getAsInt()) {
                    continue;
                }
                JsonArray details = jump.has("jump_rules") ? jump.getAsJsonArray("jump_rules") : new JsonArray();
                if (jump.has("jump_detail")) {
                    details.add(jump.get("jump_detail"));
                }
                for (JsonElement detail : details) {
                    JsonObject fields = detail.getAsJsonObject();
                    if (fields.has("image_link") && fields.get("image_link").getAsString().startsWith("/")) {
                        fields.addProperty("image_link", here + fields.get("image_link").getAsString());
                    }
                }
                jumps.add(jump);
            }
            answer.addProperty("result", 1);
            answer.addProperty("error_msg", "");
            answer.add("game_jump_conf", jumps);
            return answer;
        });
        backend.route("GET", "/quickjump/image/{name}", request -> {
            String name = request.param("name");
            if (!name.matches("[0-9A-Fa-f]{6}\\.png")) {
                throw new Backend.Status(404, "no image " + name);
            }
            BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
            Graphics2D canvas = image.createGraphics();
            canvas.setColor(new Color(Integer.parseInt(name.substring(0, 6), 16)));
            canvas.fillRect(0, 0, 320, 180);
            canvas.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        });
    }

    /** The role level the game sent; none ("" or "null") is 0. */
    private static int level(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

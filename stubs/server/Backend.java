/*
 * Stand-in for the SDK's backend (a small program, not part of the Maven build): an HTTP server on
 * 127.0.0.1 that answers from its JSON data file and the request, and appends every upload to a
 * records file, one JSON line each. Each module's routes live in their own class, registered in Main.
 */

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {
    private static final Gson GSON = new Gson();

    /** Answers one request; the result is sent as JSON (a byte[] as is, as HTML when it starts with '<'). Throw {@link Status} for an HTTP error. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public static class Status extends Exception {
        final int code;

        public Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static class Request {
        public String method;
        public String path;
        public String body;
        public Map<String, String> headers = new HashMap<>();
        /** Path variables ("{appId}"), query parameters and form fields, in that order of precedence. */
        public Map<String, String> params = new HashMap<>();

        public String param(String name) {
            return params.get(name);
        }

        public JsonElement json() {
            return JsonParser.parseString(body);
        }
    }

    private static class Route {
        String method;
        String[] segments;
        Handler handler;
    }

    private final List<Route> routes = new ArrayList<>();
    private final JsonObject data;
    private final Path records;

    public Backend(Path dataFile, Path records) throws IOException {
        this.data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        this.records = records;
        Files.createDirectories(records.toAbsolutePath().getParent());
    }

    /** The data file's content. */
    public JsonObject data() {
        return data;
    }

    /** The data file's entry for an app id under "apps", or null. */
    public JsonObject app(String appId) {
        JsonObject apps = data.getAsJsonObject("apps");
        return appId != null && apps.has(appId) ? apps.getAsJsonObject(appId) : null;
    }

    /** Registers a handler; a path segment "{name}" matches any value and becomes a param. */
    public void route(String method, String pattern, Handler handler) {
        Route route = new Route();
        route.method = method;
        route.segments = pattern.split("/");
        route.handler = handler;
        routes.add(route);
    }

    /** Appends one line {"time", "kind", "data"} to the records file. */
    public synchronized void record(String kind, Object what) throws IOException {
        JsonObject line = new JsonObject();
        line.addProperty("time", System.currentTimeMillis());
        line.addProperty("kind", kind);
        line.add("data", GSON.toJsonTree(what));
        Files.writeString(records, line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        System.out.println("recorded " + kind);
    }

    public void start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("backend stand-in on http://127.0.0.1:" + port + ", records in " + records);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        Object answer;
        try {
            Request request = new Request();
            URI uri = exchange.getRequestURI();
            request.method = exchange.getRequestMethod();
            request.path = uri.getPath();
            request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
            String type = request.headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(request.body, request.params);
            }
            parseForm(uri.getRawQuery(), request.params);
            Route route = match(request);
            if (route == null) {
                throw new Status(404, "no route for " + request.method + " " + request.path);
            }
            System.out.println(request.method + " " + uri);
            answer = route.handler.handle(request);
        } catch (Status e) {
            code = e.code;
            answer = error(e.getMessage());
        } catch (Exception e) {
            code = 400;
            answer = error(e.toString());
        }
        boolean raw = answer instanceof byte[];
        byte[] bytes = raw ? (byte[]) answer : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        String rawType = bytes.length > 0 && bytes[0] == '<' ? "text/html; charset=utf-8" : "application/octet-stream";
        exchange.getResponseHeaders().set("Content-Type", raw ? rawType : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Route match(Request request) {
        String[] parts = request.path.split("/");
        for (Route route : routes) {
            if (!route.method.equals(request.method) || route.segments.length != parts.length) {
                continue;
            }
            Map<String, String> vars = new HashMap<>();
            boolean same = true;
            for (int i = 0; i < parts.length && same; i++) {
                String segment = route.segments[i];
                if (segment.startsWith("{") && segment.endsWith("}")) {
                    vars.put(segment.substring(1, segment.length() - 1), parts[i]);
                } else {
                    same = segment.equals(parts[i]);
                }
            }
            if (same) {
                request.params.putAll(vars);
                return route;
            }
        }
        return null;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.putIfAbsent(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }
}

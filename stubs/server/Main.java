/*
 * Backend stand-in's entry: reads its settings (system properties "port", "data", "records"),
 * registers each module's routes and serves on 127.0.0.1. A module adds its routes class and one
 * line below.
 */

import java.nio.file.Paths;

public class Main {

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("port", 8080);
        Backend backend = new Backend(Paths.get(System.getProperty("data", "stubs/server/data.json")),
                Paths.get(System.getProperty("records", "/tmp/allin-server/records.jsonl")));
        HiveRoutes.register(backend);
        GatewayRoutes.register(backend);
        PushRoutes.register(backend);
        ToolsRoutes.register(backend);
        PlatformRoutes.register(backend);
        MockRoutes.register(backend);
        QuickJumpRoutes.register(backend);
        PrivacyRoutes.register(backend);
        backend.start(port);
    }
}

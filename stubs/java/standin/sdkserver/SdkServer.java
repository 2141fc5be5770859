// Stand-in for the analytics SDK's server (its data centres, gatekeeper and authority service),
// which can't be had here. It answers the SDK's calls from what it is sent and from the data it is
// started with, and keeps what was reported so that a run can show it.
package standin.sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paths: v3/sdkconfig/android/{appId}, v2/sdk/device/{appId}, v2/device/enrol/{appId},
 * v2/device/derol/{appId}, v2/sdk/report/{appId}, integration/send_report_add_call,
 * v1/sdk/customer/delete, v1/sdk_logging/android/{appId}, gatekeepersdk/v1/authenticate,
 * gatekeepersdk/v1/verify (GET), v1/authority, v1/cards/get (data's "cards": cards, card_categories, show_all_tab,
 * sync_intervals), v1/cards/user[/delete] and v3/campaigns/inapp/... (see {@link #inApp}). Start it with {@link #start(int, JSONObject)}
 * (port 0 picks a free one) and point the SDK at {@link #url()} through the system property
 * sdk.server.url; run {@link #main} to keep one running for the console.
 */
public final class SdkServer {

    /** One call as received: path, headers that matter, and the JSON body. */
    public static final class Call {
        public final String path;
        public final String appKey;
        public final String authorization;
        public final JSONObject body;

        Call(String path, String appKey, String authorization, JSONObject body) {
            this.path = path;
            this.appKey = appKey;
            this.authorization = authorization;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final JSONObject data;
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    private final Map<String, Boolean> enrolled = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    private SdkServer(HttpServer server, JSONObject data) {
        this.server = server;
        this.data = data;
    }

    /**
     * Starts the server on this machine. {@code data} may hold "config" (the remote config every
     * app id gets, or {"<appId>": config}) and "authorities" (the hosts the authority call names).
     */
    public static SdkServer start(int port, JSONObject data) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        SdkServer sdkServer = new SdkServer(http, data == null ? new JSONObject() : data);
        http.createContext("/", sdkServer::handle);
        http.start();
        return sdkServer;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Every call received, in order. */
    public List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** The calls whose path starts with {@code prefix}, e.g. "/v2/sdk/report". */
    public List<Call> calls(String prefix) {
        List<Call> found = new ArrayList<>();
        for (Call call : calls()) if (call.path.startsWith(prefix)) found.add(call);
        return found;
    }

    /** The devices added, by unique id. */
    public Map<String, JSONObject> devices() {
        return devices;
    }

    /** Whether the device of {@code uniqueId} is enrolled. */
    public boolean isEnrolled(String uniqueId) {
        return Boolean.TRUE.equals(enrolled.get(uniqueId));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            JSONObject body = readBody(exchange);
            String appKey = exchange.getRequestHeaders().getFirst("MOE-APPKEY");
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            Call call = new Call(path, appKey, authorization, body);
            calls.add(call);
            System.out.println("sdk-server <- " + exchange.getRequestMethod() + " " + path + " " + body);
            answer(exchange, call);
        } catch (Exception e) {
            byte[] bytes = ("{\"description\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(400, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private void answer(HttpExchange exchange, Call call) throws Exception {
        String path = call.path;
        String uniqueId = uniqueId(call.body);
        if (path.startsWith("/v3/sdkconfig/android/")) {
            send(exchange, 200, configFor(lastSegment(path)));
        } else if (path.startsWith("/v2/sdk/device/")) {
            devices.put(uniqueId, call.body);
            send(exchange, 200, success());
        } else if (path.startsWith("/v2/device/enrol/") || path.startsWith("/v2/device/derol/")) {
            enrolled.put(uniqueId, path.startsWith("/v2/device/enrol/"));
            send(exchange, 200, success());
        } else if (path.startsWith("/v2/sdk/report/") || path.equals("/integration/send_report_add_call")) {
            if (!call.body.has("viewsInfo") || !call.body.has("meta")) throw new IllegalArgumentException("no batch");
            send(exchange, 200, success());
        } else if (path.equals("/v1/sdk/customer/delete")) {
            devices.remove(uniqueId);
            send(exchange, 200, success());
        } else if (path.startsWith("/v1/sdk_logging/android/")) {
            if (!call.body.has("logs")) throw new IllegalArgumentException("no logs");
            send(exchange, 200, success());
        } else if (path.equals("/gatekeepersdk/v1/authenticate")) {
            String token = UUID.randomUUID().toString();
            tokens.put(token, call.body.optString("unique_id"));
            send(exchange, 200, new JSONObject().put("token", token));
        } else if (path.equals("/gatekeepersdk/v1/verify")) {
            String token = call.authorization == null ? "" : call.authorization.replace("Bearer ", "");
            send(exchange, tokens.containsKey(token) ? 200 : 401, new JSONObject());
        } else if (path.equals("/v1/authority")) {
            send(exchange, 200, new JSONObject().put("authorities", data.optJSONArray("authorities") == null
                    ? new JSONArray() : data.getJSONArray("authorities")));
        } else if (path.equals("/v1/cards/get")) {
            send(exchange, 200, new JSONObject().put("data", data.optJSONObject("cards") == null ? new JSONObject() : data.getJSONObject("cards")));
        } else if (path.startsWith("/v1/cards/user")) {
            send(exchange, 200, success());
        } else if (path.startsWith("/v3/campaigns/inapp/")) {
            send(exchange, 200, inApp(path.substring("/v3/campaigns/inapp/".length()), call.body));
        } else {
            send(exchange, 404, new JSONObject().put("description", "unknown path " + path));
        }
    }

    /**
     * In-app paths: live (the campaigns of data's "inapp.campaigns"), live/{id} and test/{id} (the
     * payload of data's "inapp.payloads"), live/templates (the payloads of the campaigns asked
     * for); the uploads live/stats, live/v2/stats and test/events are taken as they come.
     */
    private JSONObject inApp(String path, JSONObject body) throws Exception {
        JSONObject inApp = data.optJSONObject("inapp") == null ? new JSONObject() : data.getJSONObject("inapp");
        JSONObject payloads = inApp.optJSONObject("payloads") == null ? new JSONObject() : inApp.getJSONObject("payloads");
        if (path.equals("live")) {
            return new JSONObject().put("campaigns", inApp.optJSONArray("campaigns") == null ? new JSONArray() : inApp.getJSONArray("campaigns"))
                    .put("sync_interval", inApp.optLong("sync_interval", 900))
                    .put("min_delay_btw_inapps", inApp.optLong("min_delay_btw_inapps", 0));
        }
        if (path.equals("live/templates")) {
            JSONArray asked = body.getJSONArray("campaigns");
            JSONArray found = new JSONArray();
            for (int i = 0; i < asked.length(); i++) {
                JSONObject payload = payloads.optJSONObject(asked.getJSONObject(i).getString("campaign_id"));
                if (payload != null) found.put(payload);
            }
            return new JSONObject().put("campaigns", found);
        }
        if (path.endsWith("stats") || path.equals("test/events")) return success();
        JSONObject payload = payloads.optJSONObject(lastSegment(path));
        if (payload == null) throw new IllegalArgumentException("no campaign " + lastSegment(path));
        return payload;
    }

    private JSONObject configFor(String appId) {
        JSONObject config = data.optJSONObject("config");
        if (config == null) return new JSONObject();
        JSONObject perApp = config.optJSONObject(appId);
        return perApp != null ? perApp : config;
    }

    private static String uniqueId(JSONObject body) {
        JSONObject queryParams = body.optJSONObject("query_params");
        return queryParams == null ? "" : queryParams.optString("unique_id");
    }

    private static String lastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static JSONObject success() throws Exception {
        return new JSONObject().put("status", "success");
    }

    private static JSONObject readBody(HttpExchange exchange) throws Exception {
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return text.isBlank() ? new JSONObject() : new JSONObject(text);
        }
    }

    private static void send(HttpExchange exchange, int code, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server until stopped: {@code SdkServer [port] [data json file]}. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        JSONObject data = args.length > 1
                ? new JSONObject(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(args[1])), StandardCharsets.UTF_8))
                : new JSONObject();
        SdkServer sdkServer = start(port, data);
        System.out.println("sdk-server listening on " + sdkServer.url());
        Thread.currentThread().join();
    }
}

// Stand-in for the engagement SDK's server: answers the SDK's calls (plotline.api.ApiService) from
// the campaigns it is started with and records every request it receives.
package standin.engageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Campaigns: {"flows": [{flowId, triggerEvents, flowSteps, ...}], "studies": [{studyId,
 * triggerEvents, questions, ...}], "journeys": [{journeyId, triggerEvents, flowId}], "widgets",
 * "featureFlags", and any settings keys}, all sent as the init data but the flows that another
 * flow names as its "nextFlowId": postFlowEvent hands such a next flow out after a step event of
 * the flow naming it. triggerJourneys picks the first listed flow, study or journey whose triggers
 * hold the event. sendEvents answers, as updatedWidgets, the widgets with an EVENT rule (userFilters
 * key or refevent) on a sent event. GET /requests lists what was received; GET /media/NAME answers
 * the text of "media": {NAME: text}. Start: java standin.engageserver.EngageServer PORT CAMPAIGNS.json
 */
public class EngageServer {
    public final HttpServer server;
    public final JSONObject campaigns;
    public final List<JSONObject> requests = new ArrayList<>();

    public EngageServer(int port, JSONObject campaigns) throws IOException {
        this.campaigns = campaigns;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        JSONObject campaigns = new JSONObject(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        new EngageServer(Integer.parseInt(args[0]), campaigns).start();
    }

    public EngageServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized List<JSONObject> requests(String call) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject request : requests) {
            if (request.optString("call").equals(call)) list.add(request);
        }
        return list;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String call = path.substring(path.lastIndexOf('/') + 1);
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject reply;
        JSONObject media = campaigns.optJSONObject("media");
        if (path.startsWith("/media/") && media != null && media.has(call)) {
            byte[] bytes = media.optString(call).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        try {
            if (path.equals("/requests")) {
                synchronized (this) {
                    reply = new JSONObject().put("requests", new JSONArray(requests));
                }
            } else {
                JSONObject body = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
                synchronized (this) {
                    requests.add(new JSONObject().put("call", call).put("body", body)
                            .put("apiKey", String.valueOf(exchange.getRequestHeaders().getFirst("api-key"))));
                }
                reply = answer(call, body, exchange);
            }
        } catch (Exception e) {
            reply = new JSONObject();
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public JSONObject answer(String call, JSONObject body, HttpExchange exchange) throws Exception {
        switch (call) {
            case "init":
                JSONObject data = new JSONObject(campaigns.toString());
                JSONArray flows = new JSONArray();
                for (int i = 0; campaigns.optJSONArray("flows") != null && i < campaigns.getJSONArray("flows").length(); i++) {
                    JSONObject flow = campaigns.getJSONArray("flows").getJSONObject(i);
                    if (find("flows", "nextFlowId", List.of(flow.optString("flowId")), null) == null) flows.put(flow);
                }
                if (data.has("flows")) data.put("flows", flows);
                if (data.toString().equals(body.optString("oldResponseBody", null))) {
                    return new JSONObject().put("data", new JSONObject().put("patchString", "[]"));
                }
                return new JSONObject().put("data", data);
            case "postFlowEvent":
                JSONObject flow = find("flows", "flowId", List.of(body.optString("flowId")), null);
                JSONObject next = flow == null ? null : find("flows", "flowId", List.of(flow.optString("nextFlowId")), null);
                return new JSONObject().put("status", "success").put("data", next == null ? new JSONObject() : new JSONObject().put("nextFlow", next));
            case "sendEvents":
                List<String> sent = new ArrayList<>();
                for (int i = 0; body.optJSONArray("eventsData") != null && i < body.getJSONArray("eventsData").length(); i++) {
                    sent.add(body.getJSONArray("eventsData").getJSONObject(i).optString("eventName"));
                }
                JSONArray updated = new JSONArray();
                JSONArray widgets = campaigns.optJSONArray("widgets");
                for (int i = 0; widgets != null && i < widgets.length(); i++) {
                    JSONArray rules = widgets.getJSONObject(i).optJSONArray("userFilters");
                    for (int j = 0; rules != null && j < rules.length(); j++) {
                        JSONObject rule = rules.getJSONObject(j);
                        if (rule.optString("type").equals("EVENT") && (sent.contains(rule.optString("key")) || sent.contains(rule.optString("refevent")))) {
                            updated.put(widgets.getJSONObject(i));
                            break;
                        }
                    }
                }
                return new JSONObject().put("status", "success").put("data", new JSONObject().put("updatedWidgets", updated));
            case "triggerJourneys":
                return new JSONObject().put("data", trigger(body));
            case "requestUploadUrl":
                return new JSONObject().put("data", new JSONObject()
                        .put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/upload/" + body.optString("clientPageId"))
                        .put("key", body.optString("clientPageId")));
            default:
                return new JSONObject().put("status", "success").put("data", new JSONObject());
        }
    }

    public JSONObject trigger(JSONObject body) throws Exception {
        String event = body.optString("triggerEvent");
        List<String> flowIds = strings(body.optJSONArray("flowIds"));
        JSONArray journeyFlows = body.optJSONArray("journeyFlowIds");
        for (int i = 0; journeyFlows != null && i < journeyFlows.length(); i++) {
            flowIds.add(journeyFlows.getJSONObject(i).optString("flowId"));
        }
        JSONObject flow = find("flows", "flowId", flowIds, event);
        if (flow != null) {
            JSONObject flowData = new JSONObject().put("flowId", flow.getString("flowId"))
                    .put("flowSteps", flow.optJSONArray("flowSteps") != null ? flow.getJSONArray("flowSteps") : new JSONArray());
            if (flow.has("journeyId")) flowData.put("journeyId", flow.getString("journeyId"));
            return new JSONObject().put("campaignType", "FLOW").put("flowData", flowData);
        }
        JSONObject study = find("studies", "studyId", strings(body.optJSONArray("studyIds")), event);
        if (study != null) {
            return new JSONObject().put("campaignType", "STUDY").put("studyData", new JSONObject()
                    .put("studyId", study.getString("studyId"))
                    .put("showThankYouScreen", study.optBoolean("showThankYouScreen", false))
                    .put("thankYouScreenText", study.optString("thankYouScreenText", ""))
                    .put("questions", study.optJSONArray("questions") != null ? study.getJSONArray("questions") : new JSONArray())
                    .put("delay", study.optInt("delay", 0)));
        }
        JSONObject journey = find("journeys", "journeyId", strings(body.optJSONArray("journeyIds")), event);
        if (journey != null) {
            JSONObject nextFlow = null;
            JSONArray flows = campaigns.optJSONArray("flows");
            for (int i = 0; flows != null && i < flows.length(); i++) {
                if (flows.getJSONObject(i).optString("flowId").equals(journey.optString("flowId"))) {
                    nextFlow = new JSONObject(flows.getJSONObject(i).toString());
                }
            }
            if (nextFlow != null) {
                nextFlow.put("journeyId", journey.getString("journeyId"));
                return new JSONObject().put("campaignType", "JOURNEY").put("journeyData", new JSONObject().put("nextFlow", nextFlow));
            }
        }
        return new JSONObject().put("campaignType", "NONE");
    }

    public JSONObject find(String list, String idKey, List<String> ids, String event) throws Exception {
        JSONArray array = campaigns.optJSONArray(list);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject campaign = array.getJSONObject(i);
            if (ids.contains(campaign.optString(idKey)) && (event == null || strings(campaign.optJSONArray("triggerEvents")).contains(event))) {
                return campaign;
            }
        }
        return null;
    }

    public static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}

// Stand-in for the app's web-service server. It speaks the envelope as the app's client codes it:
// POST {"request":{"data":{..},"appID":".."}}, answered {"response":{"infoID","data","infoMsg",
// "msgID","svcName","svcGroup"}}; a body that isn't JSON is Base64 of AES (key and IV = the first
// 16 UTF-8 bytes of the crypto key, GCM or CBC) and is answered the same way. A wrong appID gets
// "EGN005", a session cookie other than the one it was started with "EGN006".
//   /valuation       portfolio valuation computed from the holdings file it is started with
//   /push/register   push-token registration ({"deviceToken","user","build","userType","appVersion"})
//   /push/logs       push delivery/click log upload ({"notifications":[..]})
//
// Run: java standin.webserver.WebServer <port> <holdings.json> <appID> <sessionCookie> [cryptoKey]
// Holdings: {"equity":[{"dispSym","streamSym","qty","atp","close","ltp"},..],
//            "mutualFunds":{"currentValue","investmentValue","previousCloseValue","todaysPnl"},
//            "nps":{"currentValue","previousCloseValue"}}
package standin.webserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class WebServer implements AutoCloseable {
    private final HttpServer server;
    private final JsonObject holdings;
    private final String appId;
    private final String sessionCookie;
    private final String cryptoKey;
    /** Registrations and uploaded log entries received, in order. */
    public final List<JsonObject> registrations = new CopyOnWriteArrayList<>();
    public final List<JsonObject> pushLogs = new CopyOnWriteArrayList<>();

    public WebServer(int port, JsonObject holdings, String appId, String sessionCookie, String cryptoKey) throws IOException {
        this.holdings = holdings;
        this.appId = appId;
        this.sessionCookie = sessionCookie;
        this.cryptoKey = cryptoKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/valuation", ex -> serve(ex, true, this::valuation));
        server.createContext("/push/register", ex -> serve(ex, false, data -> {
            if (!data.has("deviceToken") || data.get("deviceToken").getAsString().isEmpty()) return null;
            registrations.add(data);
            return new JsonObject();
        }));
        server.createContext("/push/logs", ex -> serve(ex, false, data -> {
            for (JsonElement item : data.getAsJsonArray("notifications")) pushLogs.add(item.getAsJsonObject());
            return new JsonObject();
        }));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    interface Handler {
        JsonObject answer(JsonObject data);
    }

    private void serve(HttpExchange ex, boolean needsSession, Handler handler) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Boolean gcm = null;
        JsonObject response = new JsonObject();
        try {
            if (!body.trim().startsWith("{")) {
                String plain;
                try {
                    plain = crypt(Cipher.DECRYPT_MODE, true, Base64.getMimeDecoder().decode(body));
                    gcm = true;
                } catch (GeneralSecurityException e) {
                    plain = crypt(Cipher.DECRYPT_MODE, false, Base64.getMimeDecoder().decode(body));
                    gcm = false;
                }
                body = plain;
            }
            JsonObject request = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("request");
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (!appId.equals(request.get("appID").getAsString())) {
                response = envelope("EGN005", null, "Invalid app id");
            } else if (needsSession && !sessionCookie.equals(cookie)) {
                response = envelope("EGN006", null, "Session expired");
            } else {
                JsonObject data = handler.answer(request.getAsJsonObject("data"));
                response = data == null ? envelope("EGN001", null, "Invalid request") : envelope("0", data, null);
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            response = envelope("EGN002", null, "Unreadable request");
        }
        String out = response.toString();
        if (gcm != null) {
            try {
                out = Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, gcm, out.getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.ISO_8859_1));
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Decryption returns the text; encryption returns the cipher bytes as ISO-8859-1 text. */
    private String crypt(int mode, boolean gcm, byte[] input) throws GeneralSecurityException {
        byte[] key = new byte[16];
        byte[] raw = cryptoKey.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(raw, 0, key, 0, Math.min(raw.length, 16));
        Cipher cipher = Cipher.getInstance(gcm ? "AES/GCM/NoPadding" : "AES/CBC/PKCS5Padding");
        AlgorithmParameterSpec iv = gcm ? new GCMParameterSpec(128, key) : new IvParameterSpec(key);
        cipher.init(mode, new SecretKeySpec(key, "AES"), iv);
        byte[] result = cipher.doFinal(input);
        return new String(result, mode == Cipher.DECRYPT_MODE ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
    }

    private static JsonObject envelope(String infoId, JsonObject data, String infoMsg) {
        JsonObject inner = new JsonObject();
        inner.addProperty("infoID", infoId);
        inner.add("data", data == null ? JsonNull.INSTANCE : data);
        inner.addProperty("infoMsg", infoMsg);
        inner.addProperty("msgID", Long.toString(System.nanoTime()));
        inner.addProperty("svcName", "standin");
        inner.addProperty("svcGroup", "standin");
        JsonObject outer = new JsonObject();
        outer.add("response", inner);
        return outer;
    }

    /** Equity rows valued at their average price; sections and summary as the client reads them. */
    private JsonObject valuation(JsonObject request) {
        JsonArray rows = holdings.has("equity") ? holdings.getAsJsonArray("equity") : new JsonArray();
        JsonArray symbolList = new JsonArray();
        BigDecimal invested = BigDecimal.ZERO;
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            BigDecimal qty = row.get("qty").getAsBigDecimal(), atp = row.get("atp").getAsBigDecimal();
            invested = invested.add(qty.multiply(atp));
            JsonObject sym = new JsonObject();
            sym.addProperty("streamSym", row.get("streamSym").getAsString());
            sym.addProperty("id", row.get("streamSym").getAsString());
            JsonObject symbol = new JsonObject();
            symbol.addProperty("dispSym", row.get("dispSym").getAsString());
            symbol.addProperty("ltp", row.has("ltp") ? row.get("ltp").getAsString() : null);
            symbol.addProperty("close", row.has("close") ? row.get("close").getAsString() : null);
            symbol.add("sym", sym);
            JsonObject item = new JsonObject();
            item.addProperty("qty", qty.toPlainString());
            item.addProperty("atp", atp.toPlainString());
            item.addProperty("lastEverPrevClose", row.has("close") ? row.get("close").getAsString() : atp.toPlainString());
            item.add("symbol", symbol);
            symbolList.add(item);
        }
        JsonObject data = new JsonObject();
        if (symbolList.size() == 0) return null;
        JsonObject equity = new JsonObject();
        equity.addProperty("investmentValue", money(invested));
        equity.add("symbolList", symbolList);
        data.add("equity", equity);
        BigDecimal total = invested;
        for (String section : new String[]{"mutualFunds", "nps"}) {
            if (!holdings.has(section)) continue;
            JsonObject part = holdings.getAsJsonObject(section);
            data.add(section, part);
            if (part.has("investmentValue")) total = total.add(part.get("investmentValue").getAsBigDecimal());
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("investmentValue", money(total));
        data.add("summary", summary);
        return data;
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        Path file = Paths.get(args[1]);
        JsonObject holdings = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        WebServer server = new WebServer(Integer.parseInt(args[0]), holdings, args[2], args[3], args.length > 4 ? args[4] : "");
        System.out.println("web service on http://127.0.0.1:" + server.getPort());
    }
}

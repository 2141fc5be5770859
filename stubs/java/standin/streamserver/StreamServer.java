// Stand-in for the quote-streaming server. It speaks the protocol as the app's streaming client
// codes it: newline-terminated JSON requests in ({"request":{"streaming_type","request_type",
// "session","data":{"symbols":[{"symbol"}]}}}), frames out ([int32 LE length incl. the 5-byte
// header][flag 10 = zlib][packets]), each packet [int16 LE length incl. 3-byte header][type] and
// [key][value] fields. Every reply is computed from the quote table it is started with: type 49
// (quote, also the L1S snapshot), 50 (depth, also L2S) and 51 (intraday candles). Live
// subscriptions get a new packet whenever a row of the table changes (setQuote, or an edit of the
// table file). Plain TCP, or TLS with a key store. With --json (the client's binaryStream false) it
// answers in lines instead of frames: {"streaming_type":"<type asked>","data":{<the response
// model's fields, as strings formatted as the binary client formats them>}}.
//
// Run: java standin.streamserver.StreamServer <port> <quote-table.json> [keystore.p12 password] [--json]
// Table: {"SYM":{"ltp":105.5,"close":100,"open":..,"high":..,"low":..,"vol":..,"precision":2,
//         "bids":[[price,qty,orders],..],"asks":[..],"candles":[[open,high,low,close,vol,epochSec],..]}}
package standin.streamserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StreamServer implements AutoCloseable {
    private final ServerSocket serverSocket;
    private final Map<String, JsonObject> table = new ConcurrentHashMap<>();
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    /** Every request line received, in order, for whoever started the server. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Answers in JSON lines instead of binary frames. */
    public volatile boolean json;

    public StreamServer(int port, Map<String, JsonObject> quotes, SSLContext tls) throws IOException {
        table.putAll(quotes);
        serverSocket = tls == null ? new ServerSocket(port) : tls.getServerSocketFactory().createServerSocket(port);
        Thread acceptor = new Thread(this::acceptLoop, "stream-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public boolean isConnected() {
        return !clients.isEmpty();
    }

    /** Replaces a row of the table and pushes it to the live subscribers of that symbol. */
    public void setQuote(String symbol, JsonObject row) {
        table.put(symbol, row);
        for (Client client : clients) client.pushChange(symbol);
    }

    public static Map<String, JsonObject> readTable(Path file) throws IOException {
        Map<String, JsonObject> quotes = new HashMap<>();
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) quotes.put(e.getKey(), e.getValue().getAsJsonObject());
        return quotes;
    }

    /** A TLS context serving the first key of a PKCS12 key store. */
    public static SSLContext tlsContext(Path keyStore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore.toFile())) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Client client = new Client(serverSocket.accept());
                clients.add(client);
                Thread reader = new Thread(client, "stream-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (Client client : clients) client.close();
    }

    private final class Client implements Runnable {
        private final Socket socket;
        private final Map<String, Set<String>> subscriptions = new ConcurrentHashMap<>();

        Client(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.trim().isEmpty()) continue;
                    requests.add(line);
                    handle(JsonParser.parseString(line).getAsJsonObject().getAsJsonObject("request"));
                }
            } catch (IOException | RuntimeException e) {
                // the client went away or sent what isn't a request: drop it
            } finally {
                close();
            }
        }

        private void handle(JsonObject request) throws IOException {
            String type = request.get("streaming_type").getAsString();
            Set<String> symbols = new LinkedHashSet<>();
            for (JsonElement s : request.getAsJsonObject("data").getAsJsonArray("symbols")) {
                symbols.add(s.getAsJsonObject().get("symbol").getAsString());
            }
            if ("unsubscribe".equals(request.get("request_type").getAsString())) {
                subscriptions.remove(type);
                return;
            }
            if (!type.endsWith("S")) subscriptions.put(type, symbols);
            List<byte[]> packets = new ArrayList<>();
            for (String symbol : symbols) {
                byte[] packet = reply(type, symbol);
                if (packet != null) packets.add(packet);
            }
            send(packets);
        }

        void pushChange(String symbol) {
            List<byte[]> packets = new ArrayList<>();
            for (Map.Entry<String, Set<String>> e : subscriptions.entrySet()) {
                if (e.getValue().contains(symbol)) {
                    byte[] packet = reply(e.getKey(), symbol);
                    if (packet != null) packets.add(packet);
                }
            }
            try {
                send(packets);
            } catch (IOException e) {
                close();
            }
        }

        private synchronized void send(List<byte[]> packets) throws IOException {
            if (packets.isEmpty()) return;
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            for (byte[] p : packets) payload.write(p);
            byte[] frame = json ? payload.toByteArray() : frame(payload.toByteArray());
            OutputStream out = socket.getOutputStream();
            out.write(frame);
            out.flush();
        }

        void close() {
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private byte[] reply(String streamingType, String symbol) {
        return json ? line(streamingType, symbol) : packet(streamingType, symbol);
    }

    /** One JSON line: the fields the binary packet carries, named and formatted as the client's binary decoding gives them. */
    public byte[] line(String streamingType, String symbol) {
        JsonObject row = table.get(symbol);
        if (row == null) return null;
        int precision = row.has("precision") ? row.get("precision").getAsInt() : 2;
        JsonObject data = new JsonObject();
        data.addProperty("symbol", symbol);
        JsonArray bids = row.has("bids") ? row.getAsJsonArray("bids") : new JsonArray();
        JsonArray asks = row.has("asks") ? row.getAsJsonArray("asks") : new JsonArray();
        switch (streamingType) {
            case "quote":
            case "L1S": {
                double ltp = num(row, "ltp"), close = num(row, "close"), change = ltp - close;
                String[] keys = {"ltp", "open", "high", "low", "close", "chng", "chngPer", "atp", "vol"};
                double[] values = {ltp, num(row, "open"), num(row, "high"), num(row, "low"), close, change,
                        close == 0 ? 0 : change / close * 100, num(row, "atp"), (int) num(row, "vol")};
                for (int i = 0; i < keys.length; i++) data.addProperty(keys[i], format(values[i], precision));
                data.addProperty("ltt", date(row.has("ltt") ? (long) num(row, "ltt") : System.currentTimeMillis() / 1000));
                if (bids.size() > 0) data.addProperty("bidPrice", format(bids.get(0).getAsJsonArray().get(0).getAsDouble(), precision));
                if (asks.size() > 0) data.addProperty("askPrice", format(asks.get(0).getAsJsonArray().get(0).getAsDouble(), precision));
                break;
            }
            case "quote2":
            case "L2S": {
                int depth = Math.min(bids.size(), asks.size());
                long buy = 0, sell = 0;
                JsonArray bid = new JsonArray(), ask = new JsonArray();
                for (int i = 0; i < depth; i++) {
                    buy += bids.get(i).getAsJsonArray().get(1).getAsLong();
                    sell += asks.get(i).getAsJsonArray().get(1).getAsLong();
                    bid.add(level(bids.get(i).getAsJsonArray(), precision));
                    ask.add(level(asks.get(i).getAsJsonArray(), precision));
                }
                data.addProperty("totBuyQty", format(buy, 0));
                data.addProperty("totSellQty", format(sell, 0));
                data.add("bid", bid);
                data.add("ask", ask);
                break;
            }
            case "intradayOHLC": {
                JsonArray list = new JsonArray();
                for (JsonElement c : row.has("candles") ? row.getAsJsonArray("candles") : new JsonArray()) {
                    JsonArray v = c.getAsJsonArray();
                    JsonObject candle = new JsonObject();
                    String[] keys = {"open", "high", "low", "close", "vol"};
                    for (int i = 0; i < keys.length; i++) candle.addProperty(keys[i], format(i == 4 ? v.get(i).getAsInt() : v.get(i).getAsDouble(), precision));
                    candle.addProperty("time", date(v.get(5).getAsLong()));
                    list.add(candle);
                }
                data.add("list", list);
                break;
            }
            default:
                return null;
        }
        JsonObject line = new JsonObject();
        line.addProperty("streaming_type", streamingType);
        line.add("data", data);
        return (line + "\n").getBytes(StandardCharsets.UTF_8);
    }

    private static JsonObject level(JsonArray l, int precision) {
        JsonObject level = new JsonObject();
        level.addProperty("price", format(l.get(0).getAsDouble(), precision));
        level.addProperty("qty", format(l.get(1).getAsInt(), 0));
        level.addProperty("no", format(l.get(2).getAsInt(), 0));
        return level;
    }

    /** en-IN grouping with exactly precision fraction digits, as the client formats binary numbers. */
    private static String format(double v, int precision) {
        NumberFormat format = NumberFormat.getInstance(new Locale("en", "in"));
        format.setMinimumFractionDigits(precision);
        format.setMaximumFractionDigits(precision);
        return format.format(v);
    }

    private static String date(long epochSeconds) {
        return new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH).format(new Date(epochSeconds * 1000));
    }

    public byte[] packet(String streamingType, String symbol) {
        JsonObject row = table.get(symbol);
        if (row == null) return null;
        Packet p;
        switch (streamingType) {
            case "quote":
            case "L1S": {
                p = new Packet(49, symbol, row);
                double ltp = num(row, "ltp"), close = num(row, "close");
                double change = ltp - close;
                p.dbl(67, ltp).dbl(68, num(row, "open")).dbl(69, num(row, "high")).dbl(70, num(row, "low"))
                        .dbl(71, close).dbl(72, change).dbl(73, close == 0 ? 0 : change / close * 100)
                        .dbl(74, num(row, "atp")).int32(78, (int) num(row, "vol"))
                        .int32(84, (int) (row.has("ltt") ? num(row, "ltt") : System.currentTimeMillis() / 1000));
                JsonArray bids = row.getAsJsonArray("bids"), asks = row.getAsJsonArray("asks");
                if (bids != null && bids.size() > 0) p.dbl(87, bids.get(0).getAsJsonArray().get(0).getAsDouble());
                if (asks != null && asks.size() > 0) p.dbl(90, asks.get(0).getAsJsonArray().get(0).getAsDouble());
                break;
            }
            case "quote2":
            case "L2S": {
                p = new Packet(50, symbol, row);
                JsonArray bids = row.has("bids") ? row.getAsJsonArray("bids") : new JsonArray();
                JsonArray asks = row.has("asks") ? row.getAsJsonArray("asks") : new JsonArray();
                int depth = Math.min(bids.size(), asks.size());
                long buy = 0, sell = 0;
                for (int i = 0; i < depth; i++) {
                    buy += bids.get(i).getAsJsonArray().get(1).getAsLong();
                    sell += asks.get(i).getAsJsonArray().get(1).getAsLong();
                }
                p.int32(85, (int) buy).int32(86, (int) sell).b(93, depth);
                for (int i = 0; i < depth; i++) {
                    JsonArray l = bids.get(i).getAsJsonArray();
                    p.dbl(87, l.get(0).getAsDouble()).int32(88, l.get(1).getAsInt()).int32(89, l.get(2).getAsInt());
                }
                for (int i = 0; i < depth; i++) {
                    JsonArray l = asks.get(i).getAsJsonArray();
                    p.dbl(90, l.get(0).getAsDouble()).int32(91, l.get(1).getAsInt()).int32(92, l.get(2).getAsInt());
                }
                break;
            }
            case "intradayOHLC": {
                p = new Packet(51, symbol, row);
                JsonArray candles = row.has("candles") ? row.getAsJsonArray("candles") : new JsonArray();
                p.int16(94, candles.size());
                for (JsonElement c : candles) {
                    JsonArray v = c.getAsJsonArray();
                    p.dbl(68, v.get(0).getAsDouble()).dbl(69, v.get(1).getAsDouble()).dbl(70, v.get(2).getAsDouble())
                            .dbl(71, v.get(3).getAsDouble()).int32(78, v.get(4).getAsInt()).int32(84, v.get(5).getAsInt());
                }
                break;
            }
            default:
                return null;
        }
        return p.bytes();
    }

    private static double num(JsonObject row, String key) {
        return row.has(key) ? row.get(key).getAsDouble() : 0;
    }

    /** A zlib-compressed frame around the packets. */
    public static byte[] frame(byte[] packets) {
        Deflater deflater = new Deflater();
        deflater.setInput(packets);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) compressed.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        byte[] body = compressed.toByteArray();
        ByteBuffer frame = ByteBuffer.allocate(5 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.putInt(5 + body.length).put((byte) 10).put(body);
        return frame.array();
    }

    private static final class Packet {
        private final ByteBuffer buf = ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN);

        Packet(int type, String symbol, JsonObject row) {
            buf.putShort((short) 0).put((byte) type);
            byte[] name = new byte[20];
            byte[] raw = symbol.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(raw, 0, name, 0, Math.min(raw.length, 20));
            buf.put((byte) 65).put(name);
            b(66, row.has("precision") ? row.get("precision").getAsInt() : 2);
        }

        Packet dbl(int key, double v) {
            buf.put((byte) key).putDouble(v);
            return this;
        }

        Packet int32(int key, int v) {
            buf.put((byte) key).putInt(v);
            return this;
        }

        Packet int16(int key, int v) {
            buf.put((byte) key).putShort((short) v);
            return this;
        }

        Packet b(int key, int v) {
            buf.put((byte) key).put((byte) v);
            return this;
        }

        byte[] bytes() {
            int length = buf.position();
            buf.putShort(0, (short) length);
            byte[] out = new byte[length];
            buf.flip();
            buf.get(out);
            return out;
        }
    }

    public static void main(String[] args) throws Exception {
        boolean json = Arrays.asList(args).contains("--json");
        args = Arrays.stream(args).filter(a -> !a.equals("--json")).toArray(String[]::new);
        Path tableFile = Paths.get(args[1]);
        SSLContext tls = args.length > 3 ? tlsContext(Paths.get(args[2]), args[3].toCharArray()) : null;
        StreamServer server = new StreamServer(Integer.parseInt(args[0]), readTable(tableFile), tls);
        server.json = json;
        System.out.println("stream server on port " + server.getPort() + (tls == null ? " (tcp)" : " (tls)") + (json ? " json" : ""));
        long modified = Files.getLastModifiedTime(tableFile).toMillis();
        while (true) {
            Thread.sleep(1000);
            long now = Files.getLastModifiedTime(tableFile).toMillis();
            if (now == modified) continue;
            modified = now;
            for (Map.Entry<String, JsonObject> e : readTable(tableFile).entrySet()) {
                if (!e.getValue().equals(server.table.get(e.getKey()))) server.setQuote(e.getKey(), e.getValue());
            }
        }
    }
}

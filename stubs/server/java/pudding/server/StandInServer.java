package pudding.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's one backend (shared/API.md): a small HTTP server on a loopback port that
 * answers every path with the {"code","message","data"} envelope, stores what the app writes in
 * memory ({@link Store}) and computes what it reads from that store. Start it with
 * {@code java -cp ... pudding.server.StandInServer [port]}, or from a test with {@link #start(int)}.
 */
public class StandInServer {

    /** A handler answers one path; it returns the envelope's data or throws {@link ApiError}. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Map<String, Handler> ROUTES = new HashMap<>();
    private static HttpServer server;
    private static String baseUrl;
    private static final java.util.concurrent.atomic.AtomicInteger IN_FLIGHT = new java.util.concurrent.atomic.AtomicInteger();
    private static volatile long lastAnswered;

    /** Milliseconds since the last answer went out; 0 while a request is being answered. */
    public static long quietFor() {
        return IN_FLIGHT.get() > 0 ? 0 : System.currentTimeMillis() - lastAnswered;
    }

    /** Registers a handler for a path (matched without regard to case). */
    public static void route(String path, Handler handler) {
        ROUTES.put(path.toLowerCase(), handler);
    }

    /**
     * Starts the server once per process on 127.0.0.1 (port 0 picks a free one), seeds the store,
     * points the app's address setting (system property pudding.server) at it and returns its base
     * address. Later calls return the running server's address.
     */
    public static synchronized String start(int port) throws IOException {
        if (server != null) {
            return baseUrl;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        Store.get().baseUrl = baseUrl;
        Apis.registerAll();
        Apis.seedAll(Store.get());
        server.createContext("/", StandInServer::serve);
        server.start();
        System.setProperty("pudding.server", baseUrl);
        log("stand-in server listening on " + baseUrl);
        return baseUrl;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
    }

    static void log(String line) {
        System.out.println("[server] " + line);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        IN_FLIGHT.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(Files.PREFIX)) {
                Files.serve(exchange);
                return;
            }
            Handler handler = ROUTES.get(path.toLowerCase());
            JsonObject envelope = new JsonObject();
            if (handler == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            Object data;
            int code = 0;
            JsonElement message = new JsonPrimitive("");
            Req req = Req.parse(exchange);
            try {
                synchronized (Store.get()) {
                    data = handler.handle(req);
                }
                if (data instanceof Reply) {
                    message = ((Reply) data).message;
                    data = ((Reply) data).data;
                }
            } catch (ApiError e) {
                code = e.code;
                message = new JsonPrimitive(e.getMessage());
                data = null;
            }
            envelope.addProperty("code", code);
            envelope.add("message", message);
            envelope.add("data", data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
            send(exchange, 200, "application/json; charset=utf-8",
                    GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
            lastAnswered = System.currentTimeMillis();
            IN_FLIGHT.decrementAndGet();
        }
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Lets a handler set the envelope's message as well as its data. */
    public static class Reply {
        final JsonElement message;
        final Object data;

        public Reply(JsonElement message, Object data) {
            this.message = message;
            this.data = data;
        }
    }
}

package pudding.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploaded and seeded images, served at {@code <base>/files/<name>} and, as the app asks for
 * thumbnails, at {@code <base>/files/<name>-100} too.
 */
public class Files {
    static final String PREFIX = "/files/";
    private static final Map<String, byte[]> FILES = new HashMap<>();
    private static int next = 1;

    /** Stores the bytes and returns the file's full address. */
    public static synchronized String put(byte[] data, String extension) {
        String name = "img" + (next++) + "." + extension;
        FILES.put(name, data);
        return Store.get().baseUrl + PREFIX + name;
    }

    static void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PREFIX.length());
        byte[] data;
        synchronized (Files.class) {
            data = FILES.get(name);
            if (data == null && name.endsWith("-100")) {
                data = FILES.get(name.substring(0, name.length() - 4));
            }
        }
        if (data == null) {
            StandInServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            StandInServer.send(exchange, 200, name.endsWith(".html") ? "text/html; charset=utf-8"
                    : name.contains(".png") ? "image/png" : "image/jpeg", data);
        }
        exchange.close();
    }
}

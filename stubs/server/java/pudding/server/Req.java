package pudding.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One request: query and form parameters, multipart fields and files, a JSON body, the headers,
 * and the signed-in user the token header names.
 */
public class Req {
    public final String method;
    public final String path;
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final Map<String, String> fileNames = new HashMap<>();
    public JsonElement json;
    private final HttpExchange exchange;

    private Req(HttpExchange exchange) {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getPath();
    }

    static Req parse(HttpExchange exchange) throws IOException {
        Req req = new Req(exchange);
        decodeForm(exchange.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("application/json")) {
            req.json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/form-data")) {
            req.parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0) {
            decodeForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** A parameter as sent, or null when absent. */
    public String str(String key) {
        return params.get(key);
    }

    /** A parameter that must be present and non-empty. */
    public String need(String key) {
        String value = params.get(key);
        if (value == null || value.trim().isEmpty()) {
            throw new ApiError("缺少参数" + key);
        }
        return value.trim();
    }

    public int intv(String key, int def) {
        try {
            return (int) Double.parseDouble(params.get(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public double dbl(String key, double def) {
        try {
            return Double.parseDouble(params.get(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** A time bound in seconds; absent, empty or unparseable means no bound (null). */
    public Long time(String key) {
        try {
            return Long.parseLong(params.get(key).trim());
        } catch (Exception e) {
            return null;
        }
    }

    /** The JSON body as an object (an empty one when the body is something else). */
    public JsonObject body() {
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    /** The signed-in user; an unknown token is answered with 1007 (login expired). */
    public JsonObject user() {
        JsonObject user = Store.get().userByToken(header("token"));
        if (user == null) {
            throw new ApiError(ApiError.LOGIN_EXPIRED, "登录信息已失效");
        }
        return user;
    }

    /**
     * The shop named by the shopId parameter (or the given key), which the signed-in user must
     * belong to.
     */
    public JsonObject shop(String key) {
        JsonObject user = user();
        JsonObject shop = Store.get().shops.get(intv(key, -1));
        if (shop == null || Store.get().link(shop, user) == null) {
            throw new ApiError("店铺不存在");
        }
        return shop;
    }

    public JsonObject shop() {
        return shop("shopId");
    }

    private static void decodeForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception ignored) {
                into.put(key, value);
            }
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2; // past the boundary and its CRLF
            int next = indexOf(body, delimiter, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentEnd = next - 2; // the CRLF before the next boundary
            byte[] content = new byte[Math.max(0, contentEnd - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    files.put(name, content);
                    fileNames.put(name, fileName);
                } else {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String name) {
        String key = " " + name + "=\"";
        int at = headers.indexOf(key);
        if (at < 0) {
            key = ";" + name + "=\"";
            at = headers.indexOf(key);
        }
        if (at < 0) {
            return null;
        }
        int from = at + key.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

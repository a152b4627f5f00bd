// Stand-in part: the book service (the app's HTTP server): one request and its answer.
package bookservice;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the book service: its path and parameters (query and form body together), and
 * the ways to answer it. {@link #ok} and {@link #fail} answer with the common JSON envelope
 * {"code", "msg", "data"} that the app's ApiResponse reads.
 */
public class Exchange {

    private static final Gson GSON = new Gson();

    private final HttpExchange http;
    private final Map<String, String> params = new LinkedHashMap<>();
    private boolean answered;
    private byte[] body = new byte[0];

    Exchange(HttpExchange http) throws IOException {
        this.http = http;
        parse(http.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(http.getRequestMethod())) {
            String type = http.getRequestHeaders().getFirst("Content-Type");
            body = readAll(http.getRequestBody());
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }
    }

    static void serve(HttpExchange http, Area area, Store store) throws IOException {
        try {
            Exchange ex = new Exchange(http);
            try {
                area.handle(ex, store);
                if (!ex.answered) {
                    ex.notFound();
                }
            } catch (RuntimeException e) {
                if (!ex.answered) {
                    ex.send(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        } finally {
            http.close();
        }
    }

    /** http://host:port as the client addressed the service. */
    public String baseUrl() {
        return "http://" + http.getRequestHeaders().getFirst("Host");
    }

    public String method() {
        return http.getRequestMethod();
    }

    /** The request's path, e.g. "/api/books". */
    public String path() {
        return http.getRequestURI().getPath();
    }

    /** The path after the given prefix, without a leading slash. */
    public String pathAfter(String prefix) {
        String p = path();
        p = p.startsWith(prefix) ? p.substring(prefix.length()) : p;
        return p.startsWith("/") ? p.substring(1) : p;
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String otherwise) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? otherwise : v;
    }

    public int intParam(String name, int otherwise) {
        try {
            return Integer.parseInt(param(name, String.valueOf(otherwise)));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    public Map<String, String> params() {
        return params;
    }

    /** The request body as it came (a POST's; empty otherwise). */
    public byte[] bodyBytes() {
        return body;
    }

    /** The request body as text (a POST's; empty otherwise). */
    public String body() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** Answers {"code":0,"msg":"ok","data":data}; data is turned into JSON by Gson. */
    public void ok(Object data) throws IOException {
        envelope(0, "ok", data);
    }

    /** Answers {"code":code,"msg":msg} with HTTP 200: the service's own refusal. */
    public void fail(int code, String msg) throws IOException {
        envelope(code, msg, null);
    }

    public void envelope(int code, String msg, Object data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (data != null) {
            o.add("data", GSON.toJsonTree(data));
        }
        json(o);
    }

    /** Answers a JSON value (Gson turns objects into JSON). */
    public void json(Object value) throws IOException {
        send(200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    public void html(String page) throws IOException {
        send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    public void bytes(String contentType, byte[] data) throws IOException {
        send(200, contentType, data);
    }

    public void notFound() throws IOException {
        send(404, "text/plain; charset=utf-8", ("no such endpoint: " + path()).getBytes(StandardCharsets.UTF_8));
    }

    public void send(int status, String contentType, byte[] data) throws IOException {
        answered = true;
        http.getResponseHeaders().set("Content-Type", contentType);
        http.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = http.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private void parse(String query) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

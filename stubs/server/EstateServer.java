/*
 * Stand-in for the estate's backend server (not available here): a small working HTTP server on
 * loopback that keeps its state in memory, seeded from seed.json beside it. It answers the calls the
 * app makes, computed from its state and the request. Started by `mvn -q exec:java` (see README) or
 * in-process by the tests.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class EstateServer {

    public static final int DEFAULT_PORT = 8089;

    /** One call the server answers. */
    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    /** What the app sent: the path, its parameters (query, form or JSON body) and headers. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public JSONObject jsonBody;
        public JSONArray jsonArrayBody;

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        /** A parameter or header by name, ignoring case; null when absent. */
        public String get(String name) {
            String key = name.toLowerCase(Locale.ROOT);
            if (params.containsKey(key)) return params.get(key);
            return headers.get(key);
        }

        public String get(String name, String fallback) {
            String value = get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        /** The path's segment after the given prefix, e.g. the GUID of "Cases/Delete/{guid}". */
        public String tail(String prefix) {
            String rest = path.substring(Math.min(prefix.length(), path.length()));
            return rest.startsWith("/") ? rest.substring(1) : rest;
        }
    }

    private final HttpServer http;
    private final Store store;
    private final Map<String, Endpoint> exact = new LinkedHashMap<>();
    private final Map<String, Endpoint> prefixes = new LinkedHashMap<>();

    public EstateServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = new Store(baseUrl(http.getAddress().getPort()));
        http.createContext("/", this::serve);
        StartApi.register(this);
        RegistrationApi.register(this);
        SupportEstatesApi.register(this);
        DataApi.register(this);
        SettingsApi.register(this);
        BookingApi.register(this);
        InboxApi.register(this);
        SupportApi.register(this);
        RegularsApi.register(this);
        RemoteApi.register(this);
        GuardApi.register(this);
    }

    public static String baseUrl(int port) {
        return "http://127.0.0.1:" + port + "/";
    }

    public EstateServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return baseUrl(port());
    }

    public Store store() {
        return store;
    }

    /** Answers the path (case-insensitive, without a leading slash) exactly. */
    public void on(String path, Endpoint endpoint) {
        exact.put(path.toLowerCase(Locale.ROOT), endpoint);
    }

    /** Answers every path that starts with the prefix; the longest prefix wins. */
    public void onPrefix(String prefix, Endpoint endpoint) {
        prefixes.put(prefix.toLowerCase(Locale.ROOT), endpoint);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Request request = parse(exchange);
            Endpoint endpoint = find(request.path.toLowerCase(Locale.ROOT));
            Object answer;
            if (endpoint == null) {
                status = 404;
                answer = reply(404, "Unknown call " + request.path);
            } else {
                synchronized (store) {
                    answer = endpoint.handle(request);
                }
            }
            if (answer instanceof byte[]) {
                body = (byte[]) answer;
                type = "image/png";
            } else {
                body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = reply(500, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Endpoint find(String path) {
        Endpoint endpoint = exact.get(path);
        if (endpoint != null) return endpoint;
        String best = null;
        for (String prefix : prefixes.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
        }
        return best == null ? null : prefixes.get(best);
    }

    private static Request parse(HttpExchange exchange) throws IOException, JSONException {
        // The URI as sent: a base URL joined with "/" can give "//Contacts/...", which is no authority here.
        String target = exchange.getRequestURI().toString();
        int query = target.indexOf('?');
        String rawPath = (query < 0 ? target : target.substring(0, query)).replaceAll("/{2,}", "/");
        String path = decode(rawPath.startsWith("/") ? rawPath.substring(1) : rawPath);
        Request request = new Request(exchange.getRequestMethod(), path);
        exchange.getRequestHeaders().forEach((name, values) ->
                request.headers.put(name.toLowerCase(Locale.ROOT), values.isEmpty() ? "" : values.get(0)));
        addForm(request.params, query < 0 ? null : target.substring(query + 1));
        String body = read(exchange.getRequestBody());
        String type = request.headers.getOrDefault("content-type", "");
        String trimmed = body.trim();
        if (trimmed.startsWith("{")) {
            request.jsonBody = new JSONObject(trimmed);
            for (java.util.Iterator<String> keys = request.jsonBody.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = request.jsonBody.get(key);
                if (!(value instanceof JSONArray) && !(value instanceof JSONObject)) {
                    request.params.put(key.toLowerCase(Locale.ROOT), String.valueOf(value));
                }
            }
        } else if (trimmed.startsWith("[")) {
            request.jsonArrayBody = new JSONArray(trimmed);
        } else if (type.contains("x-www-form-urlencoded") || trimmed.contains("=")) {
            addForm(request.params, trimmed);
        }
        return request;
    }

    private static void addForm(Map<String, String> params, String encoded) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.put(key.toLowerCase(Locale.ROOT), value);
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The answer shape the app reads: ReturnCode and Message. */
    public static JSONObject reply(int returnCode, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("ReturnCode", returnCode);
            json.put("Message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * The member whose registered device sent the request (MembershipNumber, RegistrationHash and
     * ClientConfigKey, as headers or parameters), or null when the device is not registered for
     * that member and estate.
     */
    public Store.Member device(Request request) {
        Store.Member member = store.member(request.get("MembershipNumber"));
        if (member == null) return null;
        String key = request.get("ClientConfigKey");
        if (key != null && !key.isEmpty() && !key.equalsIgnoreCase(member.estate.key)) return null;
        return member.devices.contains(request.get("RegistrationHash", "")) ? member : null;
    }

    /** ReturnCode 702: the device must sign out (unknown or removed member or device). */
    public static JSONObject signedOut() {
        return reply(702, "Your registration is no longer valid on this estate. Please register again.");
    }

    public static String newGuid() {
        return UUID.randomUUID().toString();
    }

    public static List<String> split(String csv) {
        List<String> out = new ArrayList<>();
        if (csv == null) return out;
        for (String part : csv.split(",")) {
            if (!part.trim().isEmpty()) out.add(part.trim());
        }
        return out;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("estate.port", DEFAULT_PORT);
        EstateServer server = new EstateServer(port).start();
        System.out.println("Estate server stand-in listening on " + server.baseUrl());
    }
}

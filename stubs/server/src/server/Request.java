package server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call to the stand-in server: method, path (trailing slash dropped), query and body
 * parameters, headers, the store, and the signed-in user named by the Bearer token.
 */
public class Request {

    /** Thrown by {@link #user()} when the call carries no live token; the server answers 401. */
    public static class Unauthorized extends RuntimeException {
        public Unauthorized(String message) {
            super(message);
        }
    }

    public final String method;
    public final String path;
    public final Map<String, String> query;
    /** The query as sent (still encoded), or null. */
    public final String rawQuery;
    public final String body;
    /** The body as sent (an S3 object's bytes). */
    public byte[] bytes = new byte[0];
    public final Map<String, String> form;
    public final Store store;
    /** Values of {id}-style segments of the matched route. */
    public final Map<String, String> pathParams = new LinkedHashMap<>();
    private final Map<String, List<String>> headers;
    private Object json;

    Request(String method, String path, String rawQuery, String body, String contentType,
            Map<String, List<String>> headers, Store store) {
        this.method = method;
        this.path = normalize(path);
        this.rawQuery = rawQuery;
        this.query = decodeForm(rawQuery);
        this.body = body == null ? "" : body;
        String trimmed = this.body.trim();
        boolean isJson = trimmed.startsWith("{") || trimmed.startsWith("[");
        boolean multipart = contentType != null && contentType.toLowerCase().startsWith("multipart/");
        this.form = isJson || multipart ? Collections.<String, String>emptyMap() : decodeForm(this.body);
        this.headers = headers;
        this.store = store;
    }

    static String normalize(String path) {
        if (path == null || path.isEmpty()) {
            return "/";
        }
        String p = path.startsWith("/") ? path : "/" + path;
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.replaceAll("/{2,}", "/");
    }

    public String header(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    /** The body as JSON (object or array), or null when it is not JSON. */
    public Object json() {
        if (json == null) {
            String trimmed = body.trim();
            try {
                if (trimmed.startsWith("{")) {
                    json = new JSONObject(trimmed);
                } else if (trimmed.startsWith("[")) {
                    json = new JSONArray(trimmed);
                }
            } catch (JSONException e) {
                json = null;
            }
        }
        return json;
    }

    public JSONObject jsonObject() {
        Object j = json();
        return j instanceof JSONObject ? (JSONObject) j : new JSONObject();
    }

    /** A parameter from the path, the query, the form body or a JSON object body, in that order. */
    public String param(String name) {
        if (pathParams.containsKey(name)) {
            return pathParams.get(name);
        }
        if (query.containsKey(name)) {
            return query.get(name);
        }
        if (form.containsKey(name)) {
            return form.get(name);
        }
        Object value = jsonObject().opt(name);
        return value == null || value == JSONObject.NULL ? null : String.valueOf(value);
    }

    public String param(String name, String fallback) {
        String value = param(name);
        return value == null ? fallback : value;
    }

    public long longParam(String name, long fallback) {
        try {
            return Long.parseLong(param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The token of the Authorization: Bearer header, or null. */
    public String bearer() {
        String auth = header("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            String token = auth.substring(7).trim();
            return token.isEmpty() ? null : token;
        }
        return null;
    }

    /** The user (from the "users" collection) whose live session holds the Bearer token; else 401. */
    public JSONObject user() {
        String token = bearer();
        if (token == null) {
            throw new Unauthorized("JWT Token not found");
        }
        JSONObject session = store.first("sessions", "token", token);
        if (session == null) {
            throw new Unauthorized("Invalid JWT Token");
        }
        JSONObject user = store.byId("users", session.opt("userId"));
        if (user == null) {
            throw new Unauthorized("Invalid JWT Token");
        }
        return user;
    }

    static Map<String, String> decodeForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                out.put(key, value);
            }
        }
        return out;
    }

    @Override
    public String toString() {
        return method + " " + path + (rawQuery == null ? "" : "?" + rawQuery);
    }
}

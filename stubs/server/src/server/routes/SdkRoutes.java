package server.routes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.Request;
import server.Response;
import server.Router;
import server.Routes;
import server.Store;

/**
 * The back end of the in-app engagement-guides SDK (com.brasario.px.mobile), over seed/sdk.json:
 * "pxProfiles" (the SDK attributes of each app user, brasario_token = the SDK's product id),
 * "pxSettings" (one per product id), "pxEngagements" (apiKey, version, active, trigger, content
 * steps), and what the SDK sends: "pxVisitors", "pxEvents", "pxIssues".
 * <ul>
 * <li>GET rte/v1/mobile/settings/{productId}: the product's settings.</li>
 * <li>POST rte/v1/mobile/events JSON {apiKey, events}: stores the events; an IDENTIFY event makes
 * or updates the visitor of its user (attributes.user, attributes.account); an ENGAGEMENT event
 * counts a view of its engagementId for the visitor. Answers {"received": n, "aptrinsicId": the
 * visitor's id} (no id while the SDK's user is unknown).</li>
 * <li>GET rte/v1/mobile/engagements/fetch?p=productId&amp;ai=visitorId&amp;s=sessionId&amp;msv=:
 * {"engagements": [...]} the product's active engagements, minus those marked showOnce that the
 * visitor has viewed; step texts get the visitor's {firstName}; an unknown visitor gets 404.</li>
 * <li>POST rte/v1/mobile/engagements/sync JSON {apiKey, aptrinsicId, sessionId, engagements: [{id,
 * version}]}: {"updated": engagements whose active version differs, "removed": ids no longer
 * active}.</li>
 * <li>GET rte/v1/mobile/render/{file}: the render bundle, a zip with index.html.</li>
 * <li>POST rte/v1/mobile/issues: stores the SDK's issue report.</li>
 * </ul>
 */
public class SdkRoutes implements Routes {

    @Override
    public void register(Router router) {
        router.get("/rte/v1/mobile/settings/{productId}", SdkRoutes::settings);
        router.post("/rte/v1/mobile/events", SdkRoutes::events);
        router.get("/rte/v1/mobile/engagements/fetch", SdkRoutes::fetch);
        router.post("/rte/v1/mobile/engagements/sync", SdkRoutes::sync);
        router.get("/rte/v1/mobile/render/{file}", SdkRoutes::render);
        router.post("/rte/v1/mobile/issues", SdkRoutes::issue);
    }

    static Response settings(Request request) throws JSONException {
        JSONObject settings = request.store.byId("pxSettings", request.param("productId"));
        if (settings == null) {
            return Response.error(404, "Unknown product");
        }
        settings.remove("id");
        return Response.ok(settings);
    }

    static Response events(Request request) throws JSONException {
        Store store = request.store;
        JSONObject body = request.jsonObject();
        String apiKey = body.optString("apiKey", null);
        JSONArray events = body.optJSONArray("events");
        if (apiKey == null || store.byId("pxSettings", apiKey) == null || events == null) {
            return Response.error(400, "apiKey and events are required");
        }
        JSONObject visitor = null;
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            if (event == null) {
                continue;
            }
            JSONObject attributes = event.optJSONObject("attributes");
            String type = event.optString("type");
            if ("IDENTIFY".equals(type) && attributes != null && attributes.optJSONObject("user") != null) {
                visitor = identify(store, apiKey, attributes.getJSONObject("user"), attributes.optJSONObject("account"));
            } else if (visitor == null && !event.optString("userId").isEmpty()) {
                visitor = visitorOf(store, apiKey, event.optString("userId"));
            }
            if ("ENGAGEMENT".equals(type) && visitor != null && attributes != null) {
                JSONObject views = visitor.optJSONObject("views");
                views = views == null ? new JSONObject() : views;
                String engagementId = attributes.optString("engagementId");
                views.put(engagementId, views.optInt(engagementId, 0) + 1);
                visitor = store.update("pxVisitors", visitor.get("id"), new JSONObject().put("views", views));
            }
            JSONObject stored = new JSONObject();
            stored.put("apiKey", apiKey);
            stored.put("visitorId", visitor == null ? JSONObject.NULL : visitor.get("id"));
            stored.put("event", event);
            store.insert("pxEvents", stored);
        }
        JSONObject out = new JSONObject();
        out.put("received", events.length());
        if (visitor != null) {
            out.put("aptrinsicId", visitor.get("id"));
        }
        return Response.ok(out);
    }

    private static JSONObject visitorOf(Store store, String apiKey, String userId) {
        for (JSONObject visitor : store.where("pxVisitors", "userId", userId)) {
            if (apiKey.equals(visitor.optString("apiKey"))) {
                return visitor;
            }
        }
        return null;
    }

    private static JSONObject identify(Store store, String apiKey, JSONObject user, JSONObject account) throws JSONException {
        String userId = user.optString("id");
        JSONObject fields = new JSONObject();
        fields.put("apiKey", apiKey);
        fields.put("userId", userId);
        fields.put("firstName", user.optString("firstName", ""));
        fields.put("role", user.optString("role", ""));
        fields.put("accountId", account == null ? JSONObject.NULL : account.opt("id"));
        JSONObject visitor = visitorOf(store, apiKey, userId);
        if (visitor == null) {
            fields.put("id", "vis-" + UUID.randomUUID());
            return store.insert("pxVisitors", fields);
        }
        return store.update("pxVisitors", visitor.get("id"), fields);
    }

    static Response fetch(Request request) throws JSONException {
        Store store = request.store;
        String apiKey = request.param("p", "");
        JSONObject visitor = store.byId("pxVisitors", request.param("ai", ""));
        if (visitor == null || !apiKey.equals(visitor.optString("apiKey"))) {
            return Response.error(404, "Unknown visitor");
        }
        JSONObject views = visitor.optJSONObject("views");
        JSONArray engagements = new JSONArray();
        for (JSONObject engagement : active(store, apiKey)) {
            boolean viewed = views != null && views.optInt(engagement.getString("id"), 0) > 0;
            if (engagement.optBoolean("showOnce", false) && viewed) {
                continue;
            }
            engagements.put(forVisitor(engagement, visitor));
        }
        return Response.ok(new JSONObject().put("engagements", engagements));
    }

    private static List<JSONObject> active(Store store, String apiKey) {
        List<JSONObject> list = store.where("pxEngagements", "apiKey", apiKey);
        list.removeIf(e -> !e.optBoolean("active", false));
        return list;
    }

    /** The engagement as the SDK takes it, its step texts filled with the visitor's first name. */
    private static JSONObject forVisitor(JSONObject engagement, JSONObject visitor) throws JSONException {
        JSONArray steps = new JSONArray();
        JSONArray seeded = engagement.optJSONArray("steps");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            JSONObject step = new JSONObject(seeded.getJSONObject(i).toString());
            step.put("title", step.optString("title").replace("{firstName}", visitor.optString("firstName")));
            steps.put(step);
        }
        JSONObject content = new JSONObject();
        content.put("id", engagement.get("contentId"));
        content.put("contentType", engagement.get("contentType"));
        content.put("steps", steps);
        JSONObject payload = new JSONObject();
        payload.put("engagementId", engagement.get("id"));
        payload.put("engagementName", engagement.get("name"));
        payload.put("engagementVersion", engagement.get("version"));
        payload.put("content", content);
        JSONObject out = new JSONObject();
        out.put("engagementId", engagement.get("id"));
        out.put("engagementPayload", payload);
        out.put("trigger", engagement.get("trigger"));
        out.put("executionId", UUID.randomUUID().toString());
        out.put("executionTimestamp", System.currentTimeMillis());
        out.put("contentLocale", engagement.optString("locale", "en_US"));
        if (!visitor.isNull("accountId")) {
            out.put("accountId", visitor.get("accountId"));
        }
        return out;
    }

    static Response sync(Request request) throws JSONException {
        Store store = request.store;
        JSONObject body = request.jsonObject();
        JSONObject visitor = store.byId("pxVisitors", body.optString("aptrinsicId"));
        if (visitor == null) {
            return Response.error(404, "Unknown visitor");
        }
        JSONArray known = body.optJSONArray("engagements");
        JSONArray updated = new JSONArray();
        JSONArray removed = new JSONArray();
        for (int i = 0; known != null && i < known.length(); i++) {
            JSONObject item = known.getJSONObject(i);
            JSONObject engagement = store.byId("pxEngagements", item.optString("id"));
            if (engagement == null || !engagement.optBoolean("active", false)) {
                removed.put(item.optString("id"));
            } else if (!engagement.optString("version").equals(item.optString("version"))) {
                updated.put(forVisitor(engagement, visitor));
            }
        }
        return Response.ok(new JSONObject().put("updated", updated).put("removed", removed));
    }

    /**
     * The render bundle: a zip holding index.html, whose page shows the engagement it is given.
     * The stand-in's answers are text, so the archive is made of bytes below 0x80 only: entries are
     * stored, and a counter in an HTML comment changes until the checksum is too.
     */
    static Response render(Request request) throws IOException {
        String file = request.param("file");
        for (int attempt = 0; attempt < 100000; attempt++) {
            String html = "<!DOCTYPE html><html><head><title>" + file + "</title><script>"
                    + "window.ui={render:function(o){document.body.setAttribute('data-content',"
                    + "o.content.id);}};</script></head><body></body></html>"
                    + "<!--" + attempt + "-->";
            // 300 bytes: its size, and the offset after it, are written with bytes below 0x80 too.
            StringBuilder page = new StringBuilder(html);
            while (page.length() < 300) {
                page.append(' ');
            }
            byte[] zip = storedZip("index.html", page.toString().getBytes(StandardCharsets.US_ASCII));
            boolean ascii = true;
            for (byte b : zip) {
                if (b < 0) {
                    ascii = false;
                    break;
                }
            }
            if (ascii) {
                return new Response(200, new String(zip, StandardCharsets.US_ASCII), "application/zip");
            }
        }
        return Response.error(500, "no text-safe archive");
    }

    private static byte[] storedZip(String name, byte[] content) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(content);
        ZipEntry entry = new ZipEntry(name);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(content.length);
        entry.setCompressedSize(content.length);
        entry.setCrc(crc.getValue());
        entry.setTimeLocal(LocalDateTime.of(1980, 1, 2, 0, 0));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(entry);
            zip.write(content);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    static Response issue(Request request) throws JSONException {
        JSONObject body = request.jsonObject();
        request.store.insert("pxIssues", body);
        return Response.ok(new JSONObject().put("received", true));
    }
}

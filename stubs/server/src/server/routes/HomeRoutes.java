package server.routes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.Request;
import server.Response;
import server.Router;
import server.Routes;
import server.Store;

/**
 * Home screen calls over seed/home.json: "homeBlocks" (the blocks of an academy's home page, in
 * order, as the app's block parsers read them), "notifications" (per recipient) and
 * "pushDevices" (registered push tokens).
 * <ul>
 * <li>GET academies/panel/homepage/actions.php?action=getUserHomepage&amp;acadId&amp;userId:
 * {"status": 1, "data": {"homepage": {"blocks": [...]}, "search": {"enabled"}}}: the stored blocks
 * with their position; the stats block (type 9) holds the member's course figures (stats), the
 * leaderboard block (type 30) is the member's leaderboard card computed from the scores
 * (LeaderboardRoutes.gadget), the games block (type 31) the member's levels
 * (LeaderboardRoutes.games); search follows the academy's hasGlobalSearch.</li>
 * <li>GET mobile/notifications.php?action=get_notifications&amp;offset: the signed-in member's
 * notifications, newest first, 20 a page, {"hasUnreadNotifications", "notifications": [...]}, each
 * sender named from their senderId (senderName, senderProfileImage: WallRoutes.person).</li>
 * <li>GET ...?action=get_unread: {"hasUnreadNotifications": bool}.</li>
 * <li>GET ...?action=mark_all_as_read: every notification of the member notified;
 * ...?action=mark_notified_new&amp;notification_id: that one; {"status": 1}.</li>
 * <li>POST ...?action=register_device form token, platform, version: stores (replaces) the
 * member's token for that platform; {"status": 1}.</li>
 * <li>POST mobile/search.php form acadId, q: the academy's courses ("courseCards"), learning paths
 * ("curricula"), library items ("libraryItems", academy library only, as the library lists them) and events ("events") whose
 * title or description holds q, case-insensitive: {"status": 1, "data": {"courses", "curricula",
 * "contentItems", "events"}}; a course, path or event without a picture gets a default image that
 * the stand-in serves, as the app's result list expects.</li>
 * </ul>
 */
public class HomeRoutes implements Routes {

    static final String NOTIFICATIONS = "/mobile/notifications.php?action=";
    static final int PAGE = 20;

    @Override
    public void register(Router router) {
        router.get("/academies/panel/homepage/actions.php?action=getUserHomepage", HomeRoutes::homepage);
        router.get(NOTIFICATIONS + "get_notifications", HomeRoutes::notifications);
        router.get(NOTIFICATIONS + "get_unread", HomeRoutes::unread);
        router.get(NOTIFICATIONS + "mark_all_as_read", HomeRoutes::markAll);
        router.get(NOTIFICATIONS + "mark_notified_new", HomeRoutes::markOne);
        router.post(NOTIFICATIONS + "register_device", HomeRoutes::registerDevice);
        router.post("/mobile/search.php", HomeRoutes::search);
    }

    /** The stand-in's own seeded images (start.json "images"), served at images/{file}. */
    static final String FILES = "{server}/images/";

    static Response search(Request request) throws JSONException {
        long userId = request.user().getLong("id");
        long academyId = request.longParam("acadId", 0);
        String q = request.param("q", "").trim().toLowerCase(java.util.Locale.ROOT);
        JSONArray courses = new JSONArray();
        for (JSONObject c : found(request.store, "courseCards", academyId, q)) {
            courses.put(new JSONObject().put("id", c.getLong("id")).put("title", c.optString("title"))
                    .put("image", image(c.optString("image"), "cover.png"))
                    .put("progress", CareerVignRoutes.progress(request, userId, c.getLong("id"))).put("price", c.optInt("price")).put("enrollURL", c.optString("enrollURL"))
                    .put("category", c.optJSONObject("category")).put("academy", c.optJSONObject("academy")));
        }
        JSONArray curricula = new JSONArray();
        for (JSONObject c : found(request.store, "curricula", academyId, q)) {
            curricula.put(new JSONObject().put("id", c.getLong("id")).put("title", c.optString("title"))
                    .put("description", c.optString("description"))
                    .put("image", image(c.optString("image"), "cover.png"))
                    .put("mandatory", c.optBoolean("mandatory")));
        }
        JSONArray items = new JSONArray();
        for (JSONObject c : found(request.store, "libraryItems", academyId, q)) {
            if (c.optLong("groupId") != 0) continue;
            items.put(LibraryRoutes.render(request.store, c));
        }
        JSONArray events = new JSONArray();
        for (JSONObject e : found(request.store, "events", academyId, q)) {
            String picture = image(e.optString("picture"), "picture.png");
            events.put(new JSONObject().put("id", e.getLong("id")).put("title", e.optString("title"))
                    .put("description", e.optString("description")).put("type", e.optString("type"))
                    .put("location", e.optString("location")).put("image", picture).put("src", picture)
                    .put("bundleId", e.optLong("bundleId")));
        }
        JSONObject data = new JSONObject().put("courses", courses).put("curricula", curricula)
                .put("contentItems", items).put("events", events);
        return Response.ok(new JSONObject().put("status", 1).put("data", data));
    }

    static List<JSONObject> found(Store store, String collection, long academyId, String q) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : store.where(collection, "academyId", academyId)) {
            if (!q.isEmpty() && matches(o, q)) out.add(o);
        }
        return out;
    }

    /** Whether the item's title or description holds q (lower case): the search's rule, the course list's too. */
    static boolean matches(JSONObject o, String q) {
        return (o.optString("title") + "\n" + o.optString("description")).toLowerCase(java.util.Locale.ROOT).contains(q);
    }

    static String image(String image, String defaultPath) {
        return image == null || image.isEmpty() ? FILES + defaultPath : image;
    }

    static Response homepage(Request request) throws JSONException {
        long userId = request.user().optLong("id");
        long academyId = request.longParam("acadId", 0);
        JSONArray blocks = new JSONArray();
        int position = 0;
        for (JSONObject block : request.store.where("homeBlocks", "academyId", academyId)) {
            JSONObject out = block.optInt("type") == 30
                    ? LeaderboardRoutes.gadget(request.store, academyId, 0, userId)
                    : block.optInt("type") == 31 ? LeaderboardRoutes.games(request.store, academyId, 0, userId)
                    : block.optInt("type") == 26 ? OjtRoutes.signOffBlock(request, academyId, userId)
                    : block.optInt("type") == 9 ? new JSONObject(block.toString()).put("data", stats(request, userId))
                    : new JSONObject(block.toString());
            out.put("type", block.optInt("type")).put("title", block.optString("title")).put("icon", block.optString("icon"))
                    .put("mobile", true).put("position", position++);
            out.remove("academyId");
            out.remove("id");
            blocks.put(out);
        }
        JSONObject academy = request.store.byId("academies", academyId);
        JSONObject data = new JSONObject().put("homepage", new JSONObject().put("blocks", blocks))
                .put("search", new JSONObject().put("enabled", academy != null && academy.optBoolean("hasGlobalSearch")));
        return Response.ok(new JSONObject().put("status", 1).put("data", data));
    }

    /**
     * The stats block's figures: the member's courses as My Dashboard counts them
     * (TeamDashRoutes.courseTotals), certifications from "courseCertifications"; the store keeps no
     * due dates of courses, so none is overdue.
     */
    static JSONObject stats(Request request, long userId) throws JSONException {
        long[] courses = TeamDashRoutes.courseTotals(request, userId);
        return new JSONObject().put("totalHours", courses[2] / 3600 + "h " + courses[2] / 60 % 60 + "m")
                .put("totalCourses", courses[0]).put("Completion", courses[1])
                .put("CompletionRate", String.valueOf(courses[3]))
                .put("DueCourses", 0).put("Certifications", request.store.where("courseCertifications", "userId", userId).size());
    }

    static List<JSONObject> mine(Store store, long userId) {
        List<JSONObject> list = new ArrayList<>(store.where("notifications", "recipientId", userId));
        list.sort((a, b) -> Long.compare(b.optLong("createdAt"), a.optLong("createdAt")));
        return list;
    }

    static boolean hasUnread(List<JSONObject> list) {
        for (JSONObject n : list) if (!n.optBoolean("notified")) return true;
        return false;
    }

    static Response notifications(Request request) throws JSONException {
        List<JSONObject> list = mine(request.store, request.user().optLong("id"));
        int offset = (int) request.longParam("offset", 0);
        JSONArray page = new JSONArray();
        for (int i = offset; i < Math.min(list.size(), offset + PAGE); i++) {
            Object sender = list.get(i).opt("senderId");
            page.put(list.get(i).put("senderName", WallRoutes.name(request.store, sender))
                    .put("senderProfileImage", WallRoutes.photo(request.store, sender)));
        }
        return Response.ok(new JSONObject().put("hasUnreadNotifications", hasUnread(list)).put("notifications", page));
    }

    static Response unread(Request request) throws JSONException {
        return Response.ok(new JSONObject().put("hasUnreadNotifications", hasUnread(mine(request.store, request.user().optLong("id")))));
    }

    static Response markAll(Request request) throws JSONException {
        for (JSONObject n : mine(request.store, request.user().optLong("id"))) {
            request.store.update("notifications", n.get("id"), new JSONObject().put("notified", true));
        }
        return Response.ok(new JSONObject().put("status", 1));
    }

    static Response markOne(Request request) throws JSONException {
        long userId = request.user().optLong("id");
        JSONObject n = request.store.byId("notifications", request.param("notification_id"));
        if (n == null || n.optLong("recipientId") != userId) return Response.error(404, "Notification not found");
        request.store.update("notifications", n.get("id"), new JSONObject().put("notified", true));
        return Response.ok(new JSONObject().put("status", 1));
    }

    static Response registerDevice(Request request) throws JSONException {
        long userId = request.user().optLong("id");
        String platform = request.param("platform", "android");
        for (JSONObject d : request.store.where("pushDevices", "userId", userId)) {
            if (platform.equals(d.optString("platform"))) request.store.delete("pushDevices", "id", d.get("id"));
        }
        request.store.insert("pushDevices", new JSONObject().put("userId", userId).put("platform", platform)
                .put("token", request.param("token", "")).put("version", request.param("version", "")));
        return Response.ok(new JSONObject().put("status", 1));
    }
}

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
 * order, as the app's block parsers read them), "homePromoted" (the courses and learning paths an
 * academy promotes on it), "notifications" (per recipient) and "pushDevices" (registered push tokens).
 * <ul>
 * <li>GET academies/panel/homepage/actions.php?action=getUserHomepage&amp;acadId&amp;userId:
 * {"status": 1, "data": {"homepage": {"blocks": [...]}, "search": {"enabled"}}}: the stored blocks
 * with their position; the stats block (type 9) holds the member's course figures (stats), the
 * leaderboard block (type 30) is the member's leaderboard card computed from the scores
 * (LeaderboardRoutes.gadget), the games block (type 31) the member's levels
 * (LeaderboardRoutes.games); the list blocks (announcements, courses, library items, groups, polls,
 * certifications, learning paths, inbox, wall) hold their rows (rows), the team stats block (18) the
 * academy's team figures (teamStats), the onboarding block (28) the member's onboarding totals in the
 * academy (as My Onboarding lists them); search follows the academy's hasGlobalSearch.</li>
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
                    : block.optInt("type") == 18 ? new JSONObject(block.toString()).put("data", teamStats(request, academyId))
                    : block.optInt("type") == 28 ? new JSONObject(block.toString()).put("data", OnboardCompRoutes.onboardings(request, request.store.where("onboardingProfiles", "academyId", academyId)))
                    : LISTS.contains(block.optInt("type")) ? new JSONObject(block.toString()).put("data", rows(request, block.optInt("type"), request.user()))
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

    /** The block types whose rows are listed from the store (rows). */
    static final List<Integer> LISTS = java.util.Arrays.asList(1, 24, 2, 3, 12, 33, 4, 15, 16, 17, 27, 5, 32, 8, 10, 11, 29, 13, 14);

    /** Whether the item belongs to one of the member's academies ("academyIds"), whose content the member's home blocks list. */
    static boolean ofMember(JSONObject user, JSONObject item) {
        return OjtRoutes.contains(user.optJSONArray("academyIds"), item.optLong("academyId"));
    }

    /** Epoch seconds as the stored dates hold them ("yyyy-MM-dd HH:mm:ss", UTC). */
    static String utc(long seconds) {
        return java.time.LocalDateTime.ofEpochSecond(seconds, 0, java.time.ZoneOffset.UTC).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** A person as the blocks name owners: {name, photo, link}. */
    static JSONObject owner(Store store, Object userId) throws JSONException {
        return new JSONObject().put("name", WallRoutes.name(store, userId)).put("photo", WallRoutes.photo(store, userId)).put("link", "");
    }

    /**
     * A list block's rows, from the store as its title says, over the content of the member's academies
     * (the store keeps the member's own standing, e.g. enrolments, for all academies together, as the
     * stats block counts it): 1 the academy's announcements sent to the member, newest first (24 the high-priority
     * ones); courses: 2 promoted ("homePromoted" kind course), 3 suggested (not enrolled), 12 in progress
     * (enrolled, under 100%), 33 overdue (in progress past the enrolment's dueDate, epoch ms); items of
     * the academy library: 4 latest (newest upload first), 15 popular (rated, best average first),
     * 16 the member's favourites, 17 recently seen ("libraryViews": userId, elementId, time; latest
     * first), 27 promoted (the library's Promoted block, id -8), each with its views as view_count;
     * groups: 5 suggested (public, not a member), 32 the member's; 8 the polls that are no group's (as
     * the Polls screen lists them, with the member's status); 10 the member's certifications of courses
     * and learning paths; learning paths: 11 in progress (enrolled, under 100%: CurriculaRoutes.progress),
     * 29 promoted ("homePromoted" kind curriculum); 13 the member's inbox threads (not archived or
     * trashed), newest message first; 14 the academy walls' posts, newest first.
     */
    static JSONArray rows(Request request, int type, JSONObject user) throws JSONException {
        Store store = request.store;
        long userId = user.optLong("id");
        JSONArray data = new JSONArray();
        List<JSONObject> found = new ArrayList<>();
        switch (type) {
            case 1: case 24:
                long academyId = request.longParam("acadId", 0);
                for (JSONObject r : store.where("announcementRecipients", "userId", userId)) {
                    JSONObject a = store.byId("announcements", r.opt("announcementId"));
                    if (a != null && a.optLong("academyId") == academyId && (type == 1 || a.optBoolean("priority"))
                            && !OjtRoutes.contains(a.optJSONArray("deletedFor"), userId)) found.add(a);
                }
                found.sort((a, b) -> Long.compare(b.optLong("date"), a.optLong("date")));
                for (JSONObject a : found)
                    data.put(new JSONObject().put("id", a.optInt("id")).put("announcement", WallRoutes.name(store, a.opt("senderId")))
                            .put("message", a.optString("message")).put("dateUTC", utc(a.optLong("date"))).put("isImportant", a.optBoolean("priority"))
                            .put("priority", a.optBoolean("priority")).put("url", "").put("attachments", new JSONArray()));
                return data;
            case 2: case 3: case 12: case 33:
                for (JSONObject c : store.list("courseCards")) {
                    if (!ofMember(user, c)) continue;
                    JSONObject p = null;
                    for (JSONObject e : store.where("teamCourseProgress", "courseId", c.optLong("id"))) if (e.optLong("userId") == userId) p = e;
                    boolean open = p != null && p.optInt("progress") < 100;
                    long due = p == null ? 0 : p.optLong("dueDate");
                    if (!(type == 2 ? promoted(store, c, "course") : type == 3 ? p == null : type == 12 ? open
                            : open && due > 0 && due < System.currentTimeMillis())) continue;
                    data.put(new JSONObject().put("id", c.optInt("id")).put("name", c.optString("title")).put("photo", image(c.optString("image"), "cover.png"))
                            .put("link", "").put("progress", String.valueOf(p == null ? 0 : p.optInt("progress")))
                            .put("owner", owner(store, c.optJSONObject("instructor") == null ? null : c.optJSONObject("instructor").opt("id")))
                            .put("dueDate", due).put("isOverdue", due > 0 && due < System.currentTimeMillis()).put("hideProgress", p == null)
                            .put("couponCode", JSONObject.NULL));
                }
                return data;
            case 4: case 15: case 16: case 17: case 27:
                JSONObject promotedBlock = null;
                for (JSONObject b : store.where("libraryBlocks", "id", -8)) if (ofMember(user, b)) promotedBlock = b;
                for (JSONObject item : store.list("libraryItems")) {
                    if (!ofMember(user, item) || item.optLong("groupId") != 0) continue;
                    if (type == 4 || type == 15 && LibraryRoutes.average(store, item.optLong("id")) > 0 || type == 16 && LibraryRoutes.favorite(request, user, item.optLong("id")) != null
                            || type == 17 && seen(store, item, userId) > 0
                            || type == 27 && promotedBlock != null && OjtRoutes.contains(promotedBlock.optJSONArray("elementIds"), item.optLong("id"))) found.add(item);
                }
                if (type == 4) found.sort((a, b) -> b.optString("uploadDateUTC").compareTo(a.optString("uploadDateUTC")));
                if (type == 17) found.sort((a, b) -> Long.compare(seen(store, b, userId), seen(store, a, userId)));
                if (type == 15) found.sort((a, b) -> Double.compare(LibraryRoutes.average(store, b.optLong("id")), LibraryRoutes.average(store, a.optLong("id"))));
                for (JSONObject item : found) {
                    boolean favorite = LibraryRoutes.favorite(request, user, item.optLong("id")) != null;
                    JSONObject owner = store.byId("users", item.opt("ownerId"));
                    data.put(new JSONObject().put("id", item.optInt("id")).put("title", item.optString("title")).put("image", image(item.optString("image"), "cover.png"))
                            .put("url", item.optString("url")).put("playable", true).put("isFavorite", favorite).put("can_favorite", true)
                            .put("view_count", store.where("libraryViews", "elementId", item.optLong("id")).size()).put("view_class", item.optString("view_class"))
                            .put("provider", "").put("type", new JSONObject().put("name", item.optString("view_class")).put("class", item.optString("view_class")).put("icon_class", item.optString("view_class")))
                            .put("user", new JSONObject().put("id", item.optLong("ownerId")).put("firstname", owner == null ? "" : owner.optString("firstName"))
                                    .put("lastname", owner == null ? "" : owner.optString("lastName")).put("photo", WallRoutes.photo(store, item.opt("ownerId"))).put("url", "")));
                }
                return data;
            case 5: case 32:
                for (JSONObject g : store.list("groups")) {
                    boolean member = false;
                    for (JSONObject m : store.where("groupMembers", "groupId", g.optLong("id"))) member |= m.optLong("userId") == userId;
                    if (ofMember(user, g) && (type == 32 ? member : !member && g.optBoolean("isPublic"))) found.add(g);
                }
                for (JSONObject g : found)
                    data.put(new JSONObject().put("id", g.optInt("id")).put("name", g.optString("title")).put("photo", image(g.optString("image"), "logo.png"))
                            .put("link", "").put("members", store.where("groupMembers", "groupId", g.optLong("id")).size()).put("creation", 0)
                            .put("create", false).put("owner", owner(store, g.opt("ownerId"))));
                return data;
            case 8:
                for (JSONObject poll : store.where("polls", "groupId", 0)) {
                    if (ofMember(user, poll))
                        data.put(AnnouncePollsRoutes.status(store, poll, userId).put("url", image(poll.optString("image"), "picture.png")).put("statsUrl", ""));
                }
                return data;
            case 10:
                for (JSONObject c : store.where("courseCertifications", "userId", userId)) {
                    JSONObject course = store.byId("courseCards", c.opt("courseId"));
                    data.put(new JSONObject().put("type", "course").put("name", c.optString("name")).put("completedUTC", c.optString("certificationTimeUTC"))
                            .put("url", c.optString("url")).put("by", WallRoutes.name(store, course == null || course.optJSONObject("instructor") == null ? null : course.optJSONObject("instructor").opt("id")))
                            .put("expired", c.optBoolean("expired")).put("courseUrl", "").put("image", image(course == null ? "" : course.optString("image"), "picture.png")));
                }
                for (JSONObject c : store.where("curriculumCertifications", "userId", userId)) {
                    JSONObject path = store.byId("curricula", c.opt("curriculumId"));
                    data.put(new JSONObject().put("type", "curriculum").put("name", path == null ? "" : path.optString("title")).put("completedUTC", c.optString("certificationTimeUTC"))
                            .put("url", c.optString("url")).put("by", WallRoutes.name(store, path == null || path.optJSONArray("instructors") == null ? null : path.optJSONArray("instructors").optJSONObject(0).opt("id")))
                            .put("expired", c.optBoolean("expired")).put("courseUrl", "").put("image", image(path == null ? "" : path.optString("image"), "picture.png")));
                }
                return data;
            case 11: case 29:
                for (JSONObject path : store.list("curricula")) {
                    if (!ofMember(user, path)) continue;
                    if (type == 11 ? CurriculaRoutes.enrolment(request, path.optLong("id"), userId) != null && CurriculaRoutes.progress(request, path, userId) < 100 : promoted(store, path, "curriculum")) found.add(path);
                }
                for (JSONObject path : found) {
                    JSONArray instructors = path.optJSONArray("instructors");
                    JSONArray steps = path.optJSONArray("steps");
                    int all = 0, done = 0;
                    for (int i = 0; steps != null && i < steps.length(); i++) {
                        if (!"course".equals(steps.optJSONObject(i).optString("type"))) continue;
                        all++;
                        done += CareerVignRoutes.progress(request, userId, steps.optJSONObject(i).optLong("id")) == 100 ? 1 : 0;
                    }
                    long progress = Math.round(CurriculaRoutes.progress(request, path, userId));
                    data.put(new JSONObject().put("id", path.optInt("id")).put("name", path.optString("title")).put("photo", image(path.optString("image"), "cover.png"))
                            .put("link", "").put("dueDateUTC", path.optString("dueDate", "0")).put("progress", String.valueOf(progress))
                            .put("owner", owner(store, instructors == null || instructors.length() == 0 ? null : instructors.optJSONObject(0).opt("id")))
                            .put("completion", new JSONObject().put("percent", String.valueOf(progress)).put("done", done).put("all", all)).put("isOverdue", false));
                }
                return data;
            case 13:
                for (JSONObject t : store.list("inboxThreads")) {
                    if (ofMember(user, t) && OjtRoutes.contains(t.optJSONArray("participants"), userId)
                            && !OjtRoutes.contains(t.optJSONArray("archivedBy"), userId) && !OjtRoutes.contains(t.optJSONArray("trashedBy"), userId)) found.add(t);
                }
                List<JSONObject> latest = new ArrayList<>();
                for (JSONObject t : found) {
                    JSONObject last = null;
                    for (JSONObject m : store.where("inboxMessages", "threadId", t.optLong("id"))) if (last == null || m.optLong("timecreated") > last.optLong("timecreated")) last = m;
                    if (last != null) latest.add(new JSONObject().put("id", t.optInt("id")).put("subject", t.optString("subject")).put("text", last.optString("text"))
                            .put("dateUTC", utc(last.optLong("timecreated"))).put("sender", WallRoutes.name(store, last.opt("sender"))).put("image", WallRoutes.photo(store, last.opt("sender")))
                            .put("time", last.optLong("timecreated")));
                }
                latest.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
                for (JSONObject row : latest) data.put(row);
                return data;
            default:
                for (JSONObject post : store.list("wallPosts")) {
                    if ("academy".equals(post.optString("wall")) && ofMember(user, new JSONObject().put("academyId", post.optLong("theId"))) && post.optBoolean("approved")) found.add(post);
                }
                found.sort((a, b) -> Long.compare(b.optLong("timeAdded"), a.optLong("timeAdded")));
                for (JSONObject post : found)
                    data.put(new JSONObject().put("postId", post.optInt("id")).put("user", WallRoutes.name(store, post.opt("userId"))).put("userPhoto", WallRoutes.photo(store, post.opt("userId")))
                            .put("header", "posted on the wall").put("timeAdded", WallRoutes.ago(post.optLong("timeAdded"))).put("title", WallRoutes.ago(post.optLong("timeAdded")))
                            .put("description", post.optString("text")).put("icon_class", "wall").put("moreUrl", "").put("userUrl", ""));
                return data;
        }
    }

    /** When the member last saw the library item ("libraryViews", epoch seconds), 0 never. */
    static long seen(Store store, JSONObject item, long userId) {
        long last = 0;
        for (JSONObject v : store.where("libraryViews", "elementId", item.optLong("id"))) if (v.optLong("userId") == userId) last = Math.max(last, v.optLong("time"));
        return last;
    }

    /** Whether the academy promotes the item on its home page ("homePromoted": academyId, kind, itemId). */
    static boolean promoted(Store store, JSONObject item, String kind) {
        for (JSONObject p : store.where("homePromoted", "itemId", item.optLong("id")))
            if (kind.equals(p.optString("kind")) && p.optLong("academyId") == item.optLong("academyId")) return true;
        return false;
    }

    /**
     * The team stats block's figures over the academy's members, as the General Dashboard counts them
     * (TeamDashRoutes.academyMembers, courseTotals): their hours, their mean completion rate, and the
     * compliance rate of their compliance items ("complianceStatus", compliant of all).
     */
    static JSONObject teamStats(Request request, long academyId) throws JSONException {
        List<JSONObject> members = TeamDashRoutes.academyMembers(request.store, academyId);
        long seconds = 0, rate = 0, items = 0, compliant = 0;
        for (JSONObject m : members) {
            long[] totals = TeamDashRoutes.courseTotals(request, m.optLong("id"));
            seconds += totals[2];
            rate += totals[3];
            for (JSONObject s : request.store.where("complianceStatus", "userId", m.optLong("id"))) {
                items++;
                compliant += s.optBoolean("compliant") ? 1 : 0;
            }
        }
        return new JSONObject().put("totalHours", seconds / 3600 + "h " + seconds / 60 % 60 + "m").put("teamMembers", members.size())
                .put("CompletionRate", members.isEmpty() ? "-" : rate / members.size() + "%").put("complianceRateEnabled", true)
                .put("complianceRate", items == 0 ? "-" : compliant * 100 / items + "%");
    }

    /**
     * The stats block's figures: the member's courses as My Dashboard counts them
     * (TeamDashRoutes.courseTotals), certifications from "courseCertifications"; overdue, the courses
     * that the Overdue courses block (33) lists.
     */
    static JSONObject stats(Request request, long userId) throws JSONException {
        long[] courses = TeamDashRoutes.courseTotals(request, userId);
        return new JSONObject().put("totalHours", courses[2] / 3600 + "h " + courses[2] / 60 % 60 + "m")
                .put("totalCourses", courses[0]).put("Completion", courses[1])
                .put("CompletionRate", String.valueOf(courses[3]))
                .put("DueCourses", rows(request, 33, request.user()).length()).put("Certifications", request.store.where("courseCertifications", "userId", userId).size());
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

package server.routes;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.Request;
import server.Response;
import server.Router;
import server.Routes;

/**
 * Curricula: the list, the curriculum card (tabs, details, steps) and enrolment, over
 * seed/curricula.json ("curricula" with their "sections" and "steps", "curriculumEnrollments"
 * {curriculumId, userId, pendingApproval, completions}, "curriculumCertifications" {curriculumId, userId, url,
 * certificationTimeUTC, expired}; a poll step is one of the "polls", with its "pollQuestions").
 * Every call is the signed-in user's (Bearer token); a curriculum's (or a section's) progress is the
 * mean of the user's progress over its course steps (their standing in each course, CareerVignRoutes.progress
 * over "teamCourseProgress"), its time spent the user's seconds in those
 * courses' lectures ("lectureProgress"), as H:MM:SS; who manages a path (its instructors, the
 * academy's admins) is TeamDashRoutes.manages.
 * <ul>
 * <li>POST course/ajax/v2/get_tp_elements.php form type=curricula, start, q, mine: {"items": [...],
 * "hasMoreCurricula": bool}, pages of 10, q matched in the title or description (the global search's rule),
 * mine=1 only enrolled ones, category_id (0: all)
 * the curriculum's categoryId; each item's dueDate in seconds (its seed date at 00:00 UTC, 0 without one) and
 * dueDatePassed.</li>
 * <li>POST mobile/curriculum.php form action=init, curriculumId: {"status": 200, "data": {title,
 * image, availableTabs {list, selected}}}: details and steps, and manage for who manages the path.</li>
 * <li>POST mobile/curriculum.php form action=get_manage, curriculumId: {"status": 200, "data": {canAssign,
 * canUnassign (someone is enrolled), canSendAnnouncement, canShowDashboard, canShowPendingEnrollments
 * (an enrolment awaits approval), canInviteToEnroll}}, all false for who does not manage the path.</li>
 * <li>POST mobile/curriculum.php form action=get_progress_for_course_in_section, curriculumId, courseId,
 * sectionId: {"status": 200, "data": {progressInfo {progress, totalTimeString, totalCompletions},
 * courseProgress, sectionProgress, courseTotalTime}}.</li>
 * <li>POST mobile/curriculum.php form action=get_curriculum_certifications, curriculumId: {"status": 200,
 * "data": {"certifications": [{id, url, certificationTimeUTC, expired}]}}, the user's.</li>
 * <li>POST mobile/curriculum.php form action=get_details, curriculumId: {"status": 200, "data":
 * {progress, enrolled, pendingApproval, canDropout, counts, instructors, customFields, ...}}.</li>
 * <li>POST mobile/curriculum.php form action=get_steps, curriculumId, offset: {"status": 200,
 * "data": {"steps": [...], "hasMore": false, "progressInfo": {...}}}; a poll step carries the poll's
 * status for the user (AnnouncePollsRoutes.status).</li>
 * <li>POST academies/tp/index.php form action=1 (enrol), tpId: stores the enrolment; {"status":
 * 200, "data": {"isPendingApproval": false}}. action=2 (drop out) removes it; {"status": "200"}.</li>
 * </ul>
 */
public class CurriculaRoutes implements Routes {

    static final int PAGE = 10;

    @Override
    public void register(Router router) {
        router.post("/course/ajax/v2/get_tp_elements.php", CurriculaRoutes::list);
        router.post("/mobile/curriculum.php?action=init", CurriculaRoutes::init);
        router.post("/mobile/curriculum.php?action=get_details", CurriculaRoutes::details);
        router.post("/mobile/curriculum.php?action=get_steps", CurriculaRoutes::steps);
        router.post("/mobile/curriculum.php?action=get_manage", CurriculaRoutes::manage);
        router.post("/mobile/curriculum.php?action=get_progress_for_course_in_section", CurriculaRoutes::completion);
        router.post("/mobile/curriculum.php?action=get_curriculum_certifications", CurriculaRoutes::certifications);
        router.post("/academies/tp/index.php?action=1", CurriculaRoutes::enroll);
        router.post("/academies/tp/index.php?action=2", CurriculaRoutes::dropOut);
    }

    static JSONObject enrolment(Request request, long curriculumId, long userId) {
        for (JSONObject e : request.store.where("curriculumEnrollments", "curriculumId", curriculumId)) {
            if (e.optLong("userId") == userId) {
                return e;
            }
        }
        return null;
    }

    /** Mean progress over the curriculum's course steps; 0 when it has none. */
    static double progress(Request request, JSONObject curriculum, long userId) {
        return progress(request, curriculum, userId, 0);
    }

    /** Mean progress over the course steps of the section (0: of every section); 0 when it has none. */
    static double progress(Request request, JSONObject curriculum, long userId, long sectionId) {
        JSONArray steps = curriculum.optJSONArray("steps");
        int courses = 0;
        int sum = 0;
        for (int i = 0; steps != null && i < steps.length(); i++) {
            JSONObject s = steps.optJSONObject(i);
            if ("course".equals(s.optString("type")) && (sectionId == 0 || s.optLong("sectionId") == sectionId)) {
                courses++;
                sum += CareerVignRoutes.progress(request, userId, s.optLong("id"));
            }
        }
        return courses == 0 ? 0 : (double) sum / courses;
    }

    /** The user's time in the curriculum's course steps, as H:MM:SS. */
    static String time(Request request, JSONObject curriculum, long userId) {
        return hms(seconds(request, curriculum, userId));
    }

    /** The user's seconds in the curriculum's course steps (PlayersRoutes.courseSeconds). */
    static long seconds(Request request, JSONObject curriculum, long userId) {
        JSONArray steps = curriculum.optJSONArray("steps");
        long seconds = 0;
        for (int i = 0; steps != null && i < steps.length(); i++) {
            JSONObject s = steps.optJSONObject(i);
            if ("course".equals(s.optString("type"))) seconds += PlayersRoutes.courseSeconds(request.store, userId, s.optLong("id"));
        }
        return seconds;
    }

    static String hms(long seconds) {
        return String.format(java.util.Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** The path's instructors [{id, firstname, lastname, is_primary}], named from their id (WallRoutes.person). */
    static JSONArray instructors(Request request, JSONObject curriculum) throws JSONException {
        JSONArray out = curriculum.optJSONArray("instructors") == null ? new JSONArray() : curriculum.getJSONArray("instructors");
        for (int i = 0; i < out.length(); i++) {
            JSONObject who = WallRoutes.person(request.store, out.getJSONObject(i).opt("id"));
            out.getJSONObject(i).put("firstname", who == null ? "" : who.optString("firstName")).put("lastname", who == null ? "" : who.optString("lastName"));
        }
        return out;
    }

    /** Whether the signed-in user manages the curriculum (TeamDashRoutes.manages). */
    static boolean manages(Request request, JSONObject curriculum) throws JSONException {
        return TeamDashRoutes.manages(request, curriculum.optLong("academyId"), TeamDashRoutes.instructorIds(curriculum));
    }

    static int count(JSONObject curriculum, String type) {
        JSONArray steps = curriculum.optJSONArray("steps");
        int n = 0;
        for (int i = 0; steps != null && i < steps.length(); i++) {
            String t = steps.optJSONObject(i).optString("type");
            if (t.equals(type) || (type.equals("event") && t.endsWith("_event"))) {
                n++;
            }
        }
        return n;
    }

    static JSONObject curriculum(Request request) {
        long id = request.longParam("curriculumId", request.longParam("tpId", 0));
        return request.store.byId("curricula", id);
    }

    static Response list(Request request) throws JSONException {
        long userId = request.user().getLong("id");
        int start = (int) request.longParam("start", 0);
        String q = request.param("q", "").toLowerCase();
        boolean mine = "1".equals(request.param("mine", ""));
        JSONArray items = new JSONArray();
        int matched = 0;
        for (JSONObject c : request.store.list("curricula")) {
            JSONObject e = enrolment(request, c.getLong("id"), userId);
            long category = request.longParam("category_id", 0);
            if (!HomeRoutes.matches(c, q) || (mine && e == null) || (category > 0 && c.optLong("categoryId") != category)) {
                continue;
            }
            if (matched++ < start || items.length() >= PAGE) {
                continue;
            }
            items.put(new JSONObject()
                    .put("id", c.getLong("id"))
                    .put("title", c.optString("title"))
                    .put("description", c.optString("description"))
                    .put("image", c.optString("image"))
                    .put("mandatory", c.optBoolean("mandatory"))
                    .put("required", c.optBoolean("required"))
                    .put("dueDate", dueSeconds(c))
                    .put("dueDatePassed", dueSeconds(c) > 0 && dueSeconds(c) < System.currentTimeMillis() / 1000)
                    .put("enrolled", e != null && !e.optBoolean("pendingApproval"))
                    .put("isPendingApproval", e != null && e.optBoolean("pendingApproval"))
                    .put("totalCourses", count(c, "course"))
                    .put("progressInfo", new JSONObject().put("progress", progress(request, c, userId)).put("totalTimeString", time(request, c, userId)))
                    .put("category", new JSONObject().put("id", c.optLong("categoryId")).put("name", c.optString("category")))
                    .put("instructor", c.optJSONArray("instructors") != null && c.getJSONArray("instructors").length() > 0
                            ? new JSONObject().put("id", c.getJSONArray("instructors").getJSONObject(0).optLong("id")) : new JSONObject()));
        }
        return Response.ok(new JSONObject().put("items", items).put("hasMoreCurricula", start + items.length() < matched));
    }

    /** The curriculum's due date ("yyyy-MM-dd") in seconds at 00:00 UTC; 0 without one. */
    static long dueSeconds(JSONObject c) {
        String due = c.optString("dueDate", "");
        return due.matches("\\d{4}-\\d{2}-\\d{2}") ? java.time.LocalDate.parse(due).toEpochSecond(java.time.LocalTime.MIDNIGHT, java.time.ZoneOffset.UTC) : 0;
    }

    static Response init(Request request) throws JSONException {
        request.user();
        JSONObject c = curriculum(request);
        if (c == null) {
            return Response.ok(new JSONObject().put("status", 404).put("message", "Curriculum not found"));
        }
        JSONArray tabs = new JSONArray()
                .put(new JSONObject().put("id", "details").put("title", "Details"))
                .put(new JSONObject().put("id", "steps").put("title", "Steps"));
        if (manages(request, c)) tabs.put(new JSONObject().put("id", "manage").put("title", "Manage"));
        JSONObject data = new JSONObject().put("title", c.optString("title")).put("image", c.optString("image"))
                .put("availableTabs", new JSONObject().put("list", tabs).put("selected", "details"))
                .put("isArchived", false);
        return Response.ok(new JSONObject().put("status", 200).put("message", "").put("data", data));
    }

    static Response details(Request request) throws JSONException {
        long userId = request.user().getLong("id");
        JSONObject c = curriculum(request);
        if (c == null) {
            return Response.ok(new JSONObject().put("status", 404).put("message", "Curriculum not found"));
        }
        JSONObject e = enrolment(request, c.getLong("id"), userId);
        boolean enrolled = e != null;
        JSONObject data = new JSONObject()
                .put("progress", enrolled ? progress(request, c, userId) : 0)
                .put("totalTime", enrolled ? time(request, c, userId) : "")
                .put("enrolled", enrolled)
                .put("pendingApproval", enrolled && e.optBoolean("pendingApproval"))
                .put("canDropout", enrolled && !c.optBoolean("required"))
                .put("required", c.optBoolean("required"))
                .put("dueDate", c.optString("dueDate", ""))
                .put("completions", enrolled ? e.optInt("completions") : 0)
                .put("hasCertifications", c.optBoolean("hasCertifications"))
                .put("courses", count(c, "course"))
                .put("events", count(c, "event"))
                .put("polls", count(c, "poll"))
                .put("supplementalMaterials", 0)
                .put("category", c.optString("category"))
                .put("description", c.optString("description"))
                .put("outlineLink", c.optString("outlineLink"))
                .put("instructors", instructors(request, c))
                .put("customFields", c.optJSONArray("customFields") == null ? new JSONArray() : c.getJSONArray("customFields"));
        return Response.ok(new JSONObject().put("status", 200).put("message", "").put("data", data));
    }

    static Response steps(Request request) throws JSONException {
        long userId = request.user().getLong("id");
        JSONObject c = curriculum(request);
        if (c == null) {
            return Response.ok(new JSONObject().put("status", 404).put("message", "Curriculum not found"));
        }
        JSONArray sections = c.optJSONArray("sections");
        JSONArray out = new JSONArray();
        JSONArray steps = c.optJSONArray("steps");
        for (int i = 0; steps != null && i < steps.length(); i++) {
            JSONObject s = new JSONObject(steps.getJSONObject(i).toString());
            JSONObject poll = "poll".equals(s.optString("type")) ? request.store.byId("polls", s.optLong("id")) : null;
            if (poll != null) {
                s = AnnouncePollsRoutes.status(request.store, poll, userId).put("type", "poll").put("sectionId", s.optLong("sectionId"));
            }
            String name = "";
            for (int j = 0; sections != null && j < sections.length(); j++) {
                if (sections.getJSONObject(j).optLong("id") == s.optLong("sectionId")) {
                    name = sections.getJSONObject(j).optString("name");
                }
            }
            // The app tells a step's kind by its section id: -1 an event, -2 a poll, otherwise a course.
            int sectionId = s.optString("type").endsWith("_event") ? -1 : "poll".equals(s.optString("type")) ? -2 : s.optInt("sectionId");
            s.put("section", new JSONObject().put("id", sectionId).put("name", name)
                    .put("progress", progress(request, c, userId, s.optLong("sectionId"))));
            if ("course".equals(s.optString("type"))) {
                s.put("progress", CareerVignRoutes.progress(request, userId, s.optLong("id")))
                        .put("totalTimeString", hms(PlayersRoutes.courseSeconds(request.store, userId, s.optLong("id"))));
            }
            out.put(s);
        }
        JSONObject e = enrolment(request, c.getLong("id"), userId);
        JSONObject data = new JSONObject().put("steps", out).put("hasMore", false).put("showProgress", e != null)
                .put("progressInfo", new JSONObject().put("progress", e != null ? (long) progress(request, c, userId) : 0)
                        .put("totalTimeString", e != null ? time(request, c, userId) : "").put("totalCompletions", e != null ? e.optInt("completions") : 0));
        return Response.ok(new JSONObject().put("status", 200).put("message", "").put("data", data));
    }

    static Response manage(Request request) throws JSONException {
        request.user();
        JSONObject c = curriculum(request);
        if (c == null) {
            return Response.ok(new JSONObject().put("status", 404).put("message", "Curriculum not found"));
        }
        boolean manages = manages(request, c);
        List<JSONObject> enrolments = request.store.where("curriculumEnrollments", "curriculumId", c.getLong("id"));
        boolean pending = false;
        for (JSONObject e : enrolments) pending |= e.optBoolean("pendingApproval");
        JSONObject data = new JSONObject().put("canAssign", manages).put("canUnassign", manages && !enrolments.isEmpty())
                .put("canSendAnnouncement", manages).put("canShowDashboard", manages)
                .put("canShowPendingEnrollments", manages && pending).put("canInviteToEnroll", manages);
        return Response.ok(new JSONObject().put("status", 200).put("message", "").put("data", data));
    }

    static Response completion(Request request) throws JSONException {
        long userId = request.user().getLong("id");
        JSONObject c = curriculum(request);
        if (c == null) {
            return Response.ok(new JSONObject().put("status", 404).put("message", "Curriculum not found"));
        }
        long courseId = request.longParam("courseId", 0);
        JSONObject e = enrolment(request, c.getLong("id"), userId);
        JSONObject data = new JSONObject()
                .put("progressInfo", new JSONObject().put("progress", progress(request, c, userId)).put("totalTimeString", time(request, c, userId))
                        .put("totalCompletions", e != null ? e.optInt("completions") : 0))
                .put("courseProgress", CareerVignRoutes.progress(request, userId, courseId))
                .put("sectionProgress", progress(request, c, userId, request.longParam("sectionId", 0)))
                .put("courseTotalTime", hms(PlayersRoutes.courseSeconds(request.store, userId, courseId)));
        return Response.ok(new JSONObject().put("status", 200).put("message", "").put("data", data));
    }

    static Response certifications(Request request) throws JSONException {
        long userId = request.user().getLong("id");
        JSONArray list = new JSONArray();
        for (JSONObject cert : request.store.where("curriculumCertifications", "curriculumId", request.longParam("curriculumId", 0))) {
            if (cert.optLong("userId") == userId) {
                list.put(new JSONObject().put("id", cert.optLong("id")).put("url", cert.optString("url"))
                        .put("certificationTimeUTC", cert.optString("certificationTimeUTC")).put("expired", cert.optBoolean("expired")));
            }
        }
        return Response.ok(new JSONObject().put("status", 200).put("message", "")
                .put("data", new JSONObject().put("certifications", list)));
    }

    static Response enroll(Request request) throws JSONException {
        long userId = request.user().getLong("id");
        JSONObject c = curriculum(request);
        if (c == null) {
            return Response.ok(new JSONObject().put("status", 404).put("message", "Curriculum not found"));
        }
        if (enrolment(request, c.getLong("id"), userId) == null) {
            request.store.insert("curriculumEnrollments", new JSONObject().put("curriculumId", c.getLong("id"))
                    .put("userId", userId).put("pendingApproval", false).put("completions", 0));
        }
        return Response.ok(new JSONObject().put("status", 200).put("message", "")
                .put("data", new JSONObject().put("isPendingApproval", false)));
    }

    static Response dropOut(Request request) throws JSONException {
        long userId = request.user().getLong("id");
        JSONObject c = curriculum(request);
        if (c == null) {
            return Response.ok(new JSONObject().put("status", "404"));
        }
        List<JSONObject> mine = request.store.where("curriculumEnrollments", "curriculumId", c.getLong("id"));
        for (JSONObject e : mine) {
            if (e.optLong("userId") == userId) {
                request.store.delete("curriculumEnrollments", "id", e.get("id"));
            }
        }
        return Response.ok(new JSONObject().put("status", "200"));
    }
}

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
 * image, availableTabs {list, selected}}}: details and steps; prerequisites while the user has not done all of
 * the path's "curriculumPrerequisites", metrics (skills) for a path with "skillIds", supplemental for one with
 * materials; and manage for who manages the path.</li>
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
 * <li>The prerequisites, metrics and supplemental tabs' calls: {@link #prerequisites}, {@link #metrics},
 * {@link #materialFilters}, {@link #materials(Request)}.</li>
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
        router.post("/academies/tp/actions.php?action=getPrerequisites", CurriculaRoutes::prerequisites);
        router.post("/academies/tp/actions.php?action=getCurriculumMetrics", CurriculaRoutes::metrics);
        router.post("/academies/tp/ajax/actions.php?action=getMaterialFilters", CurriculaRoutes::materialFilters);
        router.post("/academies/tp/ajax/actions.php?action=getSupplementalMaterialInfo", CurriculaRoutes::materials);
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
            long due = dueSeconds(c);
            items.put(new JSONObject()
                    .put("id", c.getLong("id"))
                    .put("title", c.optString("title"))
                    .put("description", c.optString("description"))
                    .put("image", c.optString("image"))
                    .put("mandatory", c.optBoolean("mandatory"))
                    .put("required", c.optBoolean("required"))
                    .put("dueDate", due)
                    .put("dueDatePassed", due > 0 && due < System.currentTimeMillis() / 1000)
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
        long userId = request.user().getLong("id");
        JSONObject c = curriculum(request);
        if (c == null) {
            return Response.ok(new JSONObject().put("status", 404).put("message", "Curriculum not found"));
        }
        JSONArray tabs = new JSONArray()
                .put(new JSONObject().put("id", "details").put("title", "Details"))
                .put(new JSONObject().put("id", "steps").put("title", "Steps"));
        List<JSONObject> prerequisites = request.store.where("curriculumPrerequisites", "curriculumId", c.getLong("id"));
        // Once the user has done them all, the tab goes (the app reloads the card when it sees them all done).
        if (!prerequisites.isEmpty() && !prerequisitesDone(request, prerequisites, userId)) tabs.put(new JSONObject().put("id", "prerequisites").put("title", "Prerequisites"));
        if (c.optJSONArray("skillIds") != null && c.getJSONArray("skillIds").length() > 0) tabs.put(new JSONObject().put("id", "metrics").put("title", "Skills"));
        if (!materials(request, c).isEmpty()) tabs.put(new JSONObject().put("id", "supplemental").put("title", "Supplemental Materials"));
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
    /** The user's progress in a prerequisite: a course's (CareerVignRoutes.progress), or a path's (progress). */
    static int prerequisiteProgress(Request request, JSONObject p, long userId) {
        if ("course".equals(p.optString("type"))) return CareerVignRoutes.progress(request, userId, p.optLong("prerequisiteId"));
        JSONObject path = request.store.byId("curricula", p.optLong("prerequisiteId"));
        return path == null ? 0 : (int) progress(request, path, userId);
    }

    static boolean prerequisitesDone(Request request, List<JSONObject> prerequisites, long userId) {
        boolean done = true;
        for (JSONObject p : prerequisites) done &= prerequisiteProgress(request, p, userId) == 100;
        return done;
    }

    /**
     * POST academies/tp/actions.php action=getPrerequisites, tpId, offset: the path's "curriculumPrerequisites"
     * {curriculumId, prerequisiteId, type course|curriculum}, named from their course card or path, with the
     * user's progress; {"status": 200, "prerequisites": {allCompleted, allPrerequisitesCompleted, "data":
     * {"prerequisites": [{id, name, type, icon, image, progress, completed, enrolled}], "more"}}}, pages of 10.
     */
    static Response prerequisites(Request request) throws JSONException {
        long userId = request.user().getLong("id");
        JSONObject c = curriculum(request);
        if (c == null) {
            return Response.ok(new JSONObject().put("status", 404).put("message", "Curriculum not found"));
        }
        List<JSONObject> all = request.store.where("curriculumPrerequisites", "curriculumId", c.getLong("id"));
        int offset = (int) request.longParam("offset", 0);
        JSONArray list = new JSONArray();
        for (int i = offset; i < all.size() && i < offset + PAGE; i++) {
            JSONObject p = all.get(i);
            boolean course = "course".equals(p.optString("type"));
            JSONObject what = request.store.byId(course ? "courseCards" : "curricula", p.optLong("prerequisiteId"));
            int progress = prerequisiteProgress(request, p, userId);
            list.put(new JSONObject().put("id", p.optLong("prerequisiteId")).put("name", what == null ? "" : what.optString("title"))
                    .put("type", course ? "Course" : "Curriculum").put("icon", course ? "Course" : "Curriculum")
                    .put("image", what == null ? "" : what.optString("image")).put("url", "").put("progress", progress).put("completed", progress == 100)
                    .put("enrolled", course ? CoursesRoutes.enrolled(request, p.optLong("prerequisiteId"), userId)
                            : what != null && enrolment(request, what.getLong("id"), userId) != null));
        }
        boolean done = prerequisitesDone(request, all, userId);
        return Response.ok(new JSONObject().put("status", 200).put("message", "").put("prerequisites", new JSONObject()
                .put("allCompleted", done).put("allPrerequisitesCompleted", done)
                .put("data", new JSONObject().put("prerequisites", list).put("more", offset + PAGE < all.size()))));
    }

    /**
     * POST academies/tp/actions.php action=getCurriculumMetrics, tpId, page (from 1), limit: the skills that the
     * path builds (its "skillIds", of seed/skills.json "skillItems"); {"status": 200, "data": {"items": [{name,
     * description, type {id, order, name}}], "loadMore"}}.
     */
    static Response metrics(Request request) throws JSONException {
        request.user();
        JSONObject c = curriculum(request);
        if (c == null) {
            return Response.ok(new JSONObject().put("status", 404).put("message", "Curriculum not found"));
        }
        JSONArray ids = c.optJSONArray("skillIds") == null ? new JSONArray() : c.getJSONArray("skillIds");
        int limit = (int) request.longParam("limit", 20);
        int from = ((int) request.longParam("page", 1) - 1) * limit;
        JSONArray items = new JSONArray();
        for (int i = from; i < ids.length() && i < from + limit; i++) {
            JSONObject skill = request.store.byId("skillItems", ids.optLong(i));
            if (skill == null) continue;
            items.put(new JSONObject().put("name", skill.optString("name")).put("description", skill.optString("description"))
                    .put("type", new JSONObject().put("id", skill.getLong("id")).put("order", i + 1).put("name", skill.optString("kind"))));
        }
        return Response.ok(new JSONObject().put("status", 200).put("message", "")
                .put("data", new JSONObject().put("items", items).put("loadMore", from + limit < ids.length())));
    }

    /** The materials of the path: those of its course steps that share them ("tpMaterials" "1"), over "courseMaterials". */
    static List<JSONObject> materials(Request request, JSONObject curriculum) {
        List<JSONObject> out = new java.util.ArrayList<>();
        JSONArray steps = curriculum.optJSONArray("steps");
        for (int i = 0; steps != null && i < steps.length(); i++) {
            JSONObject s = steps.optJSONObject(i);
            if ("course".equals(s.optString("type")) && "1".equals(s.optString("tpMaterials"))) {
                out.addAll(request.store.where("courseMaterials", "courseId", s.optLong("id")));
            }
        }
        return out;
    }

    /**
     * POST academies/tp/ajax/actions.php action=getMaterialFilters, tpId: {"filters": {"items": {show, options [{id, name}]:
     * all, then the courses with materials}, "languages": CoursesRoutes.languageFilter}}.
     */
    static Response materialFilters(Request request) throws JSONException {
        request.user();
        JSONObject c = curriculum(request);
        List<JSONObject> materials = c == null ? new java.util.ArrayList<>() : materials(request, c);
        java.util.Map<Long, String> courses = new java.util.LinkedHashMap<>();
        for (JSONObject m : materials) courses.put(m.optLong("courseId"), m.optString("courseName"));
        JSONArray items = new JSONArray().put(new JSONObject().put("id", "0").put("name", "All"));
        for (java.util.Map.Entry<Long, String> e : courses.entrySet()) items.put(new JSONObject().put("id", String.valueOf(e.getKey())).put("name", e.getValue()));
        return Response.ok(new JSONObject().put("filters", new JSONObject()
                .put("items", new JSONObject().put("show", items.length() > 2).put("options", items))
                .put("languages", CoursesRoutes.languageFilter(request.store, materials))));
    }

    /**
     * POST academies/tp/ajax/actions.php action=getSupplementalMaterialInfo, tpId, cId (0: all courses), langId (0: all),
     * search, offset: {"status": 200, "data": [the path's materials], "more"}, pages of 10.
     */
    static Response materials(Request request) throws JSONException {
        request.user();
        JSONObject c = curriculum(request);
        if (c == null) {
            return Response.ok(new JSONObject().put("status", 404).put("message", "Curriculum not found"));
        }
        long courseId = request.longParam("cId", 0);
        long langId = request.longParam("langId", 0);
        String search = request.param("search", "").trim().toLowerCase(java.util.Locale.ROOT);
        List<JSONObject> found = new java.util.ArrayList<>();
        for (JSONObject m : materials(request, c)) {
            if (courseId > 0 && m.optLong("courseId") != courseId) continue;
            if (langId != 0 && m.optLong("langId") != langId) continue;
            if (!search.isEmpty() && !m.optString("name").toLowerCase(java.util.Locale.ROOT).contains(search)) continue;
            found.add(m);
        }
        int offset = (int) request.longParam("offset", 0);
        JSONArray data = new JSONArray();
        for (int i = offset; i < found.size() && i < offset + PAGE; i++) data.put(found.get(i));
        return Response.ok(new JSONObject().put("status", 200).put("message", "").put("data", data).put("more", offset + PAGE < found.size()));
    }
}

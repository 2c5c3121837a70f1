package server.routes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.Request;
import server.Response;
import server.Router;
import server.Routes;

/**
 * The team dashboards' career paths, vignettes, a member's other cards and past completions, over the
 * stores that hold them: seed/career_vign.json "careerJobs" and "careerFollows" (a member follows a
 * job; their strength in it is CareerVignRoutes.jobJson's yourSkill), "vignettes" and
 * "vignetteAttempts" (finished ones scored in percent, passed at the vignette's passingScore), seed
 * events "events" with "eventRegistrations" and "eventAttendance", seed ojt "ojtTrainings" (learnerIds)
 * with "ojtTasks" and "ojtCompletions" (a task done once the trainer signed it), seed curricula
 * "curriculumEnrollments", and seed team_dash "teamCompletions" (one row a completion of a member's
 * course, courseId, or path, curriculumId: completedAt, total_time, progress, external_id). Members are
 * named and counted as TeamDashRoutes.member and academyMembers give them. Every call is the signed-in
 * user's; a member must be of the viewer's academy (ExamsRoutes.memberOf).
 * <ul>
 * <li>POST academies/panel/organize/actions.php?action=getCareerPaths&amp;page=dashboard form academyId,
 * search: the academy's jobs whose name holds the search, {"careers": [{id, name}]}.</li>
 * <li>POST ...?action=getCareer&amp;page=dashboard form jobId, search, sorting_type (1 name ascending,
 * else descending), all (offset): the job's followers, 10 a page, {"members": [{id, name, surname,
 * photo, email, progress (their strength in the job), followedDateTimestamp}], "groups": [], "languages":
 * [{id 0: all}], "showMessage": false}.</li>
 * <li>POST academies/vignette/actions/dashboards.php form action=getVignettesList, academyId, key
 * (search), sort_by (1 name ascending, 2 descending), offset: the academy's vignettes, 10 a page,
 * {"data": {"list": {"data": [{id, name (its story), image (its course's), course_name, users (members who finished
 * it)}], "more"}}}.</li>
 * <li>... form action=getVignetteDetails, vignetteId, key, sortBy (name or score), sortByType (asc,
 * desc), offset: the members who finished it, 10 a page, {"data": {"list": {"data": [{id, name, image,
 * score (best, percent), attempts, best_attempt, best_attempt_timestamp, status (1 passed, 0 failed)}]}},
 * "showMessage": false}.</li>
 * <li>POST academies/panel/organize/actions.php?action=getUserEvleDor&amp;page=dashboard form userId,
 * jobId: the job's courses ("steps") with the member's standing, {"courses": [{id, name, progress, time
 * (left out when the member is not enrolled)}], "hasMore": false}.</li>
 * <li>POST ajax/employeeDashboard/actions.php?action=getUserEvents&amp;page=dashboard JSON body
 * {userId, key, offset}: the events the member is registered to, {"data": {"events": [{id, title,
 * photo, date, assesment (Attended / Absent once marked), timeData}], "more"}}.</li>
 * <li>...?action=getUserOnTheJobTrainings&amp;page=dashboard JSON body {userId, key, offset}: the
 * trainings the member learns in, {"data": {"list": [{id, name, photo, archived, completed, jtType,
 * progress, course: {id, title}}], "more"}}.</li>
 * <li>...?action=getUserVignettes&amp;page=dashboard JSON body {userId, key, offset}: the vignettes the
 * member finished, {"data": {"vignettes": {"list": [{id, name, image, course_title, showScore, general:
 * {completed, pass, score}}], "more"}}}.</li>
 * <li>...?action=getUserCurriculum&amp;page=dashboard JSON body {userId, key, offset}: the member's
 * paths, {"data": {"curriculum": [{id, name, photo, progress, time_progress, date_enrollment_timestamp,
 * date_completed_timestamp, completions_count, complete_by_admin, canSeeSettings}], "more"}}.</li>
 * <li>POST academies/panel/organize/actions.php?action=getCompletions&amp;page=dashboard form userId,
 * courseId, and ...?action=getPersonCurriculumPastCompletions&amp;page=dashboard form userId,
 * curriculumId: the member's completions of it, newest first, {"completions": [{id, nameUTC (completed
 * at, UTC), total_time, progress, external_id}]}.</li>
 * <li>GET academies/panel/organize/actions.php?action=completeLectureByAdmin&amp;page=manage&amp;courseId=C
 * &amp;lectureId=L&amp;lectureTime=S&amp;userId=U: the viewer, who manages the course, completes the
 * member's lecture with that time (seconds; "lectureProgress" progress 100, byAdmin), the member's
 * standing in the course then the average of its lectures; {"status": 1, "progressLecture": "100",
 * "progressCourse"}, a course brought to 100% completed as Mark completed does (TeamDashRoutes.completeCourse); 403 otherwise.</li>
 * <li>POST ...?action=savePastCertificateId&amp;page=manage form userId, courseId, completionId, certificateId: the
 * viewer, who manages the course, sets the external ID of the member's past completion of it ("teamCompletions");
 * {"status": 0}; 403 otherwise, 404 for another completion.</li>
 * </ul>
 */
public class TeamCardsRoutes implements Routes {

    private static final String ORGANIZE = "/academies/panel/organize/actions.php?action=";
    private static final String EMPLOYEE = "/ajax/employeeDashboard/actions.php?action=";

    @Override
    public void register(Router router) {
        router.post(ORGANIZE + "getCareerPaths&page=dashboard", TeamCardsRoutes::careers);
        router.post(ORGANIZE + "getCareer&page=dashboard", TeamCardsRoutes::careerMembers);
        router.post("/academies/vignette/actions/dashboards.php?action=getVignettesList", TeamCardsRoutes::vignettes);
        router.post("/academies/vignette/actions/dashboards.php?action=getVignetteDetails", TeamCardsRoutes::vignetteMembers);
        router.post(ORGANIZE + "getUserEvleDor&page=dashboard", TeamCardsRoutes::userCareer);
        router.post(EMPLOYEE + "getUserEvents&page=dashboard", TeamCardsRoutes::userEvents);
        router.post(EMPLOYEE + "getUserOnTheJobTrainings&page=dashboard", TeamCardsRoutes::userTrainings);
        router.post(EMPLOYEE + "getUserVignettes&page=dashboard", TeamCardsRoutes::userVignettes);
        router.post(EMPLOYEE + "getUserCurriculum&page=dashboard", TeamCardsRoutes::userCurricula);
        router.post(ORGANIZE + "getCompletions&page=dashboard", r -> completions(r, "courseId"));
        router.post(ORGANIZE + "getPersonCurriculumPastCompletions&page=dashboard", r -> completions(r, "curriculumId"));
        router.get(ORGANIZE + "completeLectureByAdmin&page=manage", TeamCardsRoutes::completeLecture);
        router.post(ORGANIZE + "savePastCertificateId&page=manage", TeamCardsRoutes::saveExternalId);
    }

    /** The general dashboard's careers (the academy's jobs) and vignettes: "generalCareers" [{id, name}], "generalVignette". */
    static void general(Request request, long academyId, JSONObject out) throws JSONException {
        JSONArray careers = jobs(request, academyId, "");
        List<JSONObject> vignettes = request.store.where("vignettes", "academyId", academyId);
        out.put("generalCareers", careers).put("generalVignette", new JSONObject().put("isEnabled", true).put("totalVignettes", vignettes.size()));
    }

    /**
     * A member's dashboard cards beyond courses and exams, from their own records; a card only for what they have
     * (a vignette's time from its finished attempts' date_start to date_end).
     */
    static void memberStats(Request request, long userId, JSONObject out) throws JSONException {
        List<JSONObject> paths = request.store.where("curriculumEnrollments", "userId", userId);
        if (!paths.isEmpty()) {
            long seconds = 0;
            int done = 0;
            for (JSONObject e : paths) {
                JSONObject c = request.store.byId("curricula", e.optLong("curriculumId"));
                seconds += c == null ? 0 : CurriculaRoutes.seconds(request, c, userId);
                done += c != null && (e.optBoolean("completeByAdmin") || CurriculaRoutes.progress(request, c, userId) >= 100) ? 1 : 0;
            }
            out.put("curriculumStats", new JSONObject().put("totalTime", new JSONObject().put("asString", TeamDashRoutes.hms(seconds)))
                    .put("totalcurriculums", paths.size()).put("completionRate", done * 100 / paths.size()));
        }
        List<JSONObject[]> vignettes = finishedVignettes(request, userId);
        if (!vignettes.isEmpty()) {
            int passed = 0;
            for (JSONObject[] v : vignettes) passed += v[1].optInt("score") >= v[0].optInt("passingScore") ? 1 : 0;
            long seconds = 0;
            for (JSONObject a : request.store.where("vignetteAttempts", "userId", userId)) {
                seconds += a.optBoolean("finished") ? a.optLong("date_end", a.optLong("date_start")) - a.optLong("date_start") : 0;
            }
            String time = TeamDashRoutes.hms(seconds);
            out.put("vignettesStats", new JSONObject().put("totalTime", new JSONObject().put("asString", time)).put("totalVignettesTime", time)
                    .put("totalVignettes", vignettes.size()).put("successRate", passed * 100 / vignettes.size()));
        }
        List<JSONObject> trainings = trainings(request, userId);
        if (!trainings.isEmpty()) {
            int tasks = 0;
            int done = 0;
            for (JSONObject t : trainings) {
                for (JSONObject task : request.store.where("ojtTasks", "jid", t.getLong("id"))) {
                    tasks++;
                    for (JSONObject c : request.store.where("ojtCompletions", "taskId", task.getLong("id"))) {
                        done += c.optLong("userId") == userId && c.optLong("jid") == t.getLong("id") && c.optBoolean("byTrainer") ? 1 : 0;
                    }
                }
            }
            out.put("ojtStats", new JSONObject().put("totalTrainings", trainings.size()).put("completedTasks", done).put("totalTasks", tasks).put("completionRate", tasks == 0 ? 0 : done * 100 / tasks));
        }
        List<JSONObject> events = events(request, userId);
        if (!events.isEmpty()) {
            long seconds = 0;
            int attended = 0;
            for (JSONObject e : events) {
                JSONObject a = TeamDashRoutes.attendanceOf(request, List.of(e), userId);
                boolean went = a != null && a.optInt("attendance") != 0;
                attended += went ? 1 : 0;
                seconds += went ? e.optLong("endTime") - e.optLong("startTime") : 0;
            }
            out.put("eventStats", new JSONObject().put("totalTime", new JSONObject().put("asString", TeamDashRoutes.hms(seconds)))
                    .put("totalEvents", events.size()).put("completionRate", attended * 100 / events.size()));
        }
        JSONArray careers = new JSONArray();
        for (JSONObject f : request.store.where("careerFollows", "userId", userId)) {
            JSONObject job = request.store.byId("careerJobs", f.optLong("jobId"));
            if (job != null) {
                careers.put(new JSONObject().put("id", job.optLong("id")).put("title", job.optString("name")).put("own", f.optBoolean("myJob"))
                        .put("progress", CareerVignRoutes.jobJson(request, job, f, userId).optInt("yourSkill")));
            }
        }
        out.put("careerStats", careers);
    }

    /** The member of the viewer's academy named by the request's userId, or -1. */
    static long member(Request request) {
        return ExamsRoutes.memberOf(request, request.longParam("userId", 0));
    }

    static Response careers(Request request) throws JSONException {
        request.user();
        return Response.ok(new JSONObject().put("careers", jobs(request, request.longParam("academyId", 0), request.param("search", ""))));
    }

    /** The academy's jobs whose name holds the search: [{id, name}]. */
    static JSONArray jobs(Request request, long academyId, String search) throws JSONException {
        String key = search.trim().toLowerCase(Locale.ROOT);
        JSONArray careers = new JSONArray();
        for (JSONObject job : request.store.where("careerJobs", "academyId", academyId)) {
            if (job.optString("name").toLowerCase(Locale.ROOT).contains(key)) {
                careers.put(new JSONObject().put("id", job.optLong("id")).put("name", job.optString("name")));
            }
        }
        return careers;
    }

    static Response careerMembers(Request request) throws JSONException {
        request.user();
        JSONObject job = request.store.byId("careerJobs", request.longParam("jobId", 0));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject f : job == null ? new ArrayList<JSONObject>() : request.store.where("careerFollows", "jobId", job.optLong("id"))) {
            JSONObject m = TeamDashRoutes.member(request.store, f.optLong("userId"));
            if (m == null || m.optLong("academyId") != job.optLong("academyId") || !TeamDashRoutes.matches(m, request.param("search", ""))) continue;
            rows.add(new JSONObject().put("id", m.getLong("id")).put("name", m.optString("name")).put("surname", m.optString("surname"))
                    .put("photo", m.optString("photo")).put("email", m.optString("email"))
                    .put("progress", CareerVignRoutes.jobJson(request, job, f, m.getLong("id")).optInt("yourSkill"))
                    .put("followedDateTimestamp", f.optLong("followedAt")));
        }
        Comparator<JSONObject> byName = Comparator.comparing(r -> (r.optString("name") + " " + r.optString("surname")).toLowerCase(Locale.ROOT));
        rows.sort(request.longParam("sorting_type", 1) == 1 ? byName : byName.reversed());
        return Response.ok(new JSONObject().put("members", new JSONArray(TeamDashRoutes.page(rows, (int) request.longParam("all", 0))))
                .put("groups", new JSONArray()).put("languages", new JSONArray().put(new JSONObject().put("id", 0).put("name", "All Languages")))
                .put("showMessage", false));
    }

    /** Each vignette the member finished, with their best finished attempt: {vignette, attempt, count of attempts}. */
    static List<JSONObject[]> finishedVignettes(Request request, long userId) throws JSONException {
        List<JSONObject[]> out = new ArrayList<>();
        for (JSONObject a : request.store.where("vignetteAttempts", "userId", userId)) {
            JSONObject v = request.store.byId("vignettes", a.optLong("vid"));
            if (v == null || !a.optBoolean("finished")) continue;
            JSONObject[] mine = out.stream().filter(x -> x[0].optLong("id") == v.optLong("id")).findFirst().orElse(null);
            if (mine == null) {
                out.add(new JSONObject[]{v, a, new JSONObject().put("count", 1)});
            } else {
                mine[2].put("count", mine[2].optInt("count") + 1);
                if (a.optInt("score") > mine[1].optInt("score")) mine[1] = a;
            }
        }
        return out;
    }

    /** A vignette's picture: its course's ("courseCards" image). */
    static String image(Request request, JSONObject v) {
        JSONObject course = request.store.byId("courseCards", v.optLong("course_id"));
        return course == null ? "" : course.optString("image");
    }

    static Response vignettes(Request request) throws JSONException {
        request.user();
        String key = request.param("key", "").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject v : request.store.where("vignettes", "academyId", request.longParam("academyId", 0))) {
            if (v.optString("storyName").toLowerCase(Locale.ROOT).contains(key)) found.add(v);
        }
        Comparator<JSONObject> byName = Comparator.comparing(v -> v.optString("storyName").toLowerCase(Locale.ROOT));
        found.sort("2".equals(request.param("sort_by", "1")) ? byName.reversed() : byName);
        int offset = (int) request.longParam("offset", 0);
        JSONArray list = new JSONArray();
        for (JSONObject v : TeamDashRoutes.page(found, offset)) {
            list.put(new JSONObject().put("id", v.getLong("id")).put("name", v.optString("storyName")).put("image", image(request, v))
                    .put("course_name", v.optString("course")).put("users", String.valueOf(vignetteTakers(request, v).size())));
        }
        return Response.ok(new JSONObject().put("data", new JSONObject().put("list", new JSONObject().put("data", list)
                .put("more", offset + TeamDashRoutes.PAGE < found.size()))));
    }

    /** The members who finished the vignette, each with their best attempt. */
    static List<JSONObject> vignetteTakers(Request request, JSONObject v) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : TeamDashRoutes.academyMembers(request.store, v.optLong("academyId"))) {
            for (JSONObject[] mine : finishedVignettes(request, m.getLong("id"))) {
                if (mine[0].optLong("id") != v.optLong("id")) continue;
                long at = mine[1].optLong("date_start");
                rows.add(new JSONObject().put("id", String.valueOf(m.getLong("id"))).put("name", m.optString("name") + " " + m.optString("surname"))
                        .put("image", m.optString("photo")).put("score", String.valueOf(mine[1].optInt("score")))
                        .put("attempts", String.valueOf(mine[2].optInt("count"))).put("best_attempt", HomeRoutes.utc(at))
                        .put("best_attempt_timestamp", at).put("status", mine[1].optInt("score") >= v.optInt("passingScore") ? 1 : 0));
            }
        }
        return rows;
    }

    static Response vignetteMembers(Request request) throws JSONException {
        request.user();
        JSONObject v = request.store.byId("vignettes", request.longParam("vignetteId", 0));
        List<JSONObject> rows = new ArrayList<>();
        String key = request.param("key", "").trim().toLowerCase(Locale.ROOT);
        for (JSONObject r : v == null ? new ArrayList<JSONObject>() : vignetteTakers(request, v)) {
            if (r.optString("name").toLowerCase(Locale.ROOT).contains(key)) rows.add(r);
        }
        Comparator<JSONObject> order = "score".equals(request.param("sortBy", "name")) ? Comparator.comparingInt(r -> r.optInt("score"))
                : Comparator.comparing(r -> r.optString("name").toLowerCase(Locale.ROOT));
        rows.sort("desc".equals(request.param("sortByType", "asc")) ? order.reversed() : order);
        return Response.ok(new JSONObject().put("data", new JSONObject().put("list", new JSONObject()
                .put("data", new JSONArray(TeamDashRoutes.page(rows, (int) request.longParam("offset", 0))))))
                .put("showMessage", false));
    }

    static Response userCareer(Request request) throws JSONException {
        long userId = member(request);
        if (userId < 0) return Response.error(403, "Not a member of your academy");
        JSONObject job = request.store.byId("careerJobs", request.longParam("jobId", 0));
        JSONArray steps = job == null ? null : job.optJSONArray("steps");
        JSONArray courses = new JSONArray();
        for (int i = 0; steps != null && i < steps.length(); i++) {
            long courseId = steps.getJSONObject(i).optLong("id");
            JSONObject course = new JSONObject().put("id", courseId).put("name", steps.getJSONObject(i).optString("name"))
                    .put("progress", CareerVignRoutes.progress(request, userId, courseId));
            for (JSONObject p : request.store.where("teamCourseProgress", "userId", userId)) {
                if (p.optLong("courseId") == courseId) course.put("time", TeamDashRoutes.hms(PlayersRoutes.courseSeconds(request.store, userId, courseId)));
            }
            courses.put(course);
        }
        return Response.ok(new JSONObject().put("courses", courses).put("hasMore", false));
    }

    /** The events the member is registered to (seed events "eventRegistrations" with status registered). */
    static List<JSONObject> events(Request request, long userId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : request.store.where("eventRegistrations", "userId", userId)) {
            JSONObject e = request.store.byId("events", r.optLong("eventId"));
            if (e != null && "registered".equals(r.optString("status"))) out.add(e);
        }
        return out;
    }

    /** The trainings the member learns in ("ojtTrainings" learnerIds). */
    static List<JSONObject> trainings(Request request, long userId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : request.store.list("ojtTrainings")) {
            if (OjtRoutes.contains(t.optJSONArray("learnerIds"), userId)) out.add(t);
        }
        return out;
    }

    /** One page of the rows whose text under the field holds the request's key: {"list", "more"} as the member's lists answer. */
    static JSONObject paged(Request request, List<JSONObject> rows, String field) throws JSONException {
        String key = request.param("key", "").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : rows) {
            if (r.optString(field).toLowerCase(Locale.ROOT).contains(key)) found.add(r);
        }
        int offset = (int) request.longParam("offset", 0);
        return new JSONObject().put("list", new JSONArray(TeamDashRoutes.page(found, offset))).put("more", offset + TeamDashRoutes.PAGE < found.size());
    }

    static Response userEvents(Request request) throws JSONException {
        long userId = member(request);
        if (userId < 0) return Response.error(403, "Not a member of your academy");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject e : events(request, userId)) {
            JSONObject a = TeamDashRoutes.attendanceOf(request, List.of(e), userId);
            rows.add(new JSONObject().put("id", e.getLong("id")).put("title", e.optString("title")).put("photo", e.optString("picture"))
                    .put("date", HomeRoutes.utc(e.optLong("startTime"))).put("assesment", a == null ? "" : a.optInt("attendance") != 0 ? "Attended" : "Absent")
                    .put("timeData", EventsRoutes.timeData(e)));
        }
        JSONObject page = paged(request, rows, "title");
        return Response.ok(new JSONObject().put("data", new JSONObject().put("events", page.get("list")).put("more", page.get("more"))));
    }

    static Response userTrainings(Request request) throws JSONException {
        long userId = member(request);
        if (userId < 0) return Response.error(403, "Not a member of your academy");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : trainings(request, userId)) {
            int progress = OjtRoutes.progress(request, t.getLong("id"), userId);
            rows.add(new JSONObject().put("id", t.getLong("id")).put("name", t.optString("title")).put("photo", t.optString("image"))
                    .put("archived", false).put("completed", progress == 100 ? "1" : "0").put("jtType", OjtRoutes.jtType(t)).put("progress", progress)
                    .put("course", new JSONObject().put("id", String.valueOf(t.optLong("courseId"))).put("title", OjtRoutes.courseTitle(request, t))));
        }
        JSONObject page = paged(request, rows, "name");
        return Response.ok(new JSONObject().put("data", new JSONObject().put("list", page.get("list")).put("more", page.get("more"))));
    }

    static Response userVignettes(Request request) throws JSONException {
        long userId = member(request);
        if (userId < 0) return Response.error(403, "Not a member of your academy");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject[] mine : finishedVignettes(request, userId)) {
            int score = mine[1].optInt("score");
            rows.add(new JSONObject().put("id", String.valueOf(mine[0].getLong("id"))).put("name", mine[0].optString("storyName"))
                    .put("image", image(request, mine[0])).put("course_title", mine[0].optString("course")).put("archived", false).put("showScore", true)
                    .put("general", new JSONObject().put("completed", true).put("pass", score >= mine[0].optInt("passingScore")).put("score", String.valueOf(score))));
        }
        return Response.ok(new JSONObject().put("data", new JSONObject().put("vignettes", paged(request, rows, "name"))));
    }

    static Response userCurricula(Request request) throws JSONException {
        long userId = member(request);
        if (userId < 0) return Response.error(403, "Not a member of your academy");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject e : request.store.where("curriculumEnrollments", "userId", userId)) {
            JSONObject c = request.store.byId("curricula", e.optLong("curriculumId"));
            if (c == null) continue;
            int progress = e.optBoolean("completeByAdmin") ? 100 : (int) CurriculaRoutes.progress(request, c, userId);
            rows.add(new JSONObject().put("id", String.valueOf(c.getLong("id"))).put("name", c.optString("title")).put("photo", c.optString("image"))
                    .put("progress", String.valueOf(progress)).put("time_progress", TeamDashRoutes.hms(CurriculaRoutes.seconds(request, c, userId)))
                    .put("date_enrollment_timestamp", e.optLong("enrolledAt")).put("date_completed_timestamp", e.optLong("completedAt"))
                    .put("completions_count", e.optInt("completions")).put("complete_by_admin", e.optBoolean("completeByAdmin"))
                    .put("canSeeSettings", TeamDashRoutes.manages(request, c.optLong("academyId"), TeamDashRoutes.instructorIds(c))));
        }
        JSONObject page = paged(request, rows, "name");
        return Response.ok(new JSONObject().put("data", new JSONObject().put("curriculum", page.get("list")).put("more", page.get("more"))));
    }

    static Response completions(Request request, String field) throws JSONException {
        long userId = member(request);
        if (userId < 0) return Response.error(403, "Not a member of your academy");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : request.store.where("teamCompletions", "userId", userId)) {
            if (c.has(field) && c.optLong(field) == request.longParam(field, 0)) rows.add(c);
        }
        rows.sort(Comparator.comparingLong((JSONObject c) -> c.optLong("completedAt")).reversed());
        JSONArray list = new JSONArray();
        for (JSONObject c : rows) {
            list.put(new JSONObject().put("id", c.getLong("id")).put("nameUTC", HomeRoutes.utc(c.optLong("completedAt")))
                    .put("total_time", c.optString("total_time")).put("progress", String.valueOf(c.optInt("progress", 100)))
                    .put("external_id", c.optString("external_id")));
        }
        return Response.ok(new JSONObject().put("completions", list));
    }

    static Response completeLecture(Request request) throws JSONException {
        long userId = request.longParam("userId", 0);
        long courseId = request.longParam("courseId", 0);
        JSONObject standing = TeamDashRoutes.managedProgress(request, courseId, userId);
        if (standing == null) return Response.error(403, "You cannot manage this member's course");
        long lectureId = request.longParam("lectureId", 0);
        JSONObject fields = new JSONObject().put("progress", 100).put("seconds", request.longParam("lectureTime", 0)).put("byAdmin", true);
        JSONObject member = new JSONObject().put("id", userId);
        JSONObject mine = PlayersRoutes.storedRow(request.store, member, lectureId);
        if (mine == null) {
            request.store.insert("lectureProgress", fields.put("userId", userId).put("lectureId", lectureId).put("courseId", courseId).put("views", 0));
        } else {
            request.store.update("lectureProgress", mine.opt("id"), fields);
        }
        JSONArray elements = request.store.byId("courseCards", courseId).optJSONArray("elements");
        int lectures = 0;
        int sum = 0;
        for (int i = 0; elements != null && i < elements.length(); i++) {
            if (!"lecture".equals(elements.getJSONObject(i).optString("type"))) continue;
            lectures++;
            JSONObject p = PlayersRoutes.storedRow(request.store, member, elements.getJSONObject(i).optLong("id"));
            sum += p == null ? 0 : p.optInt("progress");
        }
        int progress = lectures == 0 ? 100 : sum / lectures;
        if (progress >= 100 && standing.optInt("progress") < 100) {
            TeamDashRoutes.completeCourse(request, standing, true);
        } else {
            request.store.update("teamCourseProgress", standing.opt("id"), new JSONObject().put("progress", progress));
        }
        return Response.ok(new JSONObject().put("status", 1).put("message", "").put("progressLecture", "100").put("progressCourse", String.valueOf(progress)));
    }

    static Response saveExternalId(Request request) throws JSONException {
        if (TeamDashRoutes.managedProgress(request, request.longParam("courseId", 0), request.longParam("userId", 0)) == null) {
            return Response.error(403, "You cannot manage this member's course");
        }
        JSONObject completion = request.store.byId("teamCompletions", request.longParam("completionId", 0));
        if (completion == null || completion.optLong("userId") != request.longParam("userId", 0)
                || completion.optLong("courseId") != request.longParam("courseId", 0)) return Response.error(404, "No such completion");
        request.store.update("teamCompletions", completion.opt("id"), new JSONObject().put("external_id", request.param("certificateId", "")));
        return Response.ok(new JSONObject().put("status", 0));
    }

    /** One completion more of the member's course or path (field courseId or curriculumId), now, with their time in it. */
    static void recordCompletion(Request request, long userId, String field, long id, long seconds) throws JSONException {
        request.store.insert("teamCompletions", new JSONObject().put("userId", userId).put(field, id)
                .put("completedAt", System.currentTimeMillis() / 1000).put("total_time", TeamDashRoutes.hms(seconds)).put("progress", 100).put("external_id", ""));
    }
}

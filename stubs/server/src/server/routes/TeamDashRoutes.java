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
import server.Store;

/**
 * Dashboards of employees, over seed/team_dash.json (an academy's members are its users and its
 * "teamMembers" {id, academyId, name, surname, photo, email, role}, see academyMembers and member, each
 * named in that shape; "teamCourseProgress" their courses, a course enrolled in with its progress; the time spent in a course is their
 * lectures', PlayersRoutes.courseSeconds) and the exams that {@link ExamsRoutes}
 * serves (seed/exams.json "exams" with academyId and pass_percentage, "examQuestions" for the full
 * score, "examAttemptsTaken": a member's finished attempts, score in points, pass). Every call is
 * the signed-in user's (Bearer token), form-encoded POST.
 * <ul>
 * <li>academies/panel/organize/actions.php?action=getMain&amp;page=dashboard form academyId,
 * search, order (1 name ascending, else descending), all (offset): {"members": [...], 10 a page,
 * "showMessage": false}; a member's name or surname holds the search. Each member carries the
 * figures of their own dashboard: total_courses, total_completions, total_hours, completion_rate,
 * compliant_rate (courseTotals), total_exams (examTotals).</li>
 * <li>...?action=getExams&amp;page=dashboard form academyId, search, category_id (0 all, else the "category" of
 * the exam's course), start: {"exams": [{id, name,
 * photo, course_title, general: {enrolled, taken, success_rates, average_score}}], "counter":
 * next start, "loadMore": bool}, computed from the finished attempts (scores in percent of the full score).</li>
 * <li>...?action=getExam&amp;page=dashboard form examId, search, all: {"members": [...]} the
 * members who took the exam, each with attempts, score (best), bestAttempt (its number), status
 * ("1" passed, "-1" failed), statusText, realLastAttempt, points_get, points_all (of the best),
 * total_exam_hours (their attempts' time).</li>
 * <li>GET mobile/dashboard.php?action=get_member_general_dashboard&amp;acadId=A&amp;userId=U: one
 * member's dashboard (the viewer's own, or a member of the viewer's academy), {"courseStats":
 * {totalTime: {asString}, totalCourses, default, completionRate, compliantRate}, "examsStats":
 * {totalTime, totalExams, completionRate}, "settings" (vignettes enabled)}: the courses from the member's
 * "teamCourseProgress" (courseTotals), the academy's exams from the finished attempts (passed by
 * the best one); with the member's paths, vignettes, trainings, events and careers (TeamCardsRoutes.memberStats).</li>
 * <li>GET mobile/dashboard.php?action=get_general_dashboard&amp;acadId=A: the academy's totals,
 * {"generalMembers": {employeers, hours, courses and completionRate (averages of the members' courseTotals),
 * hideStats, lastUpdate, key}, "generalCourses": {totalCourses, purchasedCourses (owned by another
 * academy), privateCourses}, "generalOTJ": {trainingsCount, tasksCount}, "generalCurriculum":
 * {totalCurricula, privateCurricula (not public), totalCourses (their course steps)}, "generalEvents":
 * {totalEvents (a bundle as one), totalAttendeesUnique, averageIltAttendance, averageVcAttendance
 * (percent of registrations attended)}, "generalExams": {totalExams}, "generalCareers", "generalVignette"
 * (TeamCardsRoutes.general)}, counted as the lists count.</li>
 * <li>POST ...?action=saveUserSettings&amp;page=manage form academyId, userId, tab (courses,
 * curriculum), marks[all], marks[required]: the viewer marks the member's items of that tab completed,
 * all or only the required ones (markable; a course as completeCourse does, a path completed by the
 * viewer); {"status": 0, "settingsNew": {"canMark": {...}, "canMarkRequired": {...}}}, a key present
 * only while items are left to mark.</li>
 * <li>POST ...?action=getUserSettings&amp;page=manage JSON body {academyId, userId, tab, ...}:
 * {"canMark": bool, "canMarkRequired": bool}, whether the viewer may mark any (any required) of the
 * member's items of that tab completed (markable).</li>
 * <li>POST ajax/ojt/actions.php?action=getMatrixViewUsers&amp;page=dashboard form jid (an
 * on-the-job training of seed/ojt.json), key, offset, sort (ASC/DESC by name): {"status":
 * {"columns": [{id, label}] the training's tasks, "users": {"data": [{name, columns: {taskId:
 * {name, color}}}], "more"}}}, one row a learner (named through member), 10 a page; a task is
 * "Completed" once the trainer signed it, "In progress" when only the learner did, else "Not
 * started".</li>
 * <li>POST ajax/employeeDashboard/actions.php?action=getUserCourses JSON body {courseId, userId}:
 * one member's standing in a course (seed courses "courseCards", team_dash "teamCourseProgress"),
 * {"data": {user_name, surname, user_photo, name, photo, progress, time_progress,
 * completions_count, date_enrollment_timestamp, completed_timestamp, isRequired, canSeeSettings (the viewer
 * manages the course, see manages)}};
 * a member not enrolled gets {"error"}. Without a courseId: the member's courses, {"data": {"courses":
 * {"list": [...], "more"}, "filters"}}.</li>
 * <li>POST ajax/employeeDashboard/actions.php?action=getPerson&amp;page=dashboard JSON body {userId,
 * tab, ...}: {"data": {photo, name, surname, extras: {isAdmin}, defaults: {status}, stats: {total_courses,
 * total_hours, completion_rate, compliant_rate, total_exams, total_hours_exams, success_rate, and the tab's
 * own figures (see person)}}}.</li>
 * <li>GET api/v2/academies/A/curricula/C?curriculumUserId=U: one member's standing in a curriculum
 * (seed curricula "curricula", "curriculumEnrollments"; their courses' "teamCourseProgress"): {title, image,
 * numOfCourses, "_embedded": {curriculumUser: [{dueDate, timeEnrolled}], user: {firstName,
 * lastName, photoUrl}, stats: {progress (average of its courses), completionsCount}, permissions:
 * {canSeeSettings (the viewer manages the path, see manages), canRead}, instructor: {firstName, lastName} (the primary one)}}, numOfCourses and
 * events counting its course and event steps; 404 when the member is not enrolled.</li>
 * <li>POST academies/panel/organize/actions.php?action=getAcademyMasterEvents&amp;page=dashboard form
 * academyId: the offers the events list may be narrowed to, {"masters": [{id 0, name "All"}, then
 * the academy's event bundles (seed events "eventBundles") {id, name}]}.</li>
 * <li>POST ...?action=getAcademyEvents&amp;page=dashboard form academyId, search, category_id (0
 * all; the store files no event in a category), sortBy (1 name ascending, 2 descending, 3 oldest
 * first, 4 newest first), master[id] (0 all, else that bundle), eventStatus (active, upcoming,
 * inProgress, completed, notCompleted, archived, canceled, all), from/to (start time bounds, 0
 * none), start: the academy's events (seed events "events", a bundle as one item, its sessions left
 * out), 10 a page, {"events": [{id, title, photo, type (1 instructor-led, 2 virtual), bundle,
 * timeData, bundleStart/bundleStartUTC, bundleEnd/bundleEndUTC, attendees (registered,
 * "eventRegistrations"), attendeesUnique, slavesNr (a bundle's sessions), attendance (percent of
 * them attended, "eventAttendance"), connectedWith}], "counter": next start, "loadMore"}.</li>
 * <li>POST ...?academyId=A&amp;action=getEvent&amp;eventId=E&amp;membersType=T&amp;page=dashboard form
 * search, all (offset), sDropDowns[...] (the store places no member in the organisation): the
 * members registered to the event (to a bundle's sessions), by name, 10 a page, named from
 * member, {"members": [{id, name, surname, photo, email, attendance ("Attended" / "Absent"
 * once marked, else ""), attended, hours (the event's length when attended), score}],
 * "showMessage": false}.</li>
 * <li>GET mobile/dashboard.php?action=check_permission_course_dashboard&amp;acadId&amp;courseId,
 * check_permission_exam_dashboard&amp;examId, check_permission_curriculum_dashboard&amp;tpId: see
 * {@link #dashboardPermission}.</li>
 * </ul>
 */
public class TeamDashRoutes implements Routes {

    static final int PAGE = 10;

    @Override
    public void register(Router router) {
        router.post("/academies/panel/organize/actions.php?action=getMain", TeamDashRoutes::members);
        router.post("/academies/panel/organize/actions.php?action=getExams", TeamDashRoutes::exams);
        router.post("/academies/panel/organize/actions.php?action=getExam", TeamDashRoutes::examMembers);
        router.get("/mobile/dashboard.php?action=get_member_general_dashboard", TeamDashRoutes::memberDashboard);
        router.get("/mobile/dashboard.php?action=get_general_dashboard", TeamDashRoutes::generalDashboard);
        router.post("/academies/panel/organize/actions.php?action=saveUserSettings", TeamDashRoutes::saveUserSettings);
        router.post("/academies/panel/organize/actions.php?action=getUserSettings", TeamDashRoutes::userSettings);
        router.post("/ajax/ojt/actions.php?action=getMatrixViewUsers&page=dashboard", TeamDashRoutes::matrixUsers);
        router.post("/ajax/employeeDashboard/actions.php?action=getUserCourses", TeamDashRoutes::userCourse);
        router.post("/ajax/employeeDashboard/actions.php?action=getPerson&page=dashboard", TeamDashRoutes::person);
        router.get("/api/v2/academies/{a}/curricula/{c}", TeamDashRoutes::userCurriculum);
        router.get("/course/training/actions.php?action=totals", TeamDashRoutes::trainingTotals);
        router.post("/academies/panel/organize/actions.php?action=getCurricula&page=dashboard", TeamDashRoutes::curricula);
        router.post("/ajax/ojt/actions.php?action=getOnTheSyraLorUsers&page=dashboard", TeamDashRoutes::trainingUsers);
        router.post("/academies/panel/organize/actions.php?action=getCurriculum&page=dashboard", TeamDashRoutes::curriculumMembers);
        router.get("/mobile/dashboard.php?action=get_course_steps_dashboard", TeamDashRoutes::courseSteps);
        router.get("/academies/panel/organize/actions.php?action=getCurriculumSectionsReporting&page=dashboard", TeamDashRoutes::curriculumSections);
        router.get("/academies/panel/organize/actions.php?action=getCurriculumEvents&page=dashboard", TeamDashRoutes::curriculumEvents);
        router.get("/academies/panel/organize/actions.php?action=getTpPolls&page=dashboard", TeamDashRoutes::curriculumPolls);
        router.post("/academies/panel/organize/actions.php?action=getAcademyCourses&page=dashboard", TeamDashRoutes::academyCourses);
        router.post("/academies/panel/organize/actions.php?action=getCourse&page=dashboard", TeamDashRoutes::courseMembers);
        router.post("/academies/panel/organize/actions.php?action=getUserCourseSettings&page=manage", TeamDashRoutes::userCourseSettings);
        router.post("/academies/panel/organize/actions.php?action=saveUserCourseSettings&page=manage", TeamDashRoutes::saveUserCourseSettings);
        router.post("/academies/panel/organize/actions.php?action=calculateActionOnSetCompletionDateCourse&page=manage", TeamDashRoutes::completionDateAction);
        router.post("/ajax/employeeDashboard/actions.php?action=saveUserCompletionData&page=dashboard", TeamDashRoutes::saveCompletionData);
        router.post("/academies/panel/organize/actions.php?action=getUserTpSettings&page=manage", TeamDashRoutes::userTpSettings);
        router.post("/academies/panel/organize/actions.php?action=saveUserTpSettings&page=manage", TeamDashRoutes::saveUserTpSettings);
        router.post("/academies/panel/organize/actions.php?action=retakeCurriculum&page=manage", TeamDashRoutes::saveUserTpSettings);
        router.post("/academies/panel/organize/actions.php?action=getAcademyMasterEvents&page=dashboard", TeamDashRoutes::masterEvents);
        router.post("/academies/panel/organize/actions.php?action=getAcademyEvents&page=dashboard", TeamDashRoutes::academyEvents);
        router.post("/academies/panel/organize/actions.php?action=getEvent&page=dashboard", TeamDashRoutes::eventMembers);
        router.get("/mobile/dashboard.php?action=check_permission_course_dashboard", r -> dashboardPermission(r, "courseCards", "courseId", "title"));
        router.get("/mobile/dashboard.php?action=check_permission_exam_dashboard", r -> dashboardPermission(r, "exams", "examId", "name"));
        router.get("/mobile/dashboard.php?action=check_permission_curriculum_dashboard", r -> dashboardPermission(r, "curricula", "tpId", "title"));
    }

    /** The academy's event bundles after "All"; see the route list. */
    /**
     * Whether the user may open the members dashboard of this course, exam or curriculum (the
     * collection's item named by the parameter): it is of the academy (acadId, else the user's
     * current one) and the user's membership there has the reporting dashboard
     * ("adminMenuData".hasReportingDashboard): {"data": {"title": its title}}; else {"data": {"error"}}.
     */
    static Response dashboardPermission(Request request, String collection, String param, String title) throws JSONException {
        JSONObject user = request.user();
        long academy = request.longParam("acadId", 0) > 0 ? request.longParam("acadId", 0) : user.optLong("currentAcademyId");
        JSONObject item = request.store.byId(collection, request.longParam(param, 0));
        boolean reporting = false;
        for (JSONObject m : request.store.where("memberships", "userId", user.opt("id"))) {
            JSONObject menu = m.optJSONObject("adminMenuData");
            reporting |= m.optLong("academyId") == academy && menu != null && menu.optBoolean("hasReportingDashboard");
        }
        if (item == null || item.optLong("academyId") != academy || !reporting)
            return Response.ok(new JSONObject().put("data", new JSONObject().put("error", "No access")));
        return Response.ok(new JSONObject().put("data", new JSONObject().put("title", item.optString(title))));
    }

    static Response masterEvents(Request request) throws JSONException {
        request.user();
        JSONArray masters = new JSONArray().put(new JSONObject().put("id", 0).put("name", "All"));
        for (JSONObject b : request.store.where("eventBundles", "academyId", request.longParam("academyId", 0))) {
            masters.put(new JSONObject().put("id", b.getLong("id")).put("name", b.optString("title")));
        }
        return Response.ok(new JSONObject().put("masters", masters));
    }

    /** An event's registered members, or those of a bundle's sessions. */
    static List<Long> eventUsers(Request request, List<JSONObject> sessions) {
        List<Long> users = new ArrayList<>();
        for (JSONObject e : sessions) {
            for (JSONObject r : request.store.where("eventRegistrations", "eventId", e.optLong("id"))) {
                if ("registered".equals(r.optString("status"))) users.add(r.optLong("userId"));
            }
        }
        return users;
    }

    static JSONObject attendanceOf(Request request, List<JSONObject> sessions, long userId) {
        for (JSONObject e : sessions) {
            for (JSONObject a : request.store.where("eventAttendance", "eventId", e.optLong("id"))) {
                if (a.optLong("userId") == userId) return a;
            }
        }
        return null;
    }

    /** The academy's events and bundles with their figures; see the route list. */
    static Response academyEvents(Request request) throws JSONException {
        request.user();
        long academyId = request.longParam("academyId", 0);
        String search = request.param("search", "").trim().toLowerCase(Locale.ROOT);
        long master = request.longParam("master[id]", 0);
        long from = request.longParam("from", 0);
        long to = request.longParam("to", 0);
        String status = request.param("eventStatus", "active");
        long now = System.currentTimeMillis() / 1000;
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject e : request.store.where("events", "academyId", academyId)) {
            if (!e.has("bundleId")) items.add(new JSONObject(e.toString()).put("bundle", false));
        }
        for (JSONObject b : request.store.where("eventBundles", "academyId", academyId)) {
            items.add(new JSONObject(b.toString()).put("bundle", true));
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject e : items) {
            long start = e.optLong("startTime");
            long end = e.optLong("endTime");
            boolean archived = e.optBoolean("archived");
            boolean canceled = e.optBoolean("canceled");
            boolean keep;
            switch (status) {
                case "all": keep = true; break;
                case "archived": keep = archived; break;
                case "canceled": keep = canceled; break;
                case "upcoming": keep = !archived && !canceled && now < start; break;
                case "inProgress": keep = !archived && !canceled && start <= now && now < end; break;
                case "completed": keep = !archived && !canceled && end <= now; break;
                case "notCompleted": keep = !archived && !canceled && now < end; break;
                default: keep = !archived && !canceled;
            }
            if (keep && e.optString("title").toLowerCase(Locale.ROOT).contains(search) && request.longParam("category_id", 0) == 0
                    && (master == 0 || e.optBoolean("bundle") && e.getLong("id") == master) && (from == 0 || start >= from) && (to == 0 || start <= to)) {
                found.add(e);
            }
        }
        String sortBy = request.param("sortBy", "");
        Comparator<JSONObject> byName = Comparator.comparing(e -> e.optString("title").toLowerCase(Locale.ROOT));
        Comparator<JSONObject> byDate = Comparator.comparingLong(e -> e.optLong("startTime"));
        if (!sortBy.isEmpty()) found.sort("1".equals(sortBy) ? byName : "2".equals(sortBy) ? byName.reversed() : "3".equals(sortBy) ? byDate : byDate.reversed());
        int start = (int) request.longParam("start", 0);
        JSONArray list = new JSONArray();
        for (JSONObject e : page(found, start)) {
            boolean bundle = e.optBoolean("bundle");
            List<JSONObject> sessions = bundle ? request.store.where("events", "bundleId", e.getLong("id")) : List.of(e);
            List<Long> users = eventUsers(request, sessions);
            List<Long> unique = new ArrayList<>();
            int attended = 0;
            for (Long u : users) {
                if (!unique.contains(u)) unique.add(u);
                JSONObject a = attendanceOf(request, sessions, u);
                attended += a != null && a.optInt("attendance") != 0 ? 1 : 0;
            }
            String day = "yyyy-MM-dd HH:mm:ss";
            String startUtc = java.time.format.DateTimeFormatter.ofPattern(day).withZone(java.time.ZoneOffset.UTC).format(java.time.Instant.ofEpochSecond(e.optLong("startTime")));
            String endUtc = java.time.format.DateTimeFormatter.ofPattern(day).withZone(java.time.ZoneOffset.UTC).format(java.time.Instant.ofEpochSecond(e.optLong("endTime")));
            JSONObject item = new JSONObject().put("id", e.getLong("id")).put("title", e.optString("title"))
                    .put("photo", bundle ? e.optString("image") : e.optString("picture")).put("type", "vc_event".equals(e.optString("type")) ? 2 : 1)
                    .put("bundle", bundle).put("timeData", EventsRoutes.timeData(e)).put("attendees", users.size())
                    .put("attendeesUnique", unique.size()).put("slavesNr", String.valueOf(bundle ? sessions.size() : 0))
                    .put("attendance", users.isEmpty() ? 0 : attended * 100 / users.size()).put("connectedWith", "");
            if (bundle) {
                item.put("bundleStart", startUtc).put("bundleStartUTC", startUtc).put("bundleEnd", endUtc).put("bundleEndUTC", endUtc);
            }
            list.put(item);
        }
        return Response.ok(new JSONObject().put("events", list).put("counter", start + list.length())
                .put("loadMore", start + PAGE < found.size()));
    }

    /** The members registered to an event or to a bundle's sessions; see the route list. */
    static Response eventMembers(Request request) throws JSONException {
        request.user();
        long eventId = request.longParam("eventId", 0);
        JSONObject event = request.store.byId("events", eventId);
        List<JSONObject> sessions = event != null ? List.of(event) : request.store.where("events", "bundleId", eventId);
        List<JSONObject> rows = new ArrayList<>();
        for (Long userId : eventUsers(request, sessions)) {
            JSONObject m = member(request.store, userId);
            if (m == null || !matches(m, request.param("search", "")) || rows.stream().anyMatch(r -> r.optLong("id") == userId)) {
                continue;
            }
            JSONObject a = attendanceOf(request, sessions, userId);
            boolean attended = a != null && a.optInt("attendance") != 0;
            JSONObject session = a == null ? null : request.store.byId("events", a.optLong("eventId"));
            rows.add(new JSONObject().put("id", m.getLong("id")).put("name", m.optString("name")).put("surname", m.optString("surname"))
                    .put("photo", m.optString("photo")).put("email", m.optString("email"))
                    .put("attendance", a == null ? "" : attended ? "Attended" : "Absent").put("attended", attended)
                    .put("hours", attended && session != null ? hms(session.optLong("endTime") - session.optLong("startTime")) : "")
                    .put("score", a == null ? "" : String.valueOf(a.optInt("score"))));
        }
        rows.sort(Comparator.comparing(r -> (r.optString("name") + " " + r.optString("surname")).toLowerCase(Locale.ROOT)));
        return Response.ok(new JSONObject().put("members", new JSONArray(page(rows, (int) request.longParam("all", 0))))
                .put("showMessage", false));
    }

    /** The academy's rows of this collection whose title holds the request's search, any case. */
    private static List<JSONObject> titled(Request request, String collection, long academyId) {
        String search = request.param("search", "").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : request.store.where(collection, "academyId", academyId)) {
            if (row.optString("title").toLowerCase(Locale.ROOT).contains(search)) {
                found.add(row);
            }
        }
        return found;
    }

    /**
     * POST academies/panel/organize/actions.php?action=getCurricula&amp;page=dashboard form academyId,
     * search, category_id (0 all, else the path's categoryId), start: the academy's curricula (seed/curricula.json) whose title holds the search, 10 a
     * page, {"curricula": [{id, name, photo, courseCount, general: {description, enrolled,
     * completion_rates (enrolled members whose courses all stand at 100%, percent)}}], "counter": next
     * start, "loadMore"}.
     */
    static Response curricula(Request request) throws JSONException {
        request.user();
        List<JSONObject> found = titled(request, "curricula", request.longParam("academyId", 0));
        long category = request.longParam("category_id", 0);
        found.removeIf(c -> category != 0 && c.optLong("categoryId") != category);
        int start = (int) request.longParam("start", 0);
        JSONArray list = new JSONArray();
        for (JSONObject c : page(found, start)) {
            List<JSONObject> enrolled = request.store.where("curriculumEnrollments", "curriculumId", c.getLong("id"));
            int courses = CurriculaRoutes.count(c, "course");
            int done = 0;
            for (JSONObject e : enrolled) {
                done += courses > 0 && CurriculaRoutes.progress(request, c, e.optLong("userId")) >= 100 ? 1 : 0;
            }
            list.put(new JSONObject().put("id", c.getLong("id")).put("name", c.optString("title")).put("photo", c.optString("image"))
                    .put("courseCount", courses).put("general", new JSONObject().put("description", c.optString("description"))
                            .put("enrolled", enrolled.size()).put("completion_rates", enrolled.isEmpty() ? 0 : done * 100 / enrolled.size())));
        }
        return Response.ok(new JSONObject().put("curricula", list).put("counter", start + list.length())
                .put("loadMore", start + PAGE < found.size()));
    }

    /**
     * POST academies/panel/organize/actions.php?action=getAcademyCourses&amp;page=dashboard form academyId,
     * search, category_id (0 all, else the card's "category", as get_categories lists them), sortBy (1 name ascending,
     * 2 descending, 3 newest first, 4 oldest first), start: the academy's courses (seed courses "courseCards") whose title holds the search, 10 a
     * page, {"courses": [{id, name, photo, general: {enrolled, completion_rates, compliant_rate,
     * average_progress, average_time, overdue}}], "counter": next start, "loadMore"}, the figures from
     * its members' standing ("teamCourseProgress") and time (PlayersRoutes.courseSeconds).
     */
    static Response academyCourses(Request request) throws JSONException {
        request.user();
        String search = request.param("search", "").trim().toLowerCase(Locale.ROOT);
        long category = request.longParam("category_id", 0);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : request.store.where("courseCards", "academyId", request.longParam("academyId", 0))) {
            JSONObject cat = c.optJSONObject("category");
            if (c.optString("title").toLowerCase(Locale.ROOT).contains(search) && (category == 0 || cat != null && cat.optLong("id") == category)) {
                found.add(c);
            }
        }
        String sortBy = request.param("sortBy", "1");
        Comparator<JSONObject> order = "3".equals(sortBy) || "4".equals(sortBy) ? Comparator.comparingLong(c -> c.optLong("id"))
                : Comparator.comparing(c -> c.optString("title").toLowerCase(Locale.ROOT));
        found.sort("2".equals(sortBy) || "3".equals(sortBy) ? order.reversed() : order);
        int start = (int) request.longParam("start", 0);
        JSONArray list = new JSONArray();
        for (JSONObject c : page(found, start)) {
            List<JSONObject> standing = request.store.where("teamCourseProgress", "courseId", c.getLong("id"));
            int done = 0;
            int progress = 0;
            long seconds = 0;
            for (JSONObject p : standing) {
                done += p.optInt("progress") >= 100 ? 1 : 0;
                progress += p.optInt("progress");
                seconds += PlayersRoutes.courseSeconds(request.store, p.optLong("userId"), c.getLong("id"));
            }
            int n = standing.size();
            list.put(new JSONObject().put("id", c.getLong("id")).put("name", c.optString("title")).put("photo", c.optString("image"))
                    .put("general", new JSONObject().put("enrolled", n).put("completion_rates", n == 0 ? 0 : done * 100 / n)
                            .put("compliant_rate", n == 0 ? 0 : done * 100 / n).put("average_progress", n == 0 ? 0 : progress / n)
                            .put("average_time", hms(n == 0 ? 0 : seconds / n)).put("overdue", 0)));
        }
        return Response.ok(new JSONObject().put("courses", list).put("counter", start + list.length())
                .put("loadMore", start + PAGE < found.size()));
    }

    /**
     * POST academies/panel/organize/actions.php?action=getCourse&amp;page=dashboard (courseId in the query) form
     * search, sorting (name, progress, time; else name), sorting_type (for name 1 ascending, for the
     * others 1 descending), all (offset): the course's enrolled members ("teamCourseProgress", named from
     * member), 10 a page, {"members": [{id, name, surname, photo, email, progress (null where the store's is), time,
     * completions_count, enrolment_date_timestamp, date_completed_timestamp, isRequired, complete_by_admin}],
     * "showMessage": false}. sDropDowns[...] are accepted: the store places no member in the organisation.
     */
    static Response courseMembers(Request request) throws JSONException {
        request.user();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : request.store.where("teamCourseProgress", "courseId", request.longParam("courseId", 0))) {
            JSONObject m = member(request.store, p.optLong("userId"));
            if (m == null || !matches(m, request.param("search", ""))) {
                continue;
            }
            rows.add(new JSONObject().put("id", m.getLong("id")).put("name", m.optString("name")).put("surname", m.optString("surname"))
                    .put("photo", m.optString("photo")).put("email", m.optString("email")).put("progress", p.isNull("progress") ? JSONObject.NULL : p.optInt("progress"))
                    .put("time", hms(PlayersRoutes.courseSeconds(request.store, m.getLong("id"), p.optLong("courseId"))))
                    .put("completions_count", p.optInt("completions_count"))
                    .put("enrolment_date_timestamp", p.optLong("date_enrollment_timestamp"))
                    .put("date_completed_timestamp", p.optLong("completed_timestamp")).put("isRequired", p.optBoolean("isRequired"))
                    .put("complete_by_admin", false));
        }
        String field = request.param("sorting", "name");
        boolean byName = !"progress".equals(field) && !"time".equals(field);
        Comparator<JSONObject> order = byName ? Comparator.comparing(r -> (r.optString("name") + " " + r.optString("surname")).toLowerCase(Locale.ROOT))
                : "progress".equals(field) ? Comparator.comparingInt(r -> r.optInt("progress")) : Comparator.comparingLong(r -> seconds(r.optString("time")));
        rows.sort((request.longParam("sorting_type", 1) == 1) == byName ? order : order.reversed());
        return Response.ok(new JSONObject().put("members", new JSONArray(page(rows, (int) request.longParam("all", 0))))
                .put("showMessage", false));
    }

    /**
     * GET mobile/dashboard.php?action=get_course_steps_dashboard&amp;acadId=A&amp;courseId=C&amp;userId=U: the
     * member's standing in each step of the course: {"courses": [{id, name, time, progress, attempts,
     * scorm, complete_by_admin, showSettings (the viewer manages the course), isSelf}] its lectures (seed courses "courseCards" elements,
     * the member's "lectureProgress"), "exams": [{id, name, attempts, noAttemptsStatus, score, points_get,
     * points_all, bestAttempt, status, statusText, showScore, canDelete, canEditScore}] its exams (seed
     * exams "exams" of the course, the member's attempts)}.
     */
    static Response courseSteps(Request request) throws JSONException {
        long userId = ExamsRoutes.memberOf(request, request.longParam("userId", 0));
        if (userId < 0) return Response.error(403, "Not a member of your academy");
        long courseId = request.longParam("courseId", 0);
        JSONObject course = request.store.byId("courseCards", courseId);
        boolean manager = course != null && manages(request, course.optLong("academyId"), course.optJSONArray("managers"));
        JSONArray lectures = new JSONArray();
        JSONArray elements = course == null ? null : course.optJSONArray("elements");
        for (int i = 0; elements != null && i < elements.length(); i++) {
            JSONObject e = elements.getJSONObject(i);
            if (!"lecture".equals(e.optString("type"))) continue;
            JSONObject mine = null;
            for (JSONObject p : request.store.where("lectureProgress", "userId", userId)) {
                if (p.optLong("lectureId") == e.optLong("id")) mine = p;
            }
            lectures.put(new JSONObject().put("id", e.optLong("id")).put("name", e.optString("title"))
                    .put("time", hms(mine == null ? 0 : mine.optLong("seconds"))).put("progress", mine == null ? 0 : mine.optInt("progress"))
                    .put("attempts", String.valueOf(mine == null ? 0 : mine.optInt("views"))).put("scorm", "scorm".equals(e.optString("displayTypeName")))
                    .put("complete_by_admin", mine != null && mine.optBoolean("byAdmin")).put("showSettings", manager).put("isSelf", userId == request.user().optLong("id")));
        }
        JSONArray exams = new JSONArray();
        for (JSONObject exam : request.store.where("exams", "courseId", courseId)) {
            List<JSONObject> attempts = ExamsRoutes.liveAttempts(request, userId, exam.optLong("id"));
            JSONObject best = null;
            for (JSONObject a : attempts) {
                if (a.optBoolean("finished") && (best == null || a.optDouble("score") > best.optDouble("score"))) best = a;
            }
            int full = ExamsRoutes.fullScore(request, exam.optLong("id"));
            int points = best == null ? 0 : (int) best.optDouble("score");
            exams.put(new JSONObject().put("id", exam.optLong("id")).put("name", exam.optString("name")).put("attempts", attempts.size())
                    .put("noAttemptsStatus", attempts.isEmpty() ? "Not started" : best == null ? "In progress" : "")
                    .put("score", ExamsRoutes.percent(points, full)).put("points_get", String.valueOf(points)).put("points_all", String.valueOf(full))
                    .put("bestAttempt", best == null ? "" : best.optString("date_end", best.optString("date_start")))
                    .put("status", best == null ? "0" : best.optBoolean("pass") ? "1" : "-1")
                    .put("statusText", best == null ? "" : best.optBoolean("pass") ? "Passed" : "Failed")
                    .put("showScore", true).put("canDelete", false).put("canEditScore", false));
        }
        return Response.ok(new JSONObject().put("courses", lectures).put("exams", exams));
    }

    /**
     * GET academies/panel/organize/actions.php?action=getCurriculumSectionsReporting&amp;page=dashboard
     * &amp;curriculumId=C&amp;userId=U: the member's progress in each section of the path (seed curricula
     * "sections", "steps" of type course, the member's standing in each, "teamCourseProgress", and time from
     * PlayersRoutes.courseSeconds): {"isMultiLanguage": false, "language": false, "groupProgress" (average of
     * the courses), "sections": [{id, name, progress, courses: [{id, name, progress, time, byAdmin,
     * asEquivalent}]}]}.
     */
    static Response curriculumSections(Request request) throws JSONException {
        long userId = ExamsRoutes.memberOf(request, request.longParam("userId", 0));
        if (userId < 0) return Response.error(403, "Not a member of your academy");
        JSONObject curriculum = request.store.byId("curricula", request.longParam("curriculumId", 0));
        if (curriculum == null) return Response.error(404, "No such curriculum");
        JSONArray sections = new JSONArray();
        int all = 0;
        int count = 0;
        JSONArray defined = curriculum.optJSONArray("sections");
        JSONArray steps = curriculum.optJSONArray("steps");
        for (int i = 0; defined != null && i < defined.length(); i++) {
            JSONObject section = defined.getJSONObject(i);
            JSONArray courses = new JSONArray();
            int sum = 0;
            for (int j = 0; steps != null && j < steps.length(); j++) {
                JSONObject step = steps.getJSONObject(j);
                if (step.optLong("sectionId") != section.optLong("id") || !"course".equals(step.optString("type"))) continue;
                int progress = CareerVignRoutes.progress(request, userId, step.optLong("id"));
                long seconds = PlayersRoutes.courseSeconds(request.store, userId, step.optLong("id"));
                courses.put(new JSONObject().put("id", step.optLong("id")).put("name", step.optString("title")).put("progress", progress)
                        .put("time", hms(seconds)).put("byAdmin", false).put("asEquivalent", false));
                sum += progress;
            }
            all += sum;
            count += courses.length();
            if (courses.length() > 0) {
                sections.put(new JSONObject().put("id", section.optLong("id")).put("name", section.optString("name"))
                        .put("progress", sum / courses.length()).put("courses", courses));
            }
        }
        return Response.ok(new JSONObject().put("isMultiLanguage", false).put("language", false)
                .put("groupProgress", count == 0 ? 0 : all / count).put("sections", sections));
    }

    /**
     * GET ...?action=getCurriculumEvents&amp;page=dashboard&amp;curriculumId=C&amp;userId=U: the path's event steps
     * (seed events "events"), {"events": [{id, title, status (the member's registration, "eventRegistrations"),
     * timeData: {startTime, endTime, sameDate, showHour}}]}.
     */
    static Response curriculumEvents(Request request) throws JSONException {
        long userId = ExamsRoutes.memberOf(request, request.longParam("userId", 0));
        if (userId < 0) return Response.error(403, "Not a member of your academy");
        JSONObject curriculum = request.store.byId("curricula", request.longParam("curriculumId", 0));
        JSONArray steps = curriculum == null ? null : curriculum.optJSONArray("steps");
        JSONArray events = new JSONArray();
        for (int i = 0; steps != null && i < steps.length(); i++) {
            JSONObject event = request.store.byId("events", steps.getJSONObject(i).optLong("id"));
            if (!"ilt_event".equals(steps.getJSONObject(i).optString("type")) || event == null) continue;
            String status = "Not registered";
            for (JSONObject r : request.store.where("eventRegistrations", "userId", userId)) {
                status = r.optLong("eventId") == event.getLong("id") && "registered".equals(r.optString("status")) ? "Registered" : status;
            }
            events.put(new JSONObject().put("id", event.getLong("id")).put("title", event.optString("title")).put("status", status)
                    .put("timeData", EventsRoutes.timeData(event)));
        }
        return Response.ok(new JSONObject().put("events", events));
    }

    /**
     * GET ...?action=getTpPolls&amp;page=dashboard&amp;curriculumId=C&amp;userId=U: the path's poll steps,
     * {"polls": [{id, title}]} (the seeded paths hold none).
     */
    static Response curriculumPolls(Request request) throws JSONException {
        if (ExamsRoutes.memberOf(request, request.longParam("userId", 0)) < 0) return Response.error(403, "Not a member of your academy");
        JSONObject curriculum = request.store.byId("curricula", request.longParam("curriculumId", 0));
        JSONArray steps = curriculum == null ? null : curriculum.optJSONArray("steps");
        JSONArray polls = new JSONArray();
        for (int i = 0; steps != null && i < steps.length(); i++) {
            if ("poll".equals(steps.getJSONObject(i).optString("type"))) {
                polls.put(new JSONObject().put("id", steps.getJSONObject(i).optLong("id")).put("title", steps.getJSONObject(i).optString("title")));
            }
        }
        return Response.ok(new JSONObject().put("polls", polls));
    }

    /**
     * POST academies/panel/organize/actions.php?action=getCurriculum&amp;page=dashboard form curriculumId,
     * search, sorting (name, progress, time; else name), sorting_type (for name 1 ascending, for the
     * others 1 descending), dueDate (1 all, 2 overdue, 3 completed after the due date, 4 on time),
     * all (offset): the path's enrolled members (seed/curricula.json "curriculumEnrollments", named from
     * member), 10 a page, {"members": [{id, name, surname, photo, email, progress (average of the
     * path's courses, "teamCourseProgress"), time (their time in those courses,
     * PlayersRoutes.courseSeconds), complete_by_admin}], "groups": [] (the store keeps no groups of a path),
     * "languages": [{id 0: all}] (nor members' languages), "showMessage"}. sDropDowns[...] are accepted:
     * the store places no member in the organisation, so every enrolled member counts.
     */
    static Response curriculumMembers(Request request) throws JSONException {
        request.user();
        JSONObject curriculum = request.store.byId("curricula", request.longParam("curriculumId", 0));
        List<JSONObject> rows = new ArrayList<>();
        String due = curriculum == null ? "0" : curriculum.optString("dueDate", "0");
        boolean duePassed = due.matches("\\d{4}-\\d{2}-\\d{2}") && java.time.LocalDate.parse(due).isBefore(java.time.LocalDate.now());
        String filter = request.param("dueDate", "1");
        for (JSONObject e : curriculum == null ? new ArrayList<JSONObject>() : request.store.where("curriculumEnrollments", "curriculumId", curriculum.getLong("id"))) {
            JSONObject m = member(request.store, e.optLong("userId"));
            if (m == null || !matches(m, request.param("search", ""))) {
                continue;
            }
            long seconds = CurriculaRoutes.seconds(request, curriculum, m.getLong("id"));
            int progress = (int) CurriculaRoutes.progress(request, curriculum, m.getLong("id"));
            boolean overdue = duePassed && progress < 100;
            boolean lateDone = duePassed && progress == 100;
            if ("2".equals(filter) && !overdue || "3".equals(filter) && !lateDone || "4".equals(filter) && (overdue || lateDone)) {
                continue;
            }
            rows.add(new JSONObject().put("id", m.getLong("id")).put("name", m.optString("name")).put("surname", m.optString("surname"))
                    .put("photo", m.optString("photo")).put("email", m.optString("email")).put("progress", progress)
                    .put("time", hms(seconds)).put("time_sec", seconds).put("complete_by_admin", false));
        }
        String field = request.param("sorting", "name");
        boolean byName = !"progress".equals(field) && !"time".equals(field);
        Comparator<JSONObject> order = byName ? Comparator.comparing(r -> (r.optString("name") + " " + r.optString("surname")).toLowerCase(Locale.ROOT))
                : Comparator.comparingLong(r -> r.optLong("progress".equals(field) ? "progress" : "time_sec"));
        boolean ascending = (request.longParam("sorting_type", 1) == 1) == byName;
        rows.sort(ascending ? order : order.reversed());
        JSONArray members = new JSONArray();
        for (JSONObject r : page(rows, (int) request.longParam("all", 0))) {
            r.remove("time_sec");
            members.put(r);
        }
        return Response.ok(new JSONObject().put("members", members).put("groups", new JSONArray())
                .put("languages", new JSONArray().put(new JSONObject().put("id", 0).put("name", "All Languages")))
                .put("showMessage", false));
    }

    /**
     * GET course/training/actions.php?action=totals&amp;academy_id=A&amp;search=S&amp;startLazy=N: the
     * academy's on-the-job trainings (seed/ojt.json "ojtTrainings") whose title holds the search, 10 a
     * page, {"data": {"trainings": [{id, name, thumb, course (its course's title, OjtRoutes.courseTitle), course_id,
     * jtType, general: {tasks_count, enrolled}}], "counter": next start, "loadMore"}}.
     */
    static Response trainingTotals(Request request) throws JSONException {
        request.user();
        List<JSONObject> found = titled(request, "ojtTrainings", request.longParam("academy_id", 0));
        int start = (int) request.longParam("startLazy", 0);
        JSONArray trainings = new JSONArray();
        for (JSONObject t : page(found, start)) {
            JSONArray learners = t.optJSONArray("learnerIds");
            trainings.put(new JSONObject().put("id", t.getLong("id")).put("name", t.optString("title"))
                    .put("thumb", t.optString("image")).put("course", OjtRoutes.courseTitle(request, t))
                    .put("course_id", t.optLong("courseId")).put("jtType", OjtRoutes.jtType(t))
                    .put("general", new JSONObject().put("tasks_count", request.store.where("ojtTasks", "jid", t.getLong("id")).size())
                            .put("enrolled", learners == null ? 0 : learners.length())));
        }
        return Response.ok(new JSONObject().put("data", new JSONObject().put("trainings", trainings)
                .put("counter", start + trainings.length()).put("loadMore", start + PAGE < found.size())));
    }

    /**
     * POST ajax/ojt/actions.php?action=getOnTheSyraLorUsers&amp;page=dashboard form jid, key, offset,
     * sort (ASC/DESC by name): the training's learners, 10 a page, {"data": {"users": {"data": [{id,
     * name, photo, progress (tasks signed by the trainer, percent), completion (all of them),
     * completedByTrainee / completedByTrainer: {all, open, done}, openTasks, pastHomeAssignmentsCount (earlier
     * completions)}], "more", "showMessage"},
     * "disableMatrixView": false}}.
     */
    static Response trainingUsers(Request request) throws JSONException {
        request.user();
        JSONObject training = request.store.byId("ojtTrainings", request.longParam("jid", 0));
        if (training == null) {
            return Response.ok(new JSONObject().put("error", "Training not found"));
        }
        int tasks = request.store.where("ojtTasks", "jid", training.getLong("id")).size();
        String key = request.param("key", "").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> rows = new ArrayList<>();
        JSONArray learners = training.optJSONArray("learnerIds");
        for (int i = 0; learners != null && i < learners.length(); i++) {
            JSONObject m = member(request.store, learners.optLong(i));
            String name = m == null ? "" : (m.optString("name") + " " + m.optString("surname")).trim();
            if (!key.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(key)) {
                continue;
            }
            int byStudent = 0;
            int byTrainer = 0;
            for (JSONObject c : request.store.where("ojtCompletions", "userId", learners.optLong(i))) {
                if (c.optLong("jid") == training.getLong("id")) {
                    byStudent += c.optBoolean("byStudent") ? 1 : 0;
                    byTrainer += c.optBoolean("byTrainer") ? 1 : 0;
                }
            }
            rows.add(new JSONObject().put("id", learners.optLong(i)).put("name", name)
                    .put("photo", m == null ? "{server}/images/avatar.png" : m.optString("photo"))
                    .put("progress", tasks == 0 ? 0 : byTrainer * 100 / tasks).put("completion", tasks > 0 && byTrainer == tasks)
                    .put("completedByTrainee", new JSONObject().put("all", tasks).put("open", tasks - byStudent).put("done", byStudent))
                    .put("completedByTrainer", new JSONObject().put("all", tasks).put("open", tasks - byTrainer).put("done", byTrainer))
                    .put("openTasks", byTrainer < tasks)
                    .put("pastHomeAssignmentsCount", OjtRoutes.pastCount(request, training.getLong("id"), learners.optLong(i))));
        }
        boolean desc = "DESC".equalsIgnoreCase(request.param("sort", "ASC"));
        rows.sort((a, b) -> (desc ? -1 : 1) * a.optString("name").compareToIgnoreCase(b.optString("name")));
        int offset = (int) request.longParam("offset", 0);
        JSONArray data = new JSONArray();
        for (JSONObject r : page(rows, offset)) {
            data.put(r);
        }
        JSONObject users = new JSONObject().put("data", data).put("more", offset + PAGE < rows.size()).put("showMessage", false);
        return Response.ok(new JSONObject().put("data", new JSONObject().put("users", users).put("disableMatrixView", false)));
    }

    /**
     * The member's items of the tab that the viewer may still mark completed: courses ("teamCourseProgress"
     * under 100%, only the required ones when asked) or paths ("curriculumEnrollments" not completed; the
     * store marks no path required). None unless the viewer manages the member (an admin of the academy,
     * see manages; not the viewer's own).
     */
    static List<JSONObject> markable(Request request, long academyId, long userId, String tab, boolean requiredOnly) {
        List<JSONObject> out = new ArrayList<>();
        long member = ExamsRoutes.memberOf(request, userId);
        if (member < 0 || member == request.user().optLong("id") || !manages(request, academyId, null)) return out;
        for (JSONObject p : "courses".equals(tab) ? request.store.where("teamCourseProgress", "userId", member) : new ArrayList<JSONObject>()) {
            if (p.optInt("progress") < 100 && (!requiredOnly || p.optBoolean("isRequired"))) out.add(p);
        }
        for (JSONObject e : "curriculum".equals(tab) && !requiredOnly ? request.store.where("curriculumEnrollments", "userId", member) : new ArrayList<JSONObject>()) {
            JSONObject c = request.store.byId("curricula", e.optLong("curriculumId"));
            if (c != null && !e.optBoolean("completeByAdmin") && CurriculaRoutes.progress(request, c, member) < 100) out.add(e);
        }
        return out;
    }

    static Response saveUserSettings(Request request) throws JSONException {
        long academyId = request.longParam("academyId", 0);
        long userId = request.longParam("userId", 0);
        String tab = request.param("tab", "");
        boolean all = "1".equals(request.param("marks[all]", "0"));
        for (JSONObject item : markable(request, academyId, userId, tab, !all)) {
            if ("courses".equals(tab)) {
                completeCourse(request, item, true);
            } else {
                request.store.update("curriculumEnrollments", item.opt("id"), new JSONObject().put("completeByAdmin", true)
                        .put("completedAt", System.currentTimeMillis() / 1000).put("completions", item.optInt("completions") + 1));
                TeamCardsRoutes.recordCompletion(request, item.optLong("userId"), "curriculumId", item.optLong("curriculumId"),
                        CurriculaRoutes.seconds(request, request.store.byId("curricula", item.optLong("curriculumId")), item.optLong("userId")));
            }
        }
        JSONObject settingsNew = new JSONObject();
        if (!markable(request, academyId, userId, tab, false).isEmpty()) {
            settingsNew.put("canMark", new JSONObject().put("tab", tab));
        }
        if (!markable(request, academyId, userId, tab, true).isEmpty()) {
            settingsNew.put("canMarkRequired", new JSONObject().put("tab", tab));
        }
        return Response.ok(new JSONObject().put("status", 0).put("message", "Marked as completed").put("settingsNew", settingsNew));
    }

    static Response userSettings(Request request) throws JSONException {
        JSONObject body = request.jsonObject();
        return Response.ok(new JSONObject()
                .put("canMark", !markable(request, body.optLong("academyId"), body.optLong("userId"), body.optString("tab"), false).isEmpty())
                .put("canMarkRequired", !markable(request, body.optLong("academyId"), body.optLong("userId"), body.optString("tab"), true).isEmpty()));
    }

    static boolean matches(JSONObject member, String search) {
        if (search == null || search.trim().isEmpty()) {
            return true;
        }
        String needle = search.trim().toLowerCase(Locale.ROOT);
        return (member.optString("name") + " " + member.optString("surname")).toLowerCase(Locale.ROOT).contains(needle);
    }

    /**
     * A member by id, as "teamMembers" holds one {id, academyId, name, surname, photo, email, role}: a
     * user (the "users" store, in their current academy), else one of the academies' "teamMembers";
     * null when neither.
     */
    static JSONObject member(Store store, long userId) {
        JSONObject user = store.byId("users", userId);
        return user == null ? store.byId("teamMembers", userId) : new JSONObject(java.util.Map.of("id", userId,
                "academyId", user.optLong("currentAcademyId"), "name", user.optString("firstName"), "surname", user.optString("lastName"),
                "photo", WallRoutes.photo(store, userId), "email", user.optString("email"), "role", user.optString("role")));
    }

    /** The academy's members, as member() gives them: the users whose "academyIds" hold it, then its "teamMembers" who are no user. */
    static List<JSONObject> academyMembers(Store store, long academyId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject user : store.list("users")) {
            JSONArray ids = user.optJSONArray("academyIds");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                if (ids.optLong(i) == academyId) out.add(member(store, user.optLong("id")));
            }
        }
        for (JSONObject m : store.where("teamMembers", "academyId", academyId)) {
            if (store.byId("users", m.opt("id")) == null) out.add(m);
        }
        return out;
    }

    static List<JSONObject> page(List<JSONObject> all, int start) {
        return all.subList(Math.min(start, all.size()), Math.min(start + PAGE, all.size()));
    }

    static Response members(Request request) throws JSONException {
        request.user();
        long academyId = request.longParam("academyId", 0);
        String search = request.param("search", "");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject m : academyMembers(request.store, academyId)) {
            if (matches(m, search)) {
                found.add(m);
            }
        }
        Comparator<JSONObject> byName = Comparator.comparing(m -> (m.optString("name") + " " + m.optString("surname")).toLowerCase(Locale.ROOT));
        found.sort(request.longParam("order", 1) == 1 ? byName : byName.reversed());
        JSONArray rows = new JSONArray();
        for (JSONObject m : page(found, (int) request.longParam("all", 0))) {
            long[] courses = courseTotals(request, m.getLong("id"));
            rows.put(new JSONObject(m.toString()).put("total_courses", String.valueOf(courses[0]))
                    .put("total_completions", String.valueOf(courses[1])).put("total_hours", hms(courses[2]))
                    .put("completion_rate", courses[3]).put("compliant_rate", courses[3])
                    .put("total_exams", String.valueOf(examTotals(request, academyId, m.getLong("id"))[0])));
        }
        JSONObject out = new JSONObject();
        out.put("members", rows);
        out.put("showMessage", false);
        return Response.ok(out);
    }

    /** The exam's finished attempts that are not deleted, per user, oldest first. */
    static List<List<JSONObject>> attemptsByUser(Request request, long examId) {
        List<JSONObject> attempts = new ArrayList<>();
        for (JSONObject a : request.store.where("examAttemptsTaken", "examId", examId)) {
            if (a.optBoolean("finished") && !a.optBoolean("deleted")) attempts.add(a);
        }
        attempts.sort(Comparator.comparing(a -> a.optString("date_end")));
        List<List<JSONObject>> byUser = new ArrayList<>();
        for (JSONObject a : attempts) {
            List<JSONObject> mine = null;
            for (List<JSONObject> l : byUser) {
                if (l.get(0).optLong("userId") == a.optLong("userId")) {
                    mine = l;
                }
            }
            if (mine == null) {
                mine = new ArrayList<>();
                byUser.add(mine);
            }
            mine.add(a);
        }
        return byUser;
    }

    static int best(List<JSONObject> attempts) {
        int best = 0;
        for (int i = 1; i < attempts.size(); i++) {
            if (attempts.get(i).optDouble("score") > attempts.get(best).optDouble("score")) {
                best = i;
            }
        }
        return best;
    }

    static Response exams(Request request) throws JSONException {
        request.user();
        long academyId = request.longParam("academyId", 0);
        String search = request.param("search", "");
        int start = (int) request.longParam("start", 0);
        List<JSONObject> found = new ArrayList<>();
        long category = request.longParam("category_id", 0);
        for (JSONObject exam : request.store.where("exams", "academyId", academyId)) {
            JSONObject course = request.store.byId("courseCards", exam.optLong("courseId"));
            JSONObject cat = course == null ? null : course.optJSONObject("category");
            if ((search.trim().isEmpty() || exam.optString("name").toLowerCase(Locale.ROOT).contains(search.trim().toLowerCase(Locale.ROOT)))
                    && (category == 0 || cat != null && cat.optLong("id") == category)) {
                found.add(exam);
            }
        }
        JSONArray rows = new JSONArray();
        for (JSONObject exam : page(found, start)) {
            List<List<JSONObject>> byUser = attemptsByUser(request, exam.optLong("id"));
            int full = ExamsRoutes.fullScore(request, exam.optLong("id"));
            int passed = 0;
            int total = 0;
            for (List<JSONObject> mine : byUser) {
                JSONObject best = mine.get(best(mine));
                total += ExamsRoutes.percent((int) best.optDouble("score"), full);
                if (best.optBoolean("pass")) {
                    passed++;
                }
            }
            JSONObject general = new JSONObject();
            general.put("enrolled", academyMembers(request.store, academyId).size());
            general.put("taken", byUser.size());
            general.put("success_rates", byUser.isEmpty() ? 0 : passed * 100 / byUser.size());
            general.put("average_score", byUser.isEmpty() ? 0 : total / byUser.size());
            JSONObject row = new JSONObject();
            row.put("id", exam.optLong("id"));
            row.put("name", exam.optString("name"));
            row.put("photo", exam.optString("image"));
            row.put("course_title", exam.optString("course_title"));
            row.put("general", general);
            rows.put(row);
        }
        JSONObject out = new JSONObject();
        out.put("exams", rows);
        out.put("counter", start + rows.length());
        out.put("loadMore", start + rows.length() < found.size());
        return Response.ok(out);
    }

    static Response examMembers(Request request) throws JSONException {
        request.user();
        JSONObject exam = request.store.byId("exams", request.longParam("examId", 0));
        if (exam == null) {
            return Response.ok(new JSONObject().put("members", new JSONArray()).put("showMessage", false));
        }
        String search = request.param("search", "");
        int full = ExamsRoutes.fullScore(request, exam.optLong("id"));
        List<JSONObject> rows = new ArrayList<>();
        for (List<JSONObject> mine : attemptsByUser(request, exam.optLong("id"))) {
            JSONObject member = member(request.store, mine.get(0).optLong("userId"));
            if (member == null || !matches(member, search)) {
                continue;
            }
            int best = best(mine);
            int points = (int) mine.get(best).optDouble("score");
            boolean pass = mine.get(best).optBoolean("pass");
            long last = ExamsRoutes.epochSeconds(mine.get(mine.size() - 1).optString("date_end"));
            long seconds = 0;
            for (JSONObject a : mine) seconds += a.optLong("time_spent");
            JSONObject row = new JSONObject(member.toString());
            row.put("attempts", mine.size());
            row.put("score", ExamsRoutes.percent(points, full));
            row.put("bestAttempt", String.valueOf(best + 1));
            row.put("status", pass ? "1" : "-1");
            row.put("statusText", pass ? "Passed" : "Failed");
            row.put("realLastAttempt", String.valueOf(last));
            row.put("realLastAttemptTimestamp", last);
            row.put("points_get", String.valueOf(points));
            row.put("points_all", String.valueOf(full));
            row.put("total_exam_hours", hms(seconds));
            rows.add(row);
        }
        JSONObject out = new JSONObject();
        out.put("members", new JSONArray(page(rows, (int) request.longParam("all", 0))));
        out.put("showMessage", false);
        return Response.ok(out);
    }

    /** A member's courses ("teamCourseProgress"): {courses, completed (at 100%), seconds spent (PlayersRoutes.courseSeconds), completion rate}. */
    static long[] courseTotals(Request request, long userId) {
        long[] totals = new long[4];
        for (JSONObject p : request.store.where("teamCourseProgress", "userId", userId)) {
            totals[0]++;
            totals[1] += p.optInt("progress") == 100 ? 1 : 0;
            totals[2] += PlayersRoutes.courseSeconds(request.store, userId, p.optLong("courseId"));
        }
        totals[3] = totals[0] == 0 ? 0 : totals[1] * 100 / totals[0];
        return totals;
    }

    /** A member's exams of the academy with finished attempts: {taken, passed (by the best attempt), seconds of their attempts}. */
    static long[] examTotals(Request request, long academyId, long userId) {
        long[] totals = new long[3];
        for (JSONObject exam : request.store.where("exams", "academyId", academyId)) {
            for (List<JSONObject> mine : attemptsByUser(request, exam.optLong("id"))) {
                if (mine.get(0).optLong("userId") == userId) {
                    totals[0]++;
                    totals[1] += mine.get(best(mine)).optBoolean("pass") ? 1 : 0;
                    for (JSONObject a : mine) totals[2] += a.optLong("time_spent");
                }
            }
        }
        return totals;
    }

    static Response memberDashboard(Request request) throws JSONException {
        long userId = ExamsRoutes.memberOf(request, request.longParam("userId", 0));
        if (userId < 0) {
            return Response.error(403, "Not a member of your academy");
        }
        long[] courses = courseTotals(request, userId);
        JSONObject courseStats = new JSONObject();
        courseStats.put("totalTime", new JSONObject().put("asString", hms(courses[2])));
        courseStats.put("totalCourses", courses[0]);
        courseStats.put("default", 0);
        courseStats.put("completionRate", courses[3]);
        courseStats.put("compliantRate", courses[3]);
        long[] exams = examTotals(request, request.longParam("acadId", 0), userId);
        JSONObject examsStats = new JSONObject();
        examsStats.put("totalTime", new JSONObject().put("asString", hms(exams[2])));
        examsStats.put("totalExams", exams[0]);
        examsStats.put("completionRate", exams[0] == 0 ? 0 : exams[1] * 100 / exams[0]);
        JSONObject canMark = new JSONObject().put("canMark", true).put("canMarkRequired", false).put("canShow", true);
        JSONObject settings = new JSONObject();
        settings.put("course", canMark);
        settings.put("curriculum", canMark);
        settings.put("vignettes", new JSONObject().put("isEnabled", true));
        JSONObject out = new JSONObject();
        TeamCardsRoutes.memberStats(request, userId, out);
        out.put("courseStats", courseStats);
        out.put("examsStats", examsStats);
        out.put("settings", settings);
        return Response.ok(out);
    }

    static Response generalDashboard(Request request) throws JSONException {
        request.user();
        long academyId = request.longParam("acadId", 0);
        List<JSONObject> members = academyMembers(request.store, academyId);
        long courses = 0;
        long rate = 0;
        long seconds = 0;
        for (JSONObject m : members) {
            long[] totals = courseTotals(request, m.getLong("id"));
            courses += totals[0];
            rate += totals[3];
            seconds += totals[2];
        }
        JSONObject general = new JSONObject();
        general.put("employeers", members.size());
        general.put("hours", hms(seconds));
        general.put("courses", members.isEmpty() ? 0 : courses / members.size());
        general.put("completionRate", members.isEmpty() ? 0 : rate / members.size());
        general.put("hideStats", false);
        general.put("lastUpdate", System.currentTimeMillis() / 1000);
        general.put("key", "");
        JSONObject out = new JSONObject();
        out.put("generalMembers", general);
        int purchased = 0;
        List<JSONObject> cards = request.store.where("courseCards", "academyId", academyId);
        for (JSONObject c : cards) {
            JSONObject owner = c.optJSONObject("academy");
            purchased += owner != null && owner.optLong("id") != academyId ? 1 : 0;
        }
        out.put("generalCourses", new JSONObject().put("totalCourses", cards.size()).put("purchasedCourses", purchased)
                .put("privateCourses", cards.size() - purchased));
        int tasks = 0;
        List<JSONObject> trainings = request.store.where("ojtTrainings", "academyId", academyId);
        for (JSONObject t : trainings) tasks += request.store.where("ojtTasks", "jid", t.getLong("id")).size();
        out.put("generalOTJ", new JSONObject().put("trainingsCount", trainings.size()).put("tasksCount", tasks));
        int hidden = 0;
        List<Long> pathCourses = new ArrayList<>();
        List<JSONObject> curricula = request.store.where("curricula", "academyId", academyId);
        for (JSONObject c : curricula) {
            hidden += c.optBoolean("public") ? 0 : 1;
            JSONArray steps = c.optJSONArray("steps");
            for (int i = 0; steps != null && i < steps.length(); i++) {
                long id = steps.getJSONObject(i).optLong("id");
                if ("course".equals(steps.getJSONObject(i).optString("type")) && !pathCourses.contains(id)) pathCourses.add(id);
            }
        }
        out.put("generalCurriculum", new JSONObject().put("totalCurricula", curricula.size()).put("privateCurricula", hidden)
                .put("totalCourses", pathCourses.size()));
        List<JSONObject> events = request.store.where("events", "academyId", academyId);
        int single = 0;
        for (JSONObject e : events) single += e.has("bundleId") ? 0 : 1;
        List<Long> unique = new ArrayList<>();
        int[] registered = new int[2];
        int[] attended = new int[2];
        for (JSONObject e : events) {
            int vc = "vc_event".equals(e.optString("type")) ? 1 : 0;
            for (Long u : eventUsers(request, List.of(e))) {
                if (!unique.contains(u)) unique.add(u);
                JSONObject a = attendanceOf(request, List.of(e), u);
                registered[vc]++;
                attended[vc] += a != null && a.optInt("attendance") != 0 ? 1 : 0;
            }
        }
        out.put("generalEvents", new JSONObject().put("totalEvents", single + request.store.where("eventBundles", "academyId", academyId).size())
                .put("totalAttendeesUnique", unique.size())
                .put("averageIltAttendance", registered[0] == 0 ? 0 : attended[0] * 100 / registered[0])
                .put("averageVcAttendance", registered[1] == 0 ? 0 : attended[1] * 100 / registered[1]));
        out.put("generalExams", new JSONObject().put("totalExams", request.store.where("exams", "academyId", academyId).size()));
        TeamCardsRoutes.general(request, academyId, out);
        return Response.ok(out);
    }
    static Response matrixUsers(Request request) throws JSONException {
        request.user();
        JSONObject training = request.store.byId("ojtTrainings", request.longParam("jid", 0));
        if (training == null) {
            return Response.ok(new JSONObject().put("error", "Training not found"));
        }
        JSONArray columns = new JSONArray();
        List<JSONObject> tasks = request.store.where("ojtTasks", "jid", training.getLong("id"));
        for (JSONObject t : tasks) {
            columns.put(new JSONObject().put("id", t.getLong("id")).put("label", t.optString("name")));
        }
        String key = request.param("key", "").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> rows = new ArrayList<>();
        JSONArray learners = training.optJSONArray("learnerIds");
        for (int i = 0; learners != null && i < learners.length(); i++) {
            JSONObject m = member(request.store, learners.optLong(i));
            String name = m == null ? "" : (m.optString("name") + " " + m.optString("surname")).trim();
            if (!key.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(key)) {
                continue;
            }
            JSONObject cells = new JSONObject();
            for (JSONObject t : tasks) {
                String state = "Not started";
                String color = "#9e9e9e";
                for (JSONObject c : request.store.where("ojtCompletions", "userId", learners.optLong(i))) {
                    if (c.optLong("taskId") == t.getLong("id") && c.optLong("jid") == training.getLong("id")) {
                        state = c.optBoolean("byTrainer") ? "Completed" : c.optBoolean("byStudent") ? "In progress" : state;
                        color = c.optBoolean("byTrainer") ? "#2e7d32" : c.optBoolean("byStudent") ? "#f9a825" : color;
                    }
                }
                cells.put(String.valueOf(t.getLong("id")), new JSONObject().put("name", state).put("color", color));
            }
            rows.add(new JSONObject().put("name", name).put("columns", cells));
        }
        boolean desc = "DESC".equalsIgnoreCase(request.param("sort", "ASC"));
        rows.sort((a, b) -> (desc ? -1 : 1) * a.optString("name").compareToIgnoreCase(b.optString("name")));
        int offset = (int) request.longParam("offset", 0);
        JSONArray page = new JSONArray();
        for (int i = offset; i < rows.size() && i < offset + PAGE; i++) {
            page.put(rows.get(i));
        }
        JSONObject users = new JSONObject().put("data", page).put("more", offset + PAGE < rows.size()).put("showMessage", false);
        return Response.ok(new JSONObject().put("status", new JSONObject().put("columns", columns).put("users", users)));
    }
    /**
     * POST getPerson&amp;page=dashboard JSON body {userId, tab, myDashboard, ...}: the member's name and
     * photo, whether the viewer manages them (extras.isAdmin: another member than oneself), and the
     * tab's totals: courses (courseTotals) and the academy's exams (examTotals), as the member's
     * dashboard cards count them, each rate a percentage of those completed or passed; with the figures of
     * the tab's own list screen, as its card on the member's dashboard counts them (TeamCardsRoutes.memberStats):
     * curriculum total_tps, total_hours_tps, completion_rate_tps (and compliant_rate); vignettes total_vignettes,
     * total_hours_vignettes, success_rate_vignette; training total_ojt, total_ojt_tasks, completion_rate_ojt;
     * events total_events, total_hours_events, completion_rate_events.
     */
    static Response person(Request request) throws JSONException {
        long userId = ExamsRoutes.memberOf(request, request.longParam("userId", 0));
        if (userId < 0) return Response.error(403, "Not a member of your academy");
        JSONObject member = member(request.store, userId);
        JSONObject user = member != null ? member : request.user();
        long[] courses = courseTotals(request, userId);
        long[] exams = examTotals(request, request.longParam("academyId", 0), userId);
        JSONObject stats = new JSONObject()
                .put("total_courses", courses[0]).put("total_hours", hms(courses[2]))
                .put("completion_rate", courses[3]).put("compliant_rate", courses[3])
                .put("total_exams", exams[0]).put("total_hours_exams", hms(exams[2]))
                .put("success_rate", exams[0] == 0 ? 0 : exams[1] * 100 / exams[0]);
        String tab = request.param("tab", "");
        JSONObject cards = new JSONObject();
        TeamCardsRoutes.memberStats(request, userId, cards);
        JSONObject card = cards.optJSONObject(java.util.Map.of("curriculum", "curriculumStats", "vignettes", "vignettesStats",
                "training", "ojtStats", "events", "eventStats").getOrDefault(tab, ""));
        card = card == null ? new JSONObject() : card;
        String time = card.has("totalTime") ? card.getJSONObject("totalTime").optString("asString") : hms(0);
        if ("curriculum".equals(tab)) stats.put("total_tps", card.optInt("totalcurriculums")).put("total_hours_tps", time)
                .put("completion_rate_tps", card.optInt("completionRate")).put("compliant_rate", card.optInt("completionRate"));
        if ("vignettes".equals(tab)) stats.put("total_vignettes", card.optInt("totalVignettes")).put("total_hours_vignettes", time)
                .put("success_rate_vignette", card.optInt("successRate"));
        if ("training".equals(tab)) stats.put("total_ojt", card.optInt("totalTrainings")).put("total_ojt_tasks", card.optInt("totalTasks"))
                .put("completion_rate_ojt", card.optInt("completionRate"));
        if ("events".equals(tab)) stats.put("total_events", card.optInt("totalEvents")).put("total_hours_events", time)
                .put("completion_rate_events", card.optInt("completionRate"));
        JSONObject data = new JSONObject().put("photo", user.optString("photo", user.optString("image")))
                .put("name", user.optString("name", user.optString("firstName")))
                .put("surname", user.optString("surname", user.optString("lastName")))
                .put("extras", new JSONObject().put("isAdmin", userId != request.user().optLong("id")).put("enableRetired", false))
                .put("defaults", new JSONObject().put("status", 0)).put("stats", stats);
        return Response.ok(new JSONObject().put("data", data));
    }

    static long seconds(String hms) {
        String[] parts = hms.split(":");
        return parts.length < 3 ? 0 : Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
    }

    static String hms(long seconds) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * POST getUserCourses JSON body {userId, offset, ...} without a courseId: the member's courses
     * ("teamCourseProgress" with their "courseCards"), {"data": {"courses": {"list": [...], "more"},
     * "filters": {"enableRetired": false}}}.
     */
    static Response userCourses(Request request, long userId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject p : request.store.where("teamCourseProgress", "userId", userId)) {
            JSONObject course = request.store.byId("courseCards", p.optLong("courseId"));
            if (course == null) continue;
            list.put(new JSONObject().put("id", String.valueOf(p.optLong("courseId"))).put("name", course.optString("title"))
                    .put("photo", course.optString("image")).put("progress", p.optInt("progress"))
                    .put("time_progress", hms(PlayersRoutes.courseSeconds(request.store, userId, p.optLong("courseId"))))
                    .put("completions_count", p.optInt("completions_count"))
                    .put("date_enrollment_timestamp", p.optLong("date_enrollment_timestamp"))
                    .put("completed_timestamp", p.optLong("completed_timestamp")).put("isRequired", p.optBoolean("isRequired")));
        }
        int offset = (int) request.longParam("offset", 0);
        JSONArray pageOf = new JSONArray();
        for (int i = offset; i < list.length() && i < offset + PAGE; i++) pageOf.put(list.get(i));
        return Response.ok(new JSONObject().put("data", new JSONObject()
                .put("courses", new JSONObject().put("list", pageOf).put("more", offset + PAGE < list.length()))
                .put("filters", new JSONObject().put("enableRetired", false))));
    }

    static Response userCourse(Request request) throws JSONException {
        request.user();
        long courseId = request.longParam("courseId", 0);
        long userId = request.longParam("userId", 0);
        if (courseId == 0) {
            long member = ExamsRoutes.memberOf(request, userId);
            return member < 0 ? Response.error(403, "Not a member of your academy") : userCourses(request, member);
        }
        JSONObject course = request.store.byId("courseCards", courseId);
        JSONObject member = member(request.store, userId);
        JSONObject progress = null;
        for (JSONObject p : request.store.where("teamCourseProgress", "userId", userId)) {
            if (p.optLong("courseId") == courseId) {
                progress = p;
            }
        }
        if (course == null || member == null || progress == null) {
            return Response.ok(new JSONObject().put("error", "Not enrolled"));
        }
        JSONObject data = new JSONObject().put("user_name", member.optString("name")).put("surname", member.optString("surname"))
                .put("user_photo", member.optString("photo")).put("name", course.optString("title")).put("photo", course.optString("image"))
                .put("progress", progress.optInt("progress")).put("time_progress", hms(PlayersRoutes.courseSeconds(request.store, userId, courseId)))
                .put("completions_count", progress.optInt("completions_count"))
                .put("date_enrollment_timestamp", progress.optLong("date_enrollment_timestamp"))
                .put("completed_timestamp", progress.optLong("completed_timestamp")).put("isRequired", progress.optBoolean("isRequired"))
                .put("canSeeSettings", manages(request, course.optLong("academyId"), course.optJSONArray("managers")));
        return Response.ok(new JSONObject().put("data", data));
    }
    static Response userCurriculum(Request request) throws JSONException {
        request.user();
        long curriculumId = request.longParam("c", 0);
        long userId = request.longParam("curriculumUserId", 0);
        JSONObject curriculum = request.store.byId("curricula", curriculumId);
        JSONObject member = member(request.store, userId);
        JSONObject enrollment = null;
        for (JSONObject e : request.store.where("curriculumEnrollments", "userId", userId)) {
            if (e.optLong("curriculumId") == curriculumId) {
                enrollment = e;
            }
        }
        if (curriculum == null || member == null || enrollment == null || curriculum.optLong("academyId") != request.longParam("a", 0)) {
            return Response.error(404, "Not enrolled");
        }
        JSONArray steps = curriculum.optJSONArray("steps");
        int courses = 0;
        int events = 0;
        for (int i = 0; steps != null && i < steps.length(); i++) {
            courses += "course".equals(steps.getJSONObject(i).optString("type")) ? 1 : 0;
            events += "ilt_event".equals(steps.getJSONObject(i).optString("type")) ? 1 : 0;
        }
        JSONObject instructor = new JSONObject();
        JSONArray instructors = CurriculaRoutes.instructors(request, curriculum);
        for (int i = 0; i < instructors.length(); i++) {
            if (instructor.length() == 0 || instructors.getJSONObject(i).optBoolean("is_primary")) {
                instructor = new JSONObject().put("firstName", instructors.getJSONObject(i).optString("firstname"))
                        .put("lastName", instructors.getJSONObject(i).optString("lastname"));
            }
        }
        JSONObject embedded = new JSONObject()
                .put("curriculumUser", new JSONArray().put(new JSONObject().put("dueDate", curriculum.optString("dueDate"))
                        .put("timeEnrolled", "").put("lastRetake", "").put("completeByAdmin", "")))
                .put("user", new JSONObject().put("firstName", member.optString("name")).put("lastName", member.optString("surname"))
                        .put("photoUrl", member.optString("photo")))
                .put("stats", new JSONObject().put("totalTime", "").put("progress", (int) CurriculaRoutes.progress(request, curriculum, userId))
                        .put("completionsCount", enrollment.optInt("completions")).put("completionDate", ""))
                .put("permissions", new JSONObject().put("canSeeSettings", manages(request, curriculum.optLong("academyId"), instructorIds(curriculum))).put("canRead", true))
                .put("instructor", instructor);
        return Response.ok(new JSONObject().put("title", curriculum.optString("title")).put("image", curriculum.optString("image"))
                .put("numOfCourses", courses).put("estimatedDuration", 0).put("events", events)
                .put("_embedded", embedded));
    }

    /**
     * Whether the signed-in viewer manages a member's course or path of that academy: an admin of the
     * academy (its membership's roles, seed start.json "memberships"), or one of the item's own
     * managers (a course's "managers", a path's instructors). This gives the tools their Actions tab.
     */
    static boolean manages(Request request, long academyId, JSONArray managers) {
        JSONObject me = request.user();
        for (int i = 0; managers != null && i < managers.length(); i++) {
            if (managers.optLong(i) == me.optLong("id")) return true;
        }
        for (JSONObject m : request.store.where("memberships", "userId", me.optLong("id"))) {
            JSONObject academy = m.optJSONObject("academy");
            JSONObject roles = academy == null ? null : academy.optJSONObject("roles");
            if (m.optLong("academyId") == academyId && roles != null && roles.optBoolean("admin")) return true;
        }
        return false;
    }

    static JSONArray instructorIds(JSONObject curriculum) throws JSONException {
        JSONArray ids = new JSONArray();
        JSONArray instructors = curriculum.optJSONArray("instructors");
        for (int i = 0; instructors != null && i < instructors.length(); i++) {
            ids.put(instructors.getJSONObject(i).optLong("id"));
        }
        return ids;
    }

    /** The member's standing in a course ("teamCourseProgress") when the viewer may act on it, else null. */
    static JSONObject managedProgress(Request request, long courseId, long userId) {
        JSONObject course = request.store.byId("courseCards", courseId);
        if (course == null || ExamsRoutes.memberOf(request, userId) < 0
                || !manages(request, course.optLong("academyId"), course.optJSONArray("managers"))) return null;
        for (JSONObject p : request.store.where("teamCourseProgress", "userId", userId)) {
            if (p.optLong("courseId") == courseId) return p;
        }
        return null;
    }

    /**
     * POST academies/panel/organize/actions.php?action=getUserCourseSettings&amp;page=manage JSON body
     * {academyId, courseId, userId, isArchived, ...}: what the viewer may do with the member's standing in
     * the course (the Actions tab), {course_code, progress, isCompleted (progress 100), completed
     * (completion time, seconds, or ""), date_completed_timestamp, completed_time (as last saved, else
     * total_time), total_time (their lectures' time, PlayersRoutes.courseSeconds),
     * complete_by_admin, comment: {text, canEdit}, external_id, isSelf, isArchived, can_complete_course,
     * can_retake (once completed), can_force_unassign, can_exclude_from_rules, can_unlock, canChangeDue,
     * isDue, oblige_to_retake_dueDate(_timestamp)}. The store keeps no assignment rules, locks or due
     * dates, so unassign, unlock and due-date changes are not offered. 403 when the viewer does not
     * manage the course or the member is not enrolled.
     */
    static Response userCourseSettings(Request request) throws JSONException {
        long userId = request.longParam("userId", 0);
        JSONObject p = managedProgress(request, request.longParam("courseId", 0), userId);
        if (p == null) return Response.error(403, "You cannot manage this member's course");
        boolean completed = p.optInt("progress") >= 100;
        long done = p.optLong("completed_timestamp");
        String spent = CurriculaRoutes.hms(PlayersRoutes.courseSeconds(request.store, userId, p.optLong("courseId")));
        return Response.ok(new JSONObject().put("course_code", "").put("progress", String.valueOf(p.optInt("progress")))
                .put("isCompleted", completed).put("completed", done == 0 ? "" : String.valueOf(done))
                .put("completed_date", "").put("date_completed_timestamp", done)
                .put("completed_time", p.optString("completed_time", spent)).put("total_time", spent)
                .put("complete_by_admin", p.optBoolean("complete_by_admin"))
                .put("comment", new JSONObject().put("text", p.optString("comment")).put("canEdit", true))
                .put("external_id", p.optString("external_id")).put("isSelf", userId == request.user().optLong("id"))
                .put("isArchived", "0").put("can_complete_course", true).put("can_retake", completed)
                .put("can_force_unassign", false).put("can_exclude_from_rules", false).put("can_unlock", false)
                .put("canChangeDue", false).put("isDue", false).put("oblige_to_retake_dueDate", "")
                .put("oblige_to_retake_dueDate_timestamp", 0).put("showVignette", false).put("vignette_score", "")
                .put("completed_by", done == 0 ? "" : "admin"));
    }

    /**
     * POST academies/panel/organize/actions.php?action=saveUserCourseSettings&amp;page=manage JSON body
     * {academyId, courseId, userId, type, settings}: type 1 (settings.complete_by_admin) marks the member's
     * course completed by the viewer (progress 100, completed now, one completion more); type 2
     * (settings.force_retake) obliges a retake (progress 0, no completion date). {"status": 1}, written to
     * "teamCourseProgress".
     */
    static Response saveUserCourseSettings(Request request) throws JSONException {
        JSONObject p = managedProgress(request, request.longParam("courseId", 0), request.longParam("userId", 0));
        if (p == null) return Response.error(403, "You cannot manage this member's course");
        long type = request.longParam("type", 0);
        if (type != 1 && type != 2) return Response.error(400, "Unknown action");
        completeCourse(request, p, type == 1);
        return Response.ok(new JSONObject().put("status", 1));
    }

    /**
     * Writes the member's standing in a course ("teamCourseProgress"): completed by the viewer (progress 100,
     * completed now, one completion more, recorded in "teamCompletions"), or else obliged to retake (progress 0, no completion date).
     */
    static void completeCourse(Request request, JSONObject p, boolean complete) throws JSONException {
        if (complete) {
            p.put("progress", 100).put("complete_by_admin", true).put("completed_timestamp", System.currentTimeMillis() / 1000)
                    .put("completions_count", p.optInt("completions_count") + 1);
            TeamCardsRoutes.recordCompletion(request, p.optLong("userId"), "courseId", p.optLong("courseId"),
                    PlayersRoutes.courseSeconds(request.store, p.optLong("userId"), p.optLong("courseId")));
        } else {
            p.put("progress", 0).put("complete_by_admin", false).put("completed_timestamp", 0);
        }
        request.store.update("teamCourseProgress", p.opt("id"), p);
    }

    /**
     * POST academies/panel/organize/actions.php?action=calculateActionOnSetCompletionDateCourse&amp;page=manage
     * JSON body {academyId, courseId, userId, settings}: what saving the member's completion info does,
     * asked before it is saved, {"status": 1 (confirm), "message"}; 403 as for saveUserCourseSettings.
     */
    static Response completionDateAction(Request request) throws JSONException {
        long userId = request.longParam("userId", 0);
        JSONObject p = managedProgress(request, request.longParam("courseId", 0), userId);
        if (p == null) return Response.error(403, "You cannot manage this member's course");
        JSONObject member = member(request.store, userId);
        return Response.ok(new JSONObject().put("status", 1).put("message", "The completion info of "
                + request.store.byId("courseCards", p.optLong("courseId")).optString("title") + " for "
                + member.optString("name") + " " + member.optString("surname") + " will change. Continue?"));
    }

    /**
     * POST ajax/employeeDashboard/actions.php?action=saveUserCompletionData&amp;page=dashboard JSON body
     * {academyId, courseId, userId, type, settings: {completed_date (yyyy-MM-dd, the day's start UTC),
     * completed_time, external_id, comment}}: the member's completion info, written to
     * "teamCourseProgress"; {"status": 1}.
     */
    static Response saveCompletionData(Request request) throws JSONException {
        JSONObject p = managedProgress(request, request.longParam("courseId", 0), request.longParam("userId", 0));
        if (p == null) return Response.error(403, "You cannot manage this member's course");
        JSONObject settings = request.jsonObject().optJSONObject("settings");
        if (settings == null) return Response.error(400, "No completion info");
        String date = settings.optString("completed_date");
        JSONObject fields = new JSONObject().put("comment", settings.optString("comment")).put("external_id", settings.optString("external_id"));
        if (!date.isEmpty()) fields.put("completed_timestamp", java.time.LocalDate.parse(date).atStartOfDay(java.time.ZoneOffset.UTC).toEpochSecond());
        if (!settings.optString("completed_time").isEmpty()) fields.put("completed_time", settings.optString("completed_time"));
        request.store.update("teamCourseProgress", p.opt("id"), fields);
        return Response.ok(new JSONObject().put("status", 1));
    }

    /**
     * POST academies/panel/organize/actions.php?action=getUserTpSettings&amp;page=manage JSON body
     * {academyId, curriculumId, userId, ...}: what the viewer may do with the member's standing in the path
     * (the Actions tab), {tpId, progress (average of its courses), isCompleted (100, or completed by an
     * admin: the enrollment's completeByAdmin), complete_by_admin,
     * completed_date_timestamp, tpStatus, comment: {text, canEdit}, isSelf, isArchived, can_complete_tp,
     * can_complete_courses, can_retake, can_force_unassign, can_exclude_from_rules, canChangeDue, isDue,
     * oblige_to_retake_dueDate}; the store keeps no assignment rules or due dates of a member's path, so
     * only completing and retaking are offered. 403 when the viewer does not manage the path or the member
     * is not enrolled.
     */
    static Response userTpSettings(Request request) throws JSONException {
        long userId = request.longParam("userId", 0);
        JSONObject curriculum = request.store.byId("curricula", request.longParam("curriculumId", 0));
        JSONObject enrollment = managedEnrollment(request, curriculum, userId);
        if (enrollment == null) return Response.error(403, "You cannot manage this member's learning path");
        int progress = (int) CurriculaRoutes.progress(request, curriculum, userId);
        boolean byAdmin = enrollment.optBoolean("completeByAdmin");
        boolean completed = progress >= 100 || byAdmin;
        return Response.ok(new JSONObject().put("tpId", String.valueOf(curriculum.getLong("id"))).put("progress", String.valueOf(progress))
                .put("isCompleted", completed).put("complete_by_admin", byAdmin).put("completed_date_timestamp", enrollment.optLong("completedAt"))
                .put("tpStatus", completed ? "completed" : "in_progress")
                .put("comment", new JSONObject().put("text", "").put("canEdit", true))
                .put("isSelf", userId == request.user().optLong("id")).put("isArchived", false)
                .put("can_complete_tp", true).put("can_complete_courses", true).put("can_retake", completed)
                .put("can_force_unassign", false).put("can_exclude_from_rules", false).put("canChangeDue", false)
                .put("isDue", false).put("oblige_to_retake_dueDate", ""));
    }

    /** The member's enrollment in the path ("curriculumEnrollments") when the viewer may act on it, else null. */
    static JSONObject managedEnrollment(Request request, JSONObject curriculum, long userId) throws JSONException {
        if (curriculum == null || ExamsRoutes.memberOf(request, userId) < 0
                || !manages(request, curriculum.optLong("academyId"), instructorIds(curriculum))) return null;
        for (JSONObject e : request.store.where("curriculumEnrollments", "userId", userId)) {
            if (e.optLong("curriculumId") == curriculum.getLong("id")) return e;
        }
        return null;
    }

    /**
     * POST academies/panel/organize/actions.php?action=saveUserTpSettings&amp;page=manage, and
     * ...?action=retakeCurriculum&amp;page=manage, JSON body {academyId, userId, curriculumId, type, settings,
     * completeCourses}: type 1 completes the member's path by the viewer (the enrollment's completeByAdmin,
     * completedAt now, one completion more), type 2 its courses too (the member's standing in
     * each, completeCourse); type 3 obliges a retake (completeByAdmin cleared, its courses retaken).
     * {"status": 1}, written to the store.
     */
    static Response saveUserTpSettings(Request request) throws JSONException {
        long userId = request.longParam("userId", 0);
        JSONObject curriculum = request.store.byId("curricula", request.longParam("curriculumId", 0));
        JSONObject enrollment = managedEnrollment(request, curriculum, userId);
        if (enrollment == null) return Response.error(403, "You cannot manage this member's learning path");
        long type = request.longParam("type", 0);
        if (type != 1 && type != 2 && type != 3) return Response.error(400, "Unknown action");
        request.store.update("curriculumEnrollments", enrollment.opt("id"), type == 3
                ? new JSONObject().put("completeByAdmin", false).put("completedAt", 0)
                : new JSONObject().put("completeByAdmin", true).put("completedAt", System.currentTimeMillis() / 1000)
                        .put("completions", enrollment.optInt("completions") + 1));
        if (type != 3) TeamCardsRoutes.recordCompletion(request, userId, "curriculumId", curriculum.getLong("id"), CurriculaRoutes.seconds(request, curriculum, userId));
        JSONArray steps = curriculum.optJSONArray("steps");
        for (JSONObject p : request.store.where("teamCourseProgress", "userId", userId)) {
            for (int i = 0; type != 1 && steps != null && i < steps.length(); i++) {
                if ("course".equals(steps.getJSONObject(i).optString("type")) && steps.getJSONObject(i).optLong("id") == p.optLong("courseId")) {
                    completeCourse(request, p, type == 2);
                }
            }
        }
        return Response.ok(new JSONObject().put("status", 1));
    }
}

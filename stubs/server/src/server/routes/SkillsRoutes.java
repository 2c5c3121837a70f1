package server.routes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.Request;
import server.Response;
import server.Router;
import server.Routes;
import server.Store;

/**
 * Skills and jobs performance, and skill assessment requests, over seed/skills.json ("skillItems":
 * the academy's skills and jobs by kind, a job under the id of its seed/filters.json "orgJobs" entry; the members assessed
 * are the academy's users, with the unit and job of their profile, see members;
 * "skillScores": one assessed value 0-100 per member, item and date, "self" when the member's own; "skillRequests": assessment
 * requests, a record a member with the member, due date (dateUTC), frequency in months, status 1 when done, and
 * reqId, the request's first record, on the records after it).
 * A member's score for an item is its latest value, -1 when never assessed.
 * <ul>
 * <li>GET talentManagement/ajax/reports.php?action=getItems&amp;acadId=A: {"skills": [{skillId,
 * name, system, inactive}], "jobs": [{jobId, ...}]}.</li>
 * <li>GET reports.php?action=getScores&amp;userId=U&amp;acadId=A: {"ratingType": 1, "skills":
 * [{skillId, name, value}], "jobs": [{jobId, name, value}]} for the items the member was assessed
 * in.</li>
 * <li>GET reports.php?action=getUserSkillTimeline | getUserJobTimeline &amp;userId=U&amp;skillId=S
 * &amp;jobId=J: {"item": {"chartSeries": [{"name", "data": values by date}], "categories": dates}}.</li>
 * <li>POST academies/panel/organize/actions.php?action=getMain&amp;page=members form academyId,
 * search, sDropDowns[sUnit|sJob], skillId or jobId: {"members": [{id, name, surname, photo, rank,
 * score, userId, bestJob, bestSkill}], "score": {"ratingType": 1}, "ratingType": 1, "hasMore":
 * false, "dropdowns": {"unit", "job"}}; with skillId/jobId the score is the member's for that item
 * and rank its place; the members come by score, or by name when sorting_type is "name" (order 1 ascending, 0
 * descending); with skillsRating=true (the skills and jobs performance lists, which read "name" alone)
 * "name" is the full name.</li>
 * <li>POST academies/panel/organize/actions.php?action=getMain&amp;page=individual&amp;type=
 * request_assessment form all (the offset): the same members, 10 a page ({id, name, photo, already: an open request exists}).</li>
 * <li>POST academies/panel/organize/actions.php?action=getMain&amp;page=assess_request form academyId, datesId
 * (a request), search, sDropDowns[sUnit|sJob]: the members that the filters keep with a request due the same day as
 * that one, {"people": [{id, name, surname, photo, due, status}], "showMessage": false, "dropdowns": {"unit", "job"}}.</li>
 * <li>POST academies/panel/organize/actions.php?action=getMain&amp;page=individual&amp;type=skills
 * form search, only_assigned ("true" when unassigning): the members to assign skills to ({id, name,
 * surname, photo}), or only those with an assigned skill; {"members", "hasMore": false,
 * "showDropdowns": false}.</li>
 * <li>GET mobile/skillManagement.php?action=get_requests&amp;sort=date|name|job|unit&amp;direction=
 * asc|desc&amp;search=&amp;offset=N&amp;acadId=A: {"requests": [...] one a request, "hasMore"}, 10 a page;
 * action=get_groups&amp;group=name|date|unit|job: {"initials" | "dates" | "units" | "jobs"} (units and jobs by name);
 * action=get_requests_for_group&amp;group=G&amp;groupValue=V: that group's requests.</li>
 * <li>POST mobile/skillManagement.php?action=save_request form requestId (0 for new), date
 * (yyyy-MM-dd), frequency, userIds[i]: a new request, a record a member, or the request changed;
 * {"success": true}.</li>
 * <li>POST academies/panel/skills/levelInfo.php (JSON acadId): {"data": "skillLevels"}.</li>
 * <li>POST ajax/userDashboard/actions.php?action=getSkillPerformance (JSON acadId, type, tab,
 * parentId: the skill): the signed-in user's values of that skill by date, {"data":
 * {"skills_performance": {"chart": {"chartSeries": [{"data"}], "categories"}}, "assessments":
 * [{assesmentId, name, by_name, date (epoch seconds), ratingType, label, score, from, showDelete,
 * comment}]}}.</li>
 * <li>POST talentManagement/ajax/manual.php?action=deleteAssessment (JSON skillId, assessmentId):
 * the user's own assessment is removed; {"success": true}.</li>
 * <li>POST talentManagement/ajax/manual.php?action=newSkillAssessment_v2 (JSON skillId, score,
 * notes): the user's own score for the skill, dated today, marked "self"; {"success": true}.</li>
 * <li>GET manual.php?action=newSkillAssessment_v2&amp;userId=U&amp;skillId=S&amp;score=V&amp;notes=:
 * a manager's score for a team member, dated today, by the signed-in user; {"status": true}.</li>
 * <li>POST manual.php?action=newJobAssessment_v2 | editJobAssessment_v2 &amp;acadId=A&amp;userId=U
 * &amp;jobId=J&amp;comments=&amp;assesmentId=I&amp;self=1 form skillScores[i][skillId], skillScores[i][value]
 * (0-100): a job assessment of the member, dated today, by the signed-in user: each skill's score
 * and the job's score (the skill values weighted by the job item's "skills" weights) as "skillScores"
 * rows, the skill rows naming the job row in jobAssessmentId; edit changes job row I and its skill
 * rows instead. {"status": true}, or {"status": false} for an unknown member, job, skill or
 * assessment.</li>
 * <li>GET manual.php?action=getUser_v2&amp;acadId=A&amp;userId=U: the member for manual assessment,
 * {"user": {userId, name, photo, ratingType 1, rating: {stars 5, levels: skillLevels}, requests:
 * [{datesId, startDate, dueDate (epoch seconds), status, active}] the open ones, jobs: [{jobId,
 * name, value, newAssessment true, skills: [{skillId, name, value: the member's score, weight, hasLevelInfo}] the
 * job item's "skills" with their weight and the skill item's "hasLevelInfo", assesments: [{assesmentId, date, value,
 * notes, by_name, skills: the assessment's skill rows}]}], skills: [{skillId,
 * name, score, assesments: [{assesmentId,
 * date, value, notes, by_name}]}] every skill of the academy, assignedSkills: those of
 * "skillAssignments"}}.</li>
 * <li>POST talentManagement/ajax/actions.php?action=getSkillsToConnect (JSON acadId, search,
 * offset, category_id: a "skillTypes" id, academy_category_id: a "skillCategories" id, 0 for any; a skill item names
 * its typeId and categoryId): {"data": {"skills": {"data": [{id, name, description, type: {title}}], "more"}}}, 10 a
 * page; action=getGroups: {"data": {"groups": {"data": [{id, groupId, name}], "more"}}} from
 * "skillGroups"; action=getGroupSkills (JSON groupId): {"data": {"skills": [...]}}.</li>
 * <li>POST academies/panel/organize/actions.php?action=postAssign | postUnAssign &amp;page=individual
 * form type=skills, items[] (skills), members[]: the pairs are added to or removed from
 * "skillAssignments"; {"success": true}.</li>
 * <li>POST ajax/userDashboard/actions.php?action=getMain&amp;page=performance (JSON acadId, range,
 * offset, type: skills | jobs, tab: combined | automated | manual | selfAssessment): the signed-in
 * user's assessed items of that kind, {"data": {type, tab, obj: {data: [{id, rank: the item's name,
 * name: the user's place among the members assessed in it, date 0, score: the latest value,
 * showAssessButton: skills only}], current: []}, score: {ratingType 1, nrOfStars 5, levels}}}.</li>
 * <li>GET api/v2/academies/{a}/skill-types?search=&amp;offset= and talent-skill-academy-categories?search=&amp;offset=:
 * 10 a page, {"_embedded": {"skilltypes": [{id, title}]} or {"talentskillacademycategories": [{id, name}]},
 * "_links": {"next": {"href": the next page's path and query}} while more, "more"} from "skillTypes" and "skillCategories".</li>
 * </ul>
 */
public class SkillsRoutes implements Routes {

    static final int PAGE = 10;

    @Override
    public void register(Router router) {
        router.get("/talentManagement/ajax/reports.php?action=getItems", SkillsRoutes::items);
        router.get("/talentManagement/ajax/reports.php?action=getScores", SkillsRoutes::scores);
        router.get("/talentManagement/ajax/reports.php?action=getUserSkillTimeline", r -> timeline(r, "skill"));
        router.get("/talentManagement/ajax/reports.php?action=getUserJobTimeline", r -> timeline(r, "job"));
        router.post("/academies/panel/organize/actions.php?action=getMain&page=members", SkillsRoutes::members);
        router.post("/academies/panel/organize/actions.php?action=getMain&page=individual&type=request_assessment", SkillsRoutes::requestMembers);
        router.post("/academies/panel/organize/actions.php?action=getMain&page=individual&type=skills", SkillsRoutes::assignMembers);
        router.post("/academies/panel/organize/actions.php?action=getMain&page=assess_request", SkillsRoutes::requestDateMembers);
        router.post("/ajax/userDashboard/actions.php?action=getMain&page=performance", SkillsRoutes::performance);
        router.get("/api/v2/academies/{a}/skill-types", r -> embedded(r, "skillTypes", "skilltypes", "title"));
        router.get("/api/v2/academies/{a}/talent-skill-academy-categories", r -> embedded(r, "skillCategories", "talentskillacademycategories", "name"));
        router.get("/mobile/skillManagement.php?action=get_requests", r -> requests(r, false));
        router.get("/mobile/skillManagement.php?action=get_requests_for_group", r -> requests(r, true));
        router.get("/mobile/skillManagement.php?action=get_groups", SkillsRoutes::groups);
        router.post("/mobile/skillManagement.php?action=save_request", SkillsRoutes::saveRequest);
        router.post("/academies/panel/skills/levelInfo.php", SkillsRoutes::levels);
        router.post("/ajax/userDashboard/actions.php?action=getSkillPerformance", SkillsRoutes::skillPerformance);
        router.post("/talentManagement/ajax/manual.php?action=deleteAssessment", SkillsRoutes::deleteAssessment);
        router.post("/talentManagement/ajax/manual.php?action=newSkillAssessment_v2", SkillsRoutes::selfAssessment);
        router.get("/talentManagement/ajax/manual.php?action=newSkillAssessment_v2", SkillsRoutes::memberAssessment);
        router.get("/talentManagement/ajax/manual.php?action=getUser_v2", SkillsRoutes::manualUser);
        router.post("/talentManagement/ajax/manual.php?action=newJobAssessment_v2", r -> jobAssessment(r, false));
        router.post("/talentManagement/ajax/manual.php?action=editJobAssessment_v2", r -> jobAssessment(r, true));
        router.post("/talentManagement/ajax/actions.php?action=getSkillsToConnect", SkillsRoutes::skillsToConnect);
        router.post("/talentManagement/ajax/actions.php?action=getGroups&page=skills", SkillsRoutes::skillGroups);
        router.post("/talentManagement/ajax/actions.php?action=getGroupSkills", SkillsRoutes::groupSkills);
        router.post("/academies/panel/organize/actions.php?action=postAssign&page=individual&type=skills", r -> assign(r, true));
        router.post("/academies/panel/organize/actions.php?action=postUnAssign&page=individual&type=skills", r -> assign(r, false));
    }

    static JSONObject skillSummary(JSONObject item) throws JSONException {
        return new JSONObject().put("id", item.getLong("id")).put("name", item.optString("name"))
                .put("description", "").put("type", new JSONObject().put("title", item.optBoolean("system") ? "System" : "Custom"));
    }

    static Response skillsToConnect(Request request) throws JSONException {
        long academy = academy(request);
        String search = request.param("search", "").trim().toLowerCase(Locale.ROOT);
        long type = request.longParam("category_id", 0);
        long category = request.longParam("academy_category_id", 0);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : request.store.where("skillItems", "academyId", academy)) {
            if ("skill".equals(item.optString("kind")) && item.optString("name").toLowerCase(Locale.ROOT).contains(search)
                    && (type == 0 || item.optLong("typeId") == type) && (category == 0 || item.optLong("categoryId") == category)) {
                found.add(item);
            }
        }
        found.sort(Comparator.comparing(i -> i.optString("name")));
        int offset = (int) request.longParam("offset", 0);
        JSONArray page = new JSONArray();
        for (int i = offset; i < found.size() && i < offset + PAGE; i++) {
            page.put(skillSummary(found.get(i)));
        }
        JSONObject skills = new JSONObject().put("data", page).put("more", offset + PAGE < found.size());
        return Response.ok(new JSONObject().put("data", new JSONObject().put("skills", skills)));
    }

    static Response skillGroups(Request request) throws JSONException {
        long academy = academy(request);
        String search = request.param("search", "").trim().toLowerCase(Locale.ROOT);
        JSONArray page = new JSONArray();
        for (JSONObject g : request.store.where("skillGroups", "academyId", academy)) {
            if (g.optString("name").toLowerCase(Locale.ROOT).contains(search)) {
                page.put(new JSONObject().put("id", g.getLong("id")).put("groupId", g.getLong("id")).put("name", g.optString("name")));
            }
        }
        JSONObject groups = new JSONObject().put("data", page).put("more", false);
        return Response.ok(new JSONObject().put("data", new JSONObject().put("groups", groups)));
    }

    static Response groupSkills(Request request) throws JSONException {
        request.user();
        JSONObject group = request.store.byId("skillGroups", request.longParam("groupId", 0));
        JSONArray skills = new JSONArray();
        JSONArray ids = group == null ? new JSONArray() : group.optJSONArray("skillIds");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject item = request.store.byId("skillItems", ids.optLong(i));
            if (item != null) {
                skills.put(skillSummary(item));
            }
        }
        return Response.ok(new JSONObject().put("data", new JSONObject().put("skills", skills)));
    }

    /** Every value of a form key the body repeats ("items[]=1&items[]=2"). */
    static List<String> repeated(Request request, String key) {
        List<String> out = new ArrayList<>();
        if (request.body == null) {
            return out;
        }
        for (String pair : request.body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && key.equals(java.net.URLDecoder.decode(pair.substring(0, eq), java.nio.charset.StandardCharsets.UTF_8))) {
                out.add(java.net.URLDecoder.decode(pair.substring(eq + 1), java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    static Response assign(Request request, boolean add) throws JSONException {
        request.user();
        for (String member : repeated(request, "members[]")) {
            for (String skill : repeated(request, "items[]")) {
                long userId = Long.parseLong(member);
                long skillId = Long.parseLong(skill);
                JSONObject existing = null;
                for (JSONObject a : request.store.where("skillAssignments", "userId", userId)) {
                    if (a.optLong("skillId") == skillId) {
                        existing = a;
                    }
                }
                if (add && existing == null) {
                    request.store.insert("skillAssignments", new JSONObject().put("userId", userId).put("skillId", skillId));
                } else if (!add && existing != null) {
                    request.store.delete("skillAssignments", "id", existing.getLong("id"));
                }
            }
        }
        return Response.ok(new JSONObject().put("success", true));
    }

    static Response levels(Request request) throws JSONException {
        request.user();
        return Response.ok(new JSONObject().put("data", new JSONArray(request.store.list("skillLevels"))));
    }

    static Response skillPerformance(Request request) throws JSONException {
        long me = request.user().getLong("id");
        long skillId = request.longParam("parentId", 0);
        JSONObject item = request.store.byId("skillItems", skillId);
        List<JSONObject> points = new ArrayList<>();
        for (JSONObject s : request.store.where("skillScores", "userId", me)) {
            if (s.optLong("itemId") == skillId && "skill".equals(s.optString("kind"))) {
                points.add(s);
            }
        }
        points.sort(Comparator.comparing(s -> s.optString("date")));
        JSONArray data = new JSONArray();
        JSONArray categories = new JSONArray();
        JSONArray assessments = new JSONArray();
        for (JSONObject p : points) {
            data.put(p.optInt("value"));
            categories.put(p.optString("date"));
            assessments.put(new JSONObject().put("assesmentId", p.getLong("id"))
                    .put("name", item == null ? "" : item.optString("name"))
                    .put("by_name", p.optString("byName"))
                    .put("date", java.time.LocalDate.parse(p.optString("date")).atStartOfDay(java.time.ZoneOffset.UTC).toEpochSecond())
                    .put("ratingType", 1).put("label", p.optInt("value") + "%").put("score", p.optInt("value"))
                    .put("from", new JSONObject().put("label", "From").put("item", p.optString("byName")))
                    .put("showDelete", true).put("comment", ""));
        }
        JSONObject chart = new JSONObject().put("chartSeries", new JSONArray().put(new JSONObject().put("data", data)))
                .put("categories", categories);
        JSONObject body = new JSONObject().put("skills_performance", new JSONObject().put("chart", chart))
                .put("assessments", assessments);
        return Response.ok(new JSONObject().put("data", body));
    }

    /** The signed-in user's own score (JSON skillId, score 0-100, notes) for the skill, dated today, marked "self". */
    static Response selfAssessment(Request request) throws JSONException {
        JSONObject me = request.user();
        JSONObject item = request.store.byId("skillItems", request.longParam("skillId", 0));
        int value = (int) request.longParam("score", -1);
        if (item == null || value < 0 || value > 100) {
            return Response.ok(new JSONObject().put("success", false).put("message", "Invalid assessment"));
        }
        request.store.insert("skillScores", new JSONObject().put("userId", me.getLong("id")).put("itemId", item.getLong("id"))
                .put("kind", item.optString("kind")).put("date", java.time.LocalDate.now(java.time.ZoneOffset.UTC).toString())
                .put("value", value).put("byName", me.optString("firstName") + " " + me.optString("lastName")).put("comment", request.param("notes", ""))
                .put("self", true));
        return Response.ok(new JSONObject().put("success", true));
    }

    static Response deleteAssessment(Request request) throws JSONException {
        long me = request.user().getLong("id");
        JSONObject score = request.store.byId("skillScores", request.longParam("assessmentId", 0));
        if (score == null || score.optLong("userId") != me) {
            return Response.ok(new JSONObject().put("success", false).put("message", "Assessment not found"));
        }
        request.store.delete("skillScores", "id", score.getLong("id"));
        return Response.ok(new JSONObject().put("success", true));
    }

    static long academy(Request request) {
        JSONObject user = request.user();
        long a = request.longParam("acadId", request.longParam("academyId", 0));
        return a != 0 ? a : user.optLong("currentAcademyId");
    }

    /** The latest assessed value of a member for an item, -1 when there is none. */
    static int score(Store store, long userId, long itemId, String kind) {
        return score(store, userId, itemId, kind, false);
    }

    /** As score; by managers only: the member's own assessments ("self") left out. */
    static int score(Store store, long userId, long itemId, String kind, boolean managers) {
        String latest = null;
        int value = -1;
        for (JSONObject s : store.where("skillScores", "userId", userId)) {
            if (s.optLong("itemId") == itemId && kind.equals(s.optString("kind")) && !(managers && s.optBoolean("self"))
                    && (latest == null || s.optString("date").compareTo(latest) >= 0)) {
                latest = s.optString("date");
                value = s.optInt("value");
            }
        }
        return value;
    }

    static Response items(Request request) throws JSONException {
        long academy = academy(request);
        JSONObject out = new JSONObject();
        out.put("skills", new JSONArray());
        out.put("jobs", new JSONArray());
        for (JSONObject item : request.store.where("skillItems", "academyId", academy)) {
            boolean job = "job".equals(item.optString("kind"));
            JSONObject row = new JSONObject();
            row.put(job ? "jobId" : "skillId", item.getLong("id"));
            row.put("name", item.optString("name"));
            row.put("system", item.optBoolean("system"));
            row.put("inactive", item.optBoolean("inactive"));
            out.getJSONArray(job ? "jobs" : "skills").put(row);
        }
        return Response.ok(out);
    }

    static Response scores(Request request) throws JSONException {
        long academy = academy(request);
        long userId = request.longParam("userId", 0);
        JSONObject out = new JSONObject();
        out.put("ratingType", 1);
        out.put("skills", new JSONArray());
        out.put("jobs", new JSONArray());
        for (JSONObject item : request.store.where("skillItems", "academyId", academy)) {
            String kind = item.optString("kind");
            int value = score(request.store, userId, item.getLong("id"), kind);
            if (value < 0) {
                continue;
            }
            JSONObject row = new JSONObject();
            row.put("job".equals(kind) ? "jobId" : "skillId", item.getLong("id"));
            row.put("name", item.optString("name"));
            row.put("value", value);
            out.getJSONArray("job".equals(kind) ? "jobs" : "skills").put(row);
        }
        return Response.ok(out);
    }

    static Response timeline(Request request, String kind) throws JSONException {
        request.user();
        long userId = request.longParam("userId", 0);
        long itemId = request.longParam("job".equals(kind) ? "jobId" : "skillId", 0);
        JSONObject item = request.store.byId("skillItems", itemId);
        List<JSONObject> points = new ArrayList<>();
        for (JSONObject s : request.store.where("skillScores", "userId", userId)) {
            if (s.optLong("itemId") == itemId && kind.equals(s.optString("kind"))) {
                points.add(s);
            }
        }
        points.sort(Comparator.comparing(s -> s.optString("date")));
        JSONArray data = new JSONArray();
        JSONArray categories = new JSONArray();
        for (JSONObject p : points) {
            data.put(p.optInt("value"));
            categories.put(p.optString("date"));
        }
        JSONObject series = new JSONObject();
        series.put("name", item == null ? "" : item.optString("name"));
        series.put("data", data);
        JSONObject body = new JSONObject();
        body.put("chartSeries", new JSONArray().put(series));
        body.put("categories", categories);
        return Response.ok(new JSONObject().put("item", body));
    }

    /** The academy's members: its users ("users" whose academyIds hold it), as member gives them. */
    static List<JSONObject> members(Store store, long academy) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject user : store.list("users")) {
            JSONObject member = member(store, user.optLong("id"), academy);
            if (member != null) {
                out.add(member);
            }
        }
        return out;
    }

    /**
     * A user of the academy as the member lists read one: {id, academyId, name, surname, photo} (as TeamDashRoutes.member)
     * with unitId, unitName, jobId and jobName, the unit and job of their profile (seed/profile.json orgUnitId and
     * orgJobId, seed/filters.json "orgUnits" and "orgJobs"; 0 and "" without one); null for anyone else.
     */
    static JSONObject member(Store store, long userId, long academy) {
        JSONObject user = store.byId("users", userId);
        JSONArray ids = user == null ? null : user.optJSONArray("academyIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optLong(i) == academy) {
                JSONObject profile = store.byId("profiles", userId);
                JSONObject unit = profile == null ? null : store.byId("orgUnits", profile.optLong("orgUnitId"));
                JSONObject job = profile == null ? null : store.byId("orgJobs", profile.optLong("orgJobId"));
                return new JSONObject(java.util.Map.of("id", userId, "academyId", academy, "name", user.optString("firstName"),
                        "surname", user.optString("lastName"), "photo", WallRoutes.photo(store, userId),
                        "unitId", unit == null ? 0L : unit.optLong("id"), "unitName", unit == null ? "" : unit.optString("name"),
                        "jobId", job == null ? 0L : job.optLong("id"), "jobName", job == null ? "" : job.optString("name")));
            }
        }
        return null;
    }

    /** The academy's members that the filters and search keep. */
    static List<JSONObject> filtered(Request request) {
        long academy = academy(request);
        String search = request.param("search", "").replace('+', ' ').trim().toLowerCase(Locale.ROOT);
        long unit = request.longParam("sDropDowns[sUnit]", 0);
        long job = request.longParam("sDropDowns[sJob]", 0);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : members(request.store, academy)) {
            String name = (m.optString("name") + " " + m.optString("surname")).toLowerCase(Locale.ROOT);
            if ((search.isEmpty() || name.contains(search)) && (unit == 0 || m.optLong("unitId") == unit)
                    && (job == 0 || m.optLong("jobId") == job)) {
                out.add(m);
            }
        }
        return out;
    }

    /** A member's best item of a kind: its name as title, its place among them and their average. */
    static JSONObject best(Store store, JSONObject member, String kind) throws JSONException {
        JSONObject best = new JSONObject().put("title", "").put("value", -1).put("avgScore", -1);
        int top = -1;
        int sum = 0;
        int count = 0;
        for (JSONObject item : store.where("skillItems", "academyId", member.optLong("academyId"))) {
            if (!kind.equals(item.optString("kind"))) {
                continue;
            }
            int value = score(store, member.getLong("id"), item.getLong("id"), kind);
            if (value < 0) {
                continue;
            }
            sum += value;
            count++;
            if (value > top) {
                top = value;
                best.put("title", item.optString("name"));
                best.put("value", 1);
            }
        }
        if (count > 0) {
            best.put("avgScore", (double) sum / count);
        }
        return best;
    }

    static Response members(Request request) throws JSONException {
        Store store = request.store;
        long skillId = request.longParam("skillId", 0);
        long jobId = request.longParam("jobId", 0);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : filtered(request)) {
            JSONObject row = new JSONObject();
            row.put("id", m.getLong("id"));
            row.put("userId", m.getLong("id"));
            row.put("name", m.optString("name") + (request.param("skillsRating", "").isEmpty() ? "" : " " + m.optString("surname")));
            row.put("surname", m.optString("surname"));
            row.put("photo", m.optString("photo"));
            row.put("bestJob", best(store, m, "job"));
            row.put("bestSkill", best(store, m, "skill"));
            row.put("score", skillId != 0 ? score(store, m.getLong("id"), skillId, "skill")
                    : jobId != 0 ? score(store, m.getLong("id"), jobId, "job") : -1);
            rows.add(row);
        }
        rows.sort(Comparator.comparingInt(r -> -r.optInt("score")));
        int rank = 0;
        for (JSONObject row : rows) {
            row.put("rank", row.optInt("score") < 0 ? 0 : ++rank);
        }
        if ("name".equals(request.param("sorting_type", ""))) {
            Comparator<JSONObject> byName = Comparator.comparing(r -> (r.optString("name") + " " + r.optString("surname")).toLowerCase(Locale.ROOT));
            rows.sort(request.longParam("order", 1) == 1 ? byName : byName.reversed());
        }
        JSONObject out = new JSONObject();
        out.put("members", new JSONArray(rows));
        out.put("score", new JSONObject().put("ratingType", 1));
        out.put("ratingType", 1);
        out.put("hasMore", false);
        out.put("dropdowns", dropdowns(request));
        return Response.ok(out);
    }

    /** The academy's units and jobs, as the member lists' pickers read them: {"unit": [{id, name}], "job": [...]}. */
    static JSONObject dropdowns(Request request) throws JSONException {
        JSONArray units = new JSONArray();
        JSONArray jobs = new JSONArray();
        TreeSet<Long> seenUnits = new TreeSet<>();
        TreeSet<Long> seenJobs = new TreeSet<>();
        for (JSONObject m : members(request.store, academy(request))) {
            if (m.optLong("unitId") != 0 && seenUnits.add(m.optLong("unitId"))) {
                units.put(new JSONObject().put("id", m.optLong("unitId")).put("name", m.optString("unitName")));
            }
            if (m.optLong("jobId") != 0 && seenJobs.add(m.optLong("jobId"))) {
                jobs.put(new JSONObject().put("id", m.optLong("jobId")).put("name", m.optString("jobName")));
            }
        }
        return new JSONObject().put("unit", units).put("job", jobs);
    }

    static Response requestMembers(Request request) throws JSONException {
        JSONArray members = new JSONArray();
        for (JSONObject m : TeamDashRoutes.page(filtered(request), (int) request.longParam("all", 0))) {
            boolean open = false;
            for (JSONObject r : request.store.where("skillRequests", "userId", m.getLong("id"))) {
                open |= r.optInt("status") == 0;
            }
            members.put(new JSONObject().put("id", m.getLong("id"))
                    .put("name", m.optString("name") + " " + m.optString("surname"))
                    .put("photo", m.optString("photo")).put("already", open));
        }
        return Response.ok(new JSONObject().put("members", members).put("dropdowns", dropdowns(request)));
    }

    static Response requestDateMembers(Request request) throws JSONException {
        JSONObject dates = request.store.byId("skillRequests", request.longParam("datesId", 0));
        String day = dates == null ? "-" : groupKey(request.store, dates, "date");
        JSONArray people = new JSONArray();
        for (JSONObject m : filtered(request)) {
            for (JSONObject r : request.store.where("skillRequests", "userId", m.getLong("id"))) {
                if (r.optLong("academyId") == academy(request) && groupKey(request.store, r, "date").equals(day)) {
                    people.put(new JSONObject().put("id", m.getLong("id")).put("name", m.optString("name"))
                            .put("surname", m.optString("surname")).put("photo", m.optString("photo"))
                            .put("due", r.optInt("status") == 0 ? 0 : -1).put("status", r.optInt("status")));
                    break;
                }
            }
        }
        return Response.ok(new JSONObject().put("people", people).put("showMessage", false).put("dropdowns", dropdowns(request)));
    }

    /** The request a record belongs to: the first record that save_request stored for it, named in each record's "reqId". */
    static long requestOf(JSONObject r) {
        return r.optLong("reqId", r.optLong("id"));
    }

    /** One request, from its members' records: done when each member's is; the first member as its user, all members' jobs and units. */
    static JSONObject requestJson(Store store, List<JSONObject> records) throws JSONException {
        JSONObject r = records.get(0);
        int status = 1;
        JSONArray jobs = new JSONArray();
        JSONArray units = new JSONArray();
        JSONObject user = null;
        for (JSONObject each : records) {
            status = Math.min(status, each.optInt("status"));
            JSONObject member = member(store, each.optLong("userId"), each.optLong("academyId"));
            if (member != null) {
                if (user == null) {
                    user = new JSONObject().put("userId", member.getLong("id"))
                            .put("firstname", member.optString("name")).put("lastname", member.optString("surname"))
                            .put("photo", member.optString("photo"));
                }
                jobs.put(new JSONObject().put("name", member.optString("jobName")));
                units.put(new JSONObject().put("name", member.optString("unitName")));
            }
        }
        JSONObject row = new JSONObject();
        row.put("id", requestOf(r));
        row.put("reqId", requestOf(r));
        row.put("dateUTC", r.optString("dateUTC"));
        row.put("frequency", r.optInt("frequency"));
        row.put("status", status);
        row.put("isActive", status == 0);
        row.put("editable", status == 0);
        row.put("due", status == 0 ? 0 : -1);
        if (user != null) {
            row.put("user", user).put("jobs", jobs).put("units", units);
        }
        return row;
    }

    /** The value a request has for a sorting or grouping field. */
    static String field(Store store, JSONObject r, String field) {
        JSONObject member = member(store, r.optLong("userId"), r.optLong("academyId"));
        switch (field) {
            case "name":
                return member == null ? "" : member.optString("name") + " " + member.optString("surname");
            case "job":
                return member == null ? "" : member.optString("jobName");
            case "unit":
                return member == null ? "" : member.optString("unitName");
            default:
                return r.optString("dateUTC");
        }
    }

    static Response requests(Request request, boolean inGroup) throws JSONException {
        long academy = academy(request);
        Store store = request.store;
        String sort = request.param("sort", "date");
        boolean desc = "desc".equalsIgnoreCase(request.param("direction", "asc"));
        String search = request.param("search", "").replace('+', ' ').trim().toLowerCase(Locale.ROOT);
        String group = request.param("group", "");
        String groupValue = request.param("groupValue", "");
        java.util.Map<Long, List<JSONObject>> byRequest = new java.util.LinkedHashMap<>();
        for (JSONObject r : store.where("skillRequests", "academyId", academy)) {
            if (!search.isEmpty() && !field(store, r, "name").toLowerCase(Locale.ROOT).contains(search)) {
                continue;
            }
            if (inGroup && !groupKey(store, r, group).equals(groupValue)) {
                continue;
            }
            byRequest.computeIfAbsent(requestOf(r), k -> new ArrayList<>()).add(r);
        }
        List<List<JSONObject>> rows = new ArrayList<>(byRequest.values());
        rows.sort((a, b) -> (desc ? -1 : 1) * field(store, a.get(0), sort).compareTo(field(store, b.get(0), sort)));
        int offset = (int) request.longParam("offset", 0);
        JSONArray page = new JSONArray();
        for (int i = offset; i < rows.size() && i < offset + PAGE; i++) {
            page.put(requestJson(store, rows.get(i)));
        }
        return Response.ok(new JSONObject().put("requests", page).put("hasMore", offset + PAGE < rows.size()));
    }

    /** The group a request falls in: its member's initial, its due date, or its member's unit or job id. */
    static String groupKey(Store store, JSONObject r, String group) {
        JSONObject member = member(store, r.optLong("userId"), r.optLong("academyId"));
        switch (group) {
            case "name":
                String name = field(store, r, "name");
                return name.isEmpty() ? "" : name.substring(0, 1).toUpperCase(Locale.ROOT);
            case "unit":
                return member == null ? "0" : String.valueOf(member.optLong("unitId"));
            case "job":
                return member == null ? "0" : String.valueOf(member.optLong("jobId"));
            default:
                return r.optString("dateUTC").split(" ")[0];
        }
    }

    static Response groups(Request request) throws JSONException {
        long academy = academy(request);
        Store store = request.store;
        String group = request.param("group", "date");
        boolean desc = "desc".equalsIgnoreCase(request.param("direction", "asc"));
        TreeSet<String> keys = new TreeSet<>(desc ? Comparator.<String>reverseOrder() : Comparator.<String>naturalOrder());
        List<JSONObject> all = store.where("skillRequests", "academyId", academy);
        for (JSONObject r : all) {
            keys.add(groupKey(store, r, group));
        }
        List<Object> list = new ArrayList<>();
        for (String key : keys) {
            if ("name".equals(group)) {
                list.add(key);
                continue;
            }
            JSONObject row = new JSONObject();
            if ("date".equals(group)) {
                row.put("date", key).put("code", key);
            } else {
                for (JSONObject r : all) {
                    if (groupKey(store, r, group).equals(key)) {
                        row.put("id", Long.parseLong(key)).put("name", field(store, r, group));
                        break;
                    }
                }
            }
            list.add(row);
        }
        if ("unit".equals(group) || "job".equals(group)) {
            // by the unit's or job's name, not its id
            list.sort(Comparator.comparing(o -> ((JSONObject) o).optString("name"), desc ? Comparator.<String>reverseOrder() : Comparator.<String>naturalOrder()));
        }
        String name = "name".equals(group) ? "initials" : "date".equals(group) ? "dates" : "unit".equals(group) ? "units" : "jobs";
        return Response.ok(new JSONObject().put(name, new JSONArray(list)));
    }

    static Response saveRequest(Request request) throws JSONException {
        long academy = academy(request);
        long me = request.user().getLong("id");
        String date = request.param("date", "");
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return Response.ok(new JSONObject().put("success", false).put("message", "Invalid date"));
        }
        int frequency = (int) request.longParam("frequency", 0);
        long requestId = request.longParam("requestId", 0);
        if (requestId != 0) {
            JSONObject existing = request.store.byId("skillRequests", requestId);
            if (existing == null || existing.optLong("academyId") != academy) {
                return Response.ok(new JSONObject().put("success", false).put("message", "Request not found"));
            }
            for (JSONObject r : request.store.where("skillRequests", "academyId", academy)) {
                if (requestOf(r) == requestId) {
                    request.store.update("skillRequests", r.getLong("id"), new JSONObject().put("dateUTC", date + " 00:00:00").put("frequency", frequency));
                }
            }
            return Response.ok(new JSONObject().put("success", true));
        }
        int added = 0;
        long first = 0;
        for (int i = 0; request.param("userIds[" + i + "]") != null; i++) {
            long userId = Long.parseLong(request.param("userIds[" + i + "]"));
            if (member(request.store, userId, academy) == null) {
                continue;
            }
            JSONObject row = new JSONObject();
            row.put("academyId", academy).put("requesterId", me).put("userId", userId)
                    .put("dateUTC", date + " 00:00:00").put("frequency", frequency).put("status", 0);
            if (first != 0) {
                row.put("reqId", first);
            }
            first = requestOf(request.store.insert("skillRequests", row));
            added++;
        }
        if (added == 0) {
            return Response.ok(new JSONObject().put("success", false).put("message", "No team members"));
        }
        return Response.ok(new JSONObject().put("success", true));
    }
    static Response memberAssessment(Request request) throws JSONException {
        JSONObject me = request.user();
        JSONObject member = member(request.store, request.longParam("userId", 0), academy(request));
        JSONObject item = request.store.byId("skillItems", request.longParam("skillId", 0));
        double value = -1;
        try {
            value = Double.parseDouble(request.param("score", "-1"));
        } catch (NumberFormatException e) {
            value = -1;
        }
        if (member == null || item == null || value < 0 || value > 100) {
            return Response.ok(new JSONObject().put("status", false).put("message", "Invalid assessment"));
        }
        request.store.insert("skillScores", new JSONObject().put("userId", member.getLong("id")).put("itemId", item.getLong("id"))
                .put("kind", item.optString("kind")).put("date", java.time.LocalDate.now(java.time.ZoneOffset.UTC).toString())
                .put("value", (int) Math.round(value)).put("byName", me.optString("firstName") + " " + me.optString("lastName"))
                .put("comment", request.param("notes", "")));
        return Response.ok(new JSONObject().put("status", true));
    }

    /** A skill's weight in a job, as the job item's "skills" give it; 1 when it names none. */
    static int weight(Store store, long jobId, long skillId) throws JSONException {
        JSONObject job = store.byId("skillItems", jobId);
        JSONArray parts = job == null ? null : job.optJSONArray("skills");
        for (int i = 0; parts != null && i < parts.length(); i++) {
            if (parts.getJSONObject(i).optLong("skillId") == skillId) {
                return parts.getJSONObject(i).optInt("weight", 1);
            }
        }
        return 1;
    }

    /** A manager's (or the user's own) job assessment: the skills' scores and the job's weighted score, new or edited. */
    static Response jobAssessment(Request request, boolean edit) throws JSONException {
        JSONObject me = request.user();
        Store store = request.store;
        long userId = request.longParam("userId", 0);
        JSONObject job = store.byId("skillItems", request.longParam("jobId", 0));
        JSONObject invalid = new JSONObject().put("status", false).put("message", "Invalid assessment");
        if (job == null || !"job".equals(job.optString("kind")) || job.optLong("academyId") != academy(request)
                || member(store, userId, academy(request)) == null) {
            return Response.ok(invalid);
        }
        JSONObject existing = edit ? store.byId("skillScores", request.longParam("assesmentId", 0)) : null;
        if (edit && (existing == null || existing.optLong("userId") != userId || existing.optLong("itemId") != job.getLong("id")
                || !"job".equals(existing.optString("kind")))) {
            return Response.ok(invalid);
        }
        List<long[]> scores = new ArrayList<>();
        double sum = 0;
        double total = 0;
        for (int i = 0; request.param("skillScores[" + i + "][skillId]") != null; i++) {
            JSONObject skill = store.byId("skillItems", request.longParam("skillScores[" + i + "][skillId]", 0));
            double value;
            try {
                value = Double.parseDouble(request.param("skillScores[" + i + "][value]", ""));
            } catch (NumberFormatException e) {
                value = -1;
            }
            if (skill == null || !"skill".equals(skill.optString("kind")) || value < 0 || value > 100) {
                return Response.ok(invalid);
            }
            int weight = weight(store, job.getLong("id"), skill.getLong("id"));
            scores.add(new long[] {skill.getLong("id"), Math.round(value)});
            sum += value * weight;
            total += weight;
        }
        int jobValue = total == 0 ? 0 : (int) Math.round(sum / total);
        String comments = request.param("comments", "");
        String byName = me.optString("firstName") + " " + me.optString("lastName");
        String date = java.time.LocalDate.now(java.time.ZoneOffset.UTC).toString();
        long jobRow;
        if (edit) {
            jobRow = existing.getLong("id");
            date = existing.optString("date");
            store.update("skillScores", jobRow, new JSONObject().put("value", jobValue).put("comment", comments));
        } else {
            jobRow = store.insert("skillScores", new JSONObject().put("userId", userId).put("itemId", job.getLong("id")).put("kind", "job")
                    .put("date", date).put("value", jobValue).put("byName", byName).put("comment", comments)).getLong("id");
        }
        for (long[] score : scores) {
            JSONObject row = null;
            for (JSONObject s : store.where("skillScores", "jobAssessmentId", jobRow)) {
                if (s.optLong("itemId") == score[0]) {
                    row = s;
                }
            }
            if (row != null) {
                store.update("skillScores", row.getLong("id"), new JSONObject().put("value", (int) score[1]));
            } else {
                store.insert("skillScores", new JSONObject().put("userId", userId).put("itemId", score[0]).put("kind", "skill")
                        .put("date", date).put("value", (int) score[1]).put("byName", byName).put("comment", "").put("jobAssessmentId", jobRow));
            }
        }
        return Response.ok(new JSONObject().put("status", true));
    }

    /** A member's assessments of one item, oldest first, as the manual assessment screens read them. */
    static JSONArray assessmentsOf(Store store, long userId, long itemId, String kind) throws JSONException {
        List<JSONObject> points = new ArrayList<>();
        for (JSONObject s : store.where("skillScores", "userId", userId)) {
            if (s.optLong("itemId") == itemId && kind.equals(s.optString("kind"))) {
                points.add(s);
            }
        }
        points.sort(Comparator.comparing(s -> s.optString("date")));
        JSONArray out = new JSONArray();
        for (JSONObject p : points) {
            out.put(new JSONObject().put("assesmentId", p.getLong("id"))
                    .put("date", java.time.LocalDate.parse(p.optString("date")).atStartOfDay(java.time.ZoneOffset.UTC).toEpochSecond())
                    .put("value", String.valueOf(p.optInt("value"))).put("notes", p.optString("comment")).put("by_name", p.optString("byName")));
            if ("job".equals(kind)) {
                JSONArray skills = new JSONArray();
                for (JSONObject s : store.where("skillScores", "jobAssessmentId", p.getLong("id"))) {
                    JSONObject skill = store.byId("skillItems", s.optLong("itemId"));
                    skills.put(new JSONObject().put("skillId", s.optLong("itemId")).put("name", skill == null ? "" : skill.optString("name"))
                            .put("value", String.valueOf(s.optInt("value"))).put("weight", weight(store, itemId, s.optLong("itemId")))
                            .put("hasLevelInfo", skill != null && skill.optBoolean("hasLevelInfo")));
                }
                out.getJSONObject(out.length() - 1).put("skills", skills);
            }
        }
        return out;
    }

    static Response manualUser(Request request) throws JSONException {
        long academy = academy(request);
        Store store = request.store;
        JSONObject member = member(store, request.longParam("userId", 0), academy);
        if (member == null) {
            return Response.ok(new JSONObject().put("error", "Member not found"));
        }
        long userId = member.getLong("id");
        JSONArray levels = new JSONArray();
        for (JSONObject l : store.list("skillLevels")) {
            levels.put(new JSONObject().put("id", l.getLong("id")).put("title", l.optString("title")));
        }
        JSONArray requests = new JSONArray();
        for (JSONObject r : store.where("skillRequests", "userId", userId)) {
            if (r.optInt("status") == 0) {
                long due = java.time.LocalDateTime.parse(r.optString("dateUTC").replace(' ', 'T')).toEpochSecond(java.time.ZoneOffset.UTC);
                requests.put(new JSONObject().put("datesId", r.getLong("id")).put("startDate", due).put("dueDate", due)
                        .put("status", "0").put("active", true));
            }
        }
        JSONArray jobs = new JSONArray();
        JSONArray skills = new JSONArray();
        JSONArray assigned = new JSONArray();
        for (JSONObject item : store.where("skillItems", "academyId", academy)) {
            String kind = item.optString("kind");
            int value = score(store, userId, item.getLong("id"), kind);
            JSONArray assessments = assessmentsOf(store, userId, item.getLong("id"), kind);
            if ("job".equals(kind)) {
                if (item.getLong("id") == member.optLong("jobId")) {
                    JSONArray jobSkills = new JSONArray();
                    JSONArray parts = item.optJSONArray("skills");
                    for (int i = 0; parts != null && i < parts.length(); i++) {
                        JSONObject skill = store.byId("skillItems", parts.getJSONObject(i).getLong("skillId"));
                        jobSkills.put(new JSONObject().put("skillId", skill.getLong("id")).put("name", skill.optString("name"))
                                .put("value", String.valueOf(Math.max(score(store, userId, skill.getLong("id"), "skill"), 0)))
                                .put("weight", parts.getJSONObject(i).optInt("weight", 1)).put("hasLevelInfo", skill.optBoolean("hasLevelInfo")));
                    }
                    jobs.put(new JSONObject().put("jobId", item.getLong("id")).put("name", item.optString("name"))
                            .put("value", Math.max(value, 0)).put("skills", jobSkills).put("assesments", assessments)
                            .put("newAssessment", true));
                }
                continue;
            }
            JSONObject row = new JSONObject().put("skillId", item.getLong("id")).put("name", item.optString("name"))
                    .put("score", value < 0 ? "" : String.valueOf(value)).put("rate", "").put("maxAssessments", "0")
                    .put("newSelf", false).put("newAssessment", true).put("assesments", assessments);
            skills.put(row);
            for (JSONObject a : store.where("skillAssignments", "userId", userId)) {
                if (a.optLong("skillId") == item.getLong("id")) {
                    assigned.put(new JSONObject(row.toString()));
                }
            }
        }
        JSONObject user = new JSONObject().put("userId", String.valueOf(userId))
                .put("name", member.optString("name") + " " + member.optString("surname")).put("photo", member.optString("photo"))
                .put("ratingType", 1).put("rating", new JSONObject().put("stars", 5).put("levels", levels))
                .put("requests", requests).put("jobs", jobs).put("skills", skills).put("assignedSkills", assigned);
        return Response.ok(new JSONObject().put("user", user));
    }
    static Response assignMembers(Request request) throws JSONException {
        boolean assignedOnly = "true".equals(request.param("only_assigned", "0"));
        JSONArray members = new JSONArray();
        for (JSONObject m : filtered(request)) {
            if (assignedOnly && request.store.where("skillAssignments", "userId", m.getLong("id")).isEmpty()) {
                continue;
            }
            members.put(new JSONObject().put("id", m.getLong("id")).put("userId", m.getLong("id")).put("name", m.optString("name"))
                    .put("surname", m.optString("surname")).put("photo", m.optString("photo")));
        }
        return Response.ok(new JSONObject().put("members", members).put("hasMore", false).put("showDropdowns", false));
    }

    static Response performance(Request request) throws JSONException {
        long me = request.user().getLong("id");
        long academy = academy(request);
        String type = request.param("type", "skills");
        String tab = request.param("tab", "combined");
        String kind = "jobs".equals(type) ? "job" : "skill";
        JSONArray data = new JSONArray();
        for (JSONObject item : request.store.where("skillItems", "academyId", academy)) {
            if (!kind.equals(item.optString("kind"))) continue;
            long id = item.getLong("id");
            int mine = score(request.store, me, id, kind);
            if (mine < 0) continue;
            List<Long> others = new ArrayList<>();
            for (JSONObject s : request.store.where("skillScores", "itemId", id))
                if (kind.equals(s.optString("kind")) && !others.contains(s.optLong("userId"))) others.add(s.optLong("userId"));
            int place = 1;
            for (long other : others) if (other != me && score(request.store, other, id, kind) > mine) place++;
            data.put(new JSONObject().put("id", id).put("rank", item.optString("name")).put("name", String.valueOf(place))
                    .put("date", 0).put("score", String.valueOf(mine)).put("showAssessButton", "skill".equals(kind)));
        }
        JSONObject score = new JSONObject().put("ratingType", 1).put("nrOfStars", 5)
                .put("levels", new JSONArray(request.store.list("skillLevels")));
        return Response.ok(new JSONObject().put("data", new JSONObject().put("type", type).put("tab", tab)
                .put("obj", new JSONObject().put("data", data).put("current", new JSONArray())).put("score", score)));
    }

    static Response embedded(Request request, String collection, String key, String field) throws JSONException {
        request.user();
        String search = request.param("search", "").toLowerCase();
        if ("null".equals(search)) search = "";
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : request.store.list(collection))
            if (row.optString(field).toLowerCase().contains(search)) found.add(new JSONObject().put("id", row.optLong("id")).put(field, row.optString(field)));
        int offset = (int) request.longParam("offset", 0);
        boolean more = offset + PAGE < found.size();
        JSONObject links = new JSONObject();
        if (more) links.put("next", new JSONObject().put("href", request.path + "?search=" + java.net.URLEncoder.encode(search, java.nio.charset.StandardCharsets.UTF_8) + "&offset=" + (offset + PAGE)));
        return Response.ok(new JSONObject().put("_embedded", new JSONObject().put(key, new JSONArray(TeamDashRoutes.page(found, offset))))
                .put("_links", links).put("more", more));
    }
}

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

/**
 * Career paths, over seed/career_vign.json: "careerJobs" (jobs of an academy with their skills,
 * "skillIds" of seed/skills.json "skillItems", target and steps, courses of seed/courses.json),
 * "careerFollows" (userId, jobId, myJob: the paths a user follows), "careerStores" (academy
 * locations, each an organisation unit of seed/filters.json, unitId) and "careerCourseSkills" (courseId, skillId: the skills a course
 * teaches). A member's figures are computed (jobJson, standing): a skill's manual score is the
 * managers' latest assessment (seed/skills.json "skillScores", the member's own left out), its automated one the progress in the courses
 * that teach it (seed/team_dash.json "teamCourseProgress"). Every call needs the signed-in user
 * (userId: whose figures); parameters come in the query.
 * <ul>
 * <li>GET academies/career/actions.php?action=getCareerPaths (acadId, userId): {"allJobs": jobs not
 * followed, "paths": {"academy": {id, name, rank}, "stores": [...], "jobs": followed jobs, the
 * user's own job first}}. A rank is the member's place by strength in the first of those jobs among
 * the academy's members (TeamDashRoutes.academyMembers), a store's among those of the store's unit (their
 * profile's orgUnitId, seed/profile.json); the stores are the member's own.</li>
 * <li>GET ...?action=setJob | academies/career/path.php?follow=true (userId, jobId): the user now
 * follows the job; setJob answers the job, path.php {"result": "success"}.</li>
 * <li>GET ...?action=unfollowPath (userId, jobId): {"result": "success"}, "error" when the job was
 * not followed or is the user's own job.</li>
 * <li>GET ...?action=getEvleDor (jobId): {"job": job, "steps": its courses, with the member's
 * progress and yourSkill (the mean of the skills the course teaches)}.</li>
 * <li>GET ...?action=viewCourseSkills (courseId): {"skills": [...]} the course teaches.</li>
 * <li>GET ...?action=previewPath (acadId, userId, jobId): {"academy": {rank}, "stores" (ranked by the strength in this job), "target",
 * "yourSkill", "url": {follow, preview}}.</li>
 * </ul>
 * Vignettes, over "vignettes" (a story in sections, each with questions, their correct answer id
 * and the answer choices; passingScore in percent) and "vignetteAttempts" (userId, vid, current
 * section, answers by question id, finished, score, date_start, date_end once finished). Form parameters academyId, userId, vid. A vignette is
 * a step of its course (course_id) in seed/courses.json.
 * <ul>
 * <li>POST academies/vignette/actions/attempts.php?action=attempt_init: {"status": 200, "data":
 * {"vignette", "extra": {"message", "buttons": {"top": [{action: attempt_start | attempt_resume |
 * attempt_retake}]}}}}.</li>
 * <li>POST ...?action=attempt_start | attempt_resume | attempt_restart | attempt_retake: starts or
 * picks up the user's attempt; {"data": {"attempt": {id, current, remaining}, "story": {id, name,
 * story, sections}, "extra": {"message", "buttons": {"top": [], "bottom": []}}}}.</li>
 * <li>POST ...?action=get_section (index): {"data": {"section": {index, name, questions with the
 * user's answer (-1: none), answers}}}.</li>
 * <li>POST ...?action=save_progress (sectionIndex, userAnswers[i][id], userAnswers[i][answer]):
 * stores the answers and moves the attempt on; {"status": 200}.</li>
 * <li>POST ...?action=attempt_finish: scores the attempt (correct answers over questions; an answer is
 * the position of the choice in its section's answers).</li>
 * <li>POST ...?action=get_report: {"data": {"vignette", "settings", "stats": {passed,
 * attempt_score, passing_score}, "updateVignette": {vignetteStatus, vignetteId, courseId, score,
 * ...}}}.</li>
 * </ul>
 */
public class CareerVignRoutes implements Routes {

    private static final String ACTIONS = "/academies/career/actions.php?action=";
    private static final String ATTEMPTS = "/academies/vignette/actions/attempts.php?action=";

    @Override
    public void register(Router router) {
        router.get(ACTIONS + "getCareerPaths", CareerVignRoutes::careerPaths);
        router.get(ACTIONS + "setJob", r -> follow(r, true));
        router.get("/academies/career/path.php?follow=true", r -> follow(r, false));
        router.get(ACTIONS + "unfollowPath", CareerVignRoutes::unfollow);
        router.get(ACTIONS + "getEvleDor", CareerVignRoutes::evleDor);
        router.get(ACTIONS + "viewCourseSkills", CareerVignRoutes::courseSkills);
        router.get(ACTIONS + "previewPath", CareerVignRoutes::preview);
        router.post(ATTEMPTS + "attempt_init", CareerVignRoutes::vignetteInit);
        for (String action : new String[]{"attempt_start", "attempt_resume", "attempt_restart", "attempt_retake"}) {
            router.post(ATTEMPTS + action, r -> attempt(r, action));
        }
        router.post(ATTEMPTS + "get_section", CareerVignRoutes::section);
        router.post(ATTEMPTS + "save_progress", CareerVignRoutes::saveProgress);
        router.post(ATTEMPTS + "attempt_finish", CareerVignRoutes::finish);
        router.post(ATTEMPTS + "get_report", CareerVignRoutes::report);
    }

    static JSONObject follow(Request request, long userId, long jobId) {
        for (JSONObject f : request.store.where("careerFollows", "userId", userId)) {
            if (f.optLong("jobId") == jobId) {
                return f;
            }
        }
        return null;
    }

    /** The member's progress in a course ("teamCourseProgress"), 0 when not enrolled. */
    static int progress(Request request, long userId, long courseId) {
        for (JSONObject p : request.store.where("teamCourseProgress", "userId", userId)) {
            if (p.optLong("courseId") == courseId) {
                return p.optInt("progress");
            }
        }
        return 0;
    }

    /**
     * The member's standing in a skill of "skillItems": {manual, the managers' latest assessment (0 without
     * one), automated, the average progress in the courses that teach it ("careerCourseSkills"),
     * average, their mean}.
     */
    static int[] standing(Request request, long userId, long skillId) {
        int manual = Math.max(0, SkillsRoutes.score(request.store, userId, skillId, "skill", true));
        List<JSONObject> courses = request.store.where("careerCourseSkills", "skillId", skillId);
        int sum = 0;
        for (JSONObject c : courses) {
            sum += progress(request, userId, c.optLong("courseId"));
        }
        int automated = courses.isEmpty() ? 0 : sum / courses.size();
        return new int[]{manual, automated, (manual + automated) / 2};
    }

    /** A skill as the career screens read it: its name and the member's standing, as text. */
    static JSONObject skillJson(Request request, long userId, long skillId) throws JSONException {
        JSONObject item = request.store.byId("skillItems", skillId);
        int[] s = standing(request, userId, skillId);
        return new JSONObject().put("name", item == null ? "" : item.optString("name")).put("manual", String.valueOf(s[0]))
                .put("automated", String.valueOf(s[1])).put("average", String.valueOf(s[2]));
    }

    /** The job with the member's strength: its skills ("skillIds"), their means as scores, yourSkill the average. */
    static JSONObject jobJson(Request request, JSONObject job, JSONObject follow, long userId) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"id", "name", "url", "target"}) {
            out.put(key, job.opt(key));
        }
        JSONArray ids = job.optJSONArray("skillIds");
        JSONArray skills = new JSONArray();
        int[] sum = new int[3];
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject skill = skillJson(request, userId, ids.getLong(i));
            sum[0] += skill.getInt("manual");
            sum[1] += skill.getInt("automated");
            sum[2] += skill.getInt("average");
            skills.put(skill);
        }
        int n = Math.max(1, skills.length());
        out.put("skills", skills).put("yourSkill", sum[2] / n)
                .put("scores", new JSONObject().put("manual", sum[0] / n).put("automated", sum[1] / n).put("average", sum[2] / n));
        out.put("myJob", follow != null && follow.optBoolean("myJob"));
        return out;
    }

    /** The member's rank by strength in the job (yourSkill) among these members: 1 and one more for each stronger; 0 without a job. */
    static int rank(Request request, JSONObject job, long userId, List<JSONObject> members) throws JSONException {
        if (job == null) {
            return 0;
        }
        int mine = jobJson(request, job, null, userId).optInt("yourSkill");
        int rank = 1;
        for (JSONObject m : members) {
            rank += m.optLong("id") != userId && jobJson(request, job, null, m.optLong("id")).optInt("yourSkill") > mine ? 1 : 0;
        }
        return rank;
    }

    /** The member's stores (the academy's "careerStores" of the unit in their profile, orgUnitId), named as the unit, with their rank in the job among the unit's members. */
    static JSONArray stores(Request request, String academyId, JSONObject job, long userId) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject profile = request.store.byId("profiles", userId);
        long unit = profile == null ? 0 : profile.optLong("orgUnitId");
        List<JSONObject> members = new ArrayList<>();
        for (JSONObject m : TeamDashRoutes.academyMembers(request.store, request.longParam("acadId", 0))) {
            JSONObject p = request.store.byId("profiles", m.optLong("id"));
            if (p != null && p.optLong("orgUnitId") == unit) members.add(m);
        }
        for (JSONObject store : request.store.where("careerStores", "academyId", academyId)) {
            if (unit != 0 && store.optLong("unitId") == unit) {
                out.put(new JSONObject().put("id", store.optInt("id")).put("name", request.store.byId("orgUnits", unit).optString("name")).put("rank", rank(request, job, userId, members)));
            }
        }
        return out;
    }

    static Response careerPaths(Request request) throws JSONException {
        JSONObject me = request.user();
        String academyId = request.param("acadId", "");
        long userId = request.longParam("userId", me.optLong("id"));
        JSONArray allJobs = new JSONArray();
        JSONArray followed = new JSONArray();
        for (JSONObject job : request.store.where("careerJobs", "academyId", academyId)) {
            JSONObject f = follow(request, userId, job.optLong("id"));
            if (f == null) {
                allJobs.put(jobJson(request, job, null, userId));
            } else if (f.optBoolean("myJob")) {
                JSONArray reordered = new JSONArray().put(jobJson(request, job, f, userId));
                for (int i = 0; i < followed.length(); i++) {
                    reordered.put(followed.get(i));
                }
                followed = reordered;
            } else {
                followed.put(jobJson(request, job, f, userId));
            }
        }
        JSONObject academy = request.store.byId("academies", academyId);
        // Ranked by the strength in the first job shown, the member's own.
        JSONObject ranked = followed.length() == 0 ? null : request.store.byId("careerJobs", followed.getJSONObject(0).optLong("id"));
        JSONObject paths = new JSONObject();
        paths.put("academy", new JSONObject().put("id", academyId).put("name", academy == null ? "" : academy.optString("name"))
                .put("rank", rank(request, ranked, userId, TeamDashRoutes.academyMembers(request.store, request.longParam("acadId", 0)))));
        paths.put("stores", stores(request, academyId, ranked, userId));
        paths.put("jobs", followed);
        return Response.ok(new JSONObject().put("allJobs", allJobs).put("paths", paths));
    }

    static Response follow(Request request, boolean answerJob) throws JSONException {
        JSONObject me = request.user();
        long userId = request.longParam("userId", me.optLong("id"));
        long jobId = request.longParam("jobId", 0);
        JSONObject job = request.store.byId("careerJobs", jobId);
        if (job == null) {
            return Response.ok(new JSONObject().put("result", "error"));
        }
        JSONObject f = follow(request, userId, jobId);
        if (f == null) {
            f = request.store.insert("careerFollows", new JSONObject().put("userId", userId).put("jobId", jobId).put("myJob", false));
        }
        return Response.ok(answerJob ? jobJson(request, job, f, userId) : new JSONObject().put("result", "success"));
    }

    static Response unfollow(Request request) throws JSONException {
        JSONObject me = request.user();
        long userId = request.longParam("userId", me.optLong("id"));
        JSONObject f = follow(request, userId, request.longParam("jobId", 0));
        if (f == null || f.optBoolean("myJob")) {
            return Response.ok(new JSONObject().put("result", "error"));
        }
        request.store.delete("careerFollows", "id", f.opt("id"));
        return Response.ok(new JSONObject().put("result", "success"));
    }

    static Response evleDor(Request request) throws JSONException {
        JSONObject me = request.user();
        long userId = request.longParam("userId", me.optLong("id"));
        JSONObject job = request.store.byId("careerJobs", request.longParam("jobId", 0));
        if (job == null) {
            return Response.ok(new JSONObject().put("steps", new JSONArray()));
        }
        JSONObject out = new JSONObject();
        out.put("job", jobJson(request, job, follow(request, userId, job.optLong("id")), userId));
        JSONArray steps = new JSONArray();
        JSONArray seeded = job.optJSONArray("steps");
        for (int i = 0; seeded != null && i < seeded.length(); i++) {
            JSONObject step = new JSONObject(seeded.getJSONObject(i).toString());
            List<JSONObject> taught = request.store.where("careerCourseSkills", "courseId", step.optLong("id"));
            int sum = 0;
            for (JSONObject c : taught) {
                sum += standing(request, userId, c.optLong("skillId"))[2];
            }
            steps.put(step.put("progress", progress(request, userId, step.optLong("id"))).put("yourSkill", taught.isEmpty() ? 0 : sum / taught.size()));
        }
        out.put("steps", steps);
        return Response.ok(out);
    }

    static Response courseSkills(Request request) throws JSONException {
        long userId = request.longParam("userId", request.user().optLong("id"));
        JSONArray skills = new JSONArray();
        for (JSONObject c : request.store.where("careerCourseSkills", "courseId", request.param("courseId", ""))) {
            skills.put(skillJson(request, userId, c.optLong("skillId")));
        }
        return Response.ok(new JSONObject().put("skills", skills));
    }

    static Response preview(Request request) throws JSONException {
        long userId = request.longParam("userId", request.user().optLong("id"));
        JSONObject job = request.store.byId("careerJobs", request.longParam("jobId", 0));
        String academyId = request.param("acadId", "");
        JSONObject out = new JSONObject();
        out.put("academy", new JSONObject().put("rank", String.valueOf(rank(request, job, userId,
                TeamDashRoutes.academyMembers(request.store, request.longParam("acadId", 0))))));
        out.put("stores", stores(request, academyId, job, userId));
        out.put("target", job == null ? 0 : job.optInt("target"));
        out.put("yourSkill", job == null ? 0 : jobJson(request, job, null, userId).optInt("yourSkill"));
        out.put("url", new JSONObject().put("follow", "").put("preview", ""));
        return Response.ok(out);
    }

    // ---- vignettes

    static JSONObject ok(JSONObject data) throws JSONException {
        JSONObject out = new JSONObject().put("status", 200).put("message", "");
        return data == null ? out : out.put("data", data);
    }

    static JSONObject vignette(Request request) {
        return request.store.byId("vignettes", request.param("vid", ""));
    }

    static JSONObject vignetteJson(JSONObject v) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"id", "course_id", "type", "course", "assumption", "settings"}) {
            out.put(key, v.opt(key));
        }
        return out;
    }

    static JSONObject currentAttempt(Request request, long userId, long vid) {
        for (JSONObject a : request.store.where("vignetteAttempts", "userId", userId)) {
            if (a.optLong("vid") == vid && !a.optBoolean("finished")) {
                return a;
            }
        }
        return null;
    }

    static JSONObject lastAttempt(Request request, long userId, long vid) {
        JSONObject last = null;
        for (JSONObject a : request.store.where("vignetteAttempts", "userId", userId)) {
            if (a.optLong("vid") == vid) {
                last = a;
            }
        }
        return last;
    }

    static long userId(Request request) {
        return request.longParam("userId", request.user().optLong("id"));
    }

    static Response vignetteInit(Request request) throws JSONException {
        long userId = userId(request);
        JSONObject v = vignette(request);
        if (v == null) {
            return Response.ok(new JSONObject().put("status", 404).put("message", "Vignette not found"));
        }
        JSONObject open = currentAttempt(request, userId, v.optLong("id"));
        JSONObject last = lastAttempt(request, userId, v.optLong("id"));
        String action = open != null ? "attempt_resume" : last != null ? "attempt_retake" : "attempt_start";
        JSONObject button = new JSONObject().put("action", action).put("label", action.substring(8)).put("class", "").put("href", "");
        JSONObject extra = new JSONObject().put("message", "").put("providePassword", false)
                .put("buttons", new JSONObject().put("top", new JSONArray().put(button)).put("bottom", new JSONArray()));
        return Response.ok(ok(new JSONObject().put("vignette", vignetteJson(v)).put("extra", extra)));
    }

    static Response attempt(Request request, String action) throws JSONException {
        long userId = userId(request);
        JSONObject v = vignette(request);
        if (v == null) {
            return Response.ok(new JSONObject().put("status", 404).put("message", "Vignette not found"));
        }
        long vid = v.optLong("id");
        JSONObject a = currentAttempt(request, userId, vid);
        if (a != null && !"attempt_resume".equals(action)) {
            request.store.delete("vignetteAttempts", "id", a.opt("id"));
            a = null;
        }
        if (a == null) {
            a = request.store.insert("vignetteAttempts", new JSONObject().put("userId", userId).put("vid", vid)
                    .put("current", 1).put("answers", new JSONObject()).put("finished", false).put("date_start", System.currentTimeMillis() / 1000));
        }
        JSONObject attempt = new JSONObject().put("id", a.opt("id")).put("current", a.optInt("current", 1))
                .put("date_start", a.optLong("date_start")).put("remaining", 0);
        JSONObject story = new JSONObject().put("id", vid).put("name", v.optString("storyName")).put("story", v.optString("assumption"))
                .put("sections", v.optJSONArray("sections").length())
                .put("settings", new JSONObject().put("time_limit", new JSONObject().put("bool", false)));
        // While the attempt runs, no start, resume or retake button is offered.
        JSONObject extra = new JSONObject().put("message", "").put("providePassword", false).put("buttons",
                new JSONObject().put("top", new JSONArray()).put("bottom", new JSONArray()));
        return Response.ok(ok(new JSONObject().put("attempt", attempt).put("story", story).put("extra", extra)));
    }

    static JSONObject sectionAt(JSONObject v, int index) {
        JSONArray sections = v.optJSONArray("sections");
        for (int i = 0; sections != null && i < sections.length(); i++) {
            if (sections.optJSONObject(i).optInt("index") == index) {
                return sections.optJSONObject(i);
            }
        }
        return null;
    }

    static Response section(Request request) throws JSONException {
        long userId = userId(request);
        JSONObject v = vignette(request);
        JSONObject s = v == null ? null : sectionAt(v, (int) request.longParam("index", 1));
        if (s == null) {
            return Response.ok(new JSONObject().put("status", 404).put("message", "Section not found"));
        }
        JSONObject a = currentAttempt(request, userId, v.optLong("id"));
        JSONObject given = a == null ? new JSONObject() : a.optJSONObject("answers");
        JSONArray questions = new JSONArray();
        JSONArray source = s.optJSONArray("questions");
        for (int i = 0; i < source.length(); i++) {
            JSONObject q = source.optJSONObject(i);
            questions.put(new JSONObject().put("id", q.optInt("id")).put("name", q.optString("name"))
                    .put("answer", given.optInt(q.optString("id"), -1)));
        }
        JSONObject section = new JSONObject().put("index", s.optInt("index")).put("name", s.optString("name"))
                .put("questions", questions).put("answers", s.optJSONArray("answers"));
        return Response.ok(ok(new JSONObject().put("section", section)));
    }

    static Response saveProgress(Request request) throws JSONException {
        long userId = userId(request);
        JSONObject v = vignette(request);
        JSONObject a = v == null ? null : currentAttempt(request, userId, v.optLong("id"));
        if (a == null) {
            return Response.ok(new JSONObject().put("status", 404).put("message", "No attempt in progress"));
        }
        JSONObject answers = a.optJSONObject("answers");
        for (int i = 0; ; i++) {
            String id = formValue(request, "userAnswers[" + i + "][id]");
            if (id == null) {
                break;
            }
            answers.put(id, Integer.parseInt(formValue(request, "userAnswers[" + i + "][answer]")));
        }
        int index = (int) request.longParam("sectionIndex", a.optInt("current", 1));
        int next = Math.min(index + 1, v.optJSONArray("sections").length());
        request.store.update("vignetteAttempts", a.opt("id"), new JSONObject().put("answers", answers).put("current", next));
        return Response.ok(ok(null));
    }

    /** A form value, also under the key with a trailing "=" that the app sends. */
    static String formValue(Request request, String key) {
        String value = request.form.get(key);
        return value != null ? value : request.form.get(key + "=");
    }

    static Response finish(Request request) throws JSONException {
        long userId = userId(request);
        JSONObject v = vignette(request);
        JSONObject a = v == null ? null : currentAttempt(request, userId, v.optLong("id"));
        if (a == null) {
            return Response.ok(new JSONObject().put("status", 404).put("message", "No attempt in progress"));
        }
        int total = 0;
        int correct = 0;
        JSONObject answers = a.optJSONObject("answers");
        JSONArray sections = v.optJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) {
            JSONArray questions = sections.optJSONObject(i).optJSONArray("questions");
            JSONArray choices = sections.optJSONObject(i).optJSONArray("answers");
            for (int j = 0; j < questions.length(); j++) {
                JSONObject q = questions.optJSONObject(j);
                total++;
                // The app answers with the position of the choice in the section's answer list.
                int given = answers.optInt(q.optString("id"), -1);
                if (given >= 0 && given < choices.length() && choices.optJSONObject(given).optInt("id") == q.optInt("correct")) {
                    correct++;
                }
            }
        }
        int score = total == 0 ? 0 : correct * 100 / total;
        request.store.update("vignetteAttempts", a.opt("id"), new JSONObject().put("finished", true).put("score", score)
                .put("date_end", System.currentTimeMillis() / 1000));
        return Response.ok(ok(null));
    }

    static Response report(Request request) throws JSONException {
        long userId = userId(request);
        JSONObject v = vignette(request);
        JSONObject a = v == null ? null : lastAttempt(request, userId, v.optLong("id"));
        if (a == null || !a.optBoolean("finished")) {
            return Response.ok(new JSONObject().put("status", 404).put("message", "No finished attempt"));
        }
        int score = a.optInt("score");
        boolean passed = score >= v.optInt("passingScore");
        JSONObject stats = new JSONObject().put("passed", passed)
                .put("attempt_score", new JSONObject().put("label", "Your score").put("percent", score + "%").put("percent_img", ""))
                .put("passing_score", new JSONObject().put("label", "Passing score").put("percent", v.optInt("passingScore") + "%").put("percent_img", ""));
        JSONObject update = new JSONObject().put("vignetteStatus", passed ? "passed" : "failed").put("vignetteId", v.optLong("id"))
                .put("courseId", v.optLong("course_id")).put("score", score).put("status", passed ? 1 : 0).put("courseCompleted", false)
                .put("retake", !passed);
        JSONObject data = new JSONObject().put("vignette", vignetteJson(v)).put("settings", new JSONObject().put("hide_score", "false"))
                .put("stats", stats).put("updateVignette", update);
        return Response.ok(ok(data));
    }
}

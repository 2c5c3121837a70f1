package server.routes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.Request;
import server.Response;
import server.Router;
import server.Routes;
import server.Store;

/**
 * Exams: the uploads of the offline queue (OfflineSyncManager), each a JSON body of the signed-in
 * user (Bearer token), over seed/exams.json ("examQuestions" {id, examId, points}, "examAttemptsTaken"
 * {id, examId, userId, ...}). Answers, time and finished attempts are written to the store
 * ("examAnswers", "examTimes", "examAttemptsTaken"), so later reads see them.
 * <ul>
 * <li>POST mobile/exams2.php?action=send_attempt_batch {"answers": [{id (question), examId,
 * attemptId, points, status, realstatus, type, youranswer, spendTime}]}: an answer to a question of
 * an attempt of the user is stored (a later one replaces it), with the question's points when the answer
 * is right ({@link #right}), else 0; {"data": {"error": "",
 * "submittedQuestions": [{attemptId, questionIds}], "failedQuestions": [...] (unknown attempt or
 * question), "deletedQuestions": []}}.</li>
 * <li>POST exams/actions/json/actions.php?action=add_time_batch {"times": [{attemptId, timeAdded}]}:
 * seconds added to the attempt's time; {"data": {"error": "", "submittedTimeAttemptIds",
 * "failedTimeAttemptIds" (unknown attempt), "deletedTimeAttemptIds": []}}.</li>
 * <li>POST mobile/exams2.php?action=submit_exam_batch {"examAttempts": [{attemptId, examId,
 * date_end, time_spent, progress, score, last, max}]}: the attempt is finished, its score the points of its
 * stored answers and passed when that is at least the exam's pass_percentage of the full score; {"data": {"error": "", "submittedExams": [{examId, attemptIds}],
 * "failedExams": [...], "deletedExams": [], "updateExams": []}}.</li>
 * <li>GET mobile/exams2.php?action=get_info&amp;exam_id=E and POST ...?action=start_exam: see
 * {@link #info} and {@link #start}; seed "exams" {id, academyId (the employees dashboards of
 * TeamDashRoutes list an academy's exams from this same collection), name, description, image, pass_percentage,
 * retake_limit (0 none), courseId, course_title, instructions, passText, failText, seeScoreSetting (the
 * best attempt is shown), canViewResults (answers can be reviewed), sections, videoData (a video exam's)}.</li>
 * <li>Results and history: POST mobile/exams2.php?action=dashboard_get_exam_attempt {exam_id, user_id,
 * attemptId} ({@link #attemptResults}); POST ajax/employeeDashboard/actions.php?action=getUserExams
 * and academies/panel/organize/actions.php?action=getExamHistory {examId, userId, myDashboard}
 * ({@link #userExam}, {@link #history}). Another member's attempts are open to a signed-in user of
 * the same academy (TeamDashRoutes.academyMembers).</li>
 * <li>Attempt management (exams/panel/actions/actions.php): newExamAttemptByAdmin, editExamAttemptPoints,
 * deleteExamAttempt, restoreExamAttemptByAdmin; and exams/actions/json/actions.php?action=grantAttempts
 * {examId, userId, number}: extra attempts ("examGrants") over the exam's retake limit.</li>
 * </ul>
 */
public class ExamsRoutes implements Routes {

    @Override
    public void register(Router router) {
        router.post("/mobile/exams2.php?action=send_attempt_batch", ExamsRoutes::sendAnswers);
        router.post("/exams/actions/json/actions.php?action=add_time_batch", ExamsRoutes::addTime);
        router.post("/mobile/exams2.php?action=submit_exam_batch", ExamsRoutes::submitAttempts);
        router.get("/mobile/exams2.php?action=get_info", ExamsRoutes::info);
        router.post("/mobile/exams2.php?action=start_exam", ExamsRoutes::start);
        router.post("/mobile/exams2.php?action=dashboard_get_exam_attempt", ExamsRoutes::attemptResults);
        router.post("/ajax/employeeDashboard/actions.php?action=getUserExams", ExamsRoutes::userExam);
        router.post("/academies/panel/organize/actions.php?action=getExamHistory", ExamsRoutes::history);
        router.post("/exams/panel/actions/actions.php?action=newExamAttemptByAdmin", ExamsRoutes::createAttempt);
        router.post("/exams/panel/actions/actions.php?action=editExamAttemptPoints", ExamsRoutes::editPoints);
        router.post("/exams/panel/actions/actions.php?action=deleteExamAttempt", ExamsRoutes::deleteAttempt);
        router.post("/exams/panel/actions/actions.php?action=restoreExamAttemptByAdmin", ExamsRoutes::restoreAttempt);
        router.post("/exams/actions/json/actions.php?action=grantAttempts", ExamsRoutes::grantAttempts);
    }

    /** The user's attempts of an exam, newest first. */
    static List<JSONObject> attemptsOf(Request request, long userId, long examId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : request.store.where("examAttemptsTaken", "examId", examId)) {
            if (a.optLong("userId") == userId) out.add(0, a);
        }
        return out;
    }

    static int fullScore(Request request, long examId) {
        int full = 0;
        for (JSONObject q : request.store.where("examQuestions", "examId", examId)) full += q.optInt("points");
        return full;
    }

    static JSONObject attemptInfo(JSONObject a, int fullScore, int passPercentage) throws JSONException {
        JSONObject info = new JSONObject().put("attempt_id", a.optLong("id")).put("score", (int) a.optDouble("score", 0))
                .put("full_score", fullScore).put("last", a.optLong("last")).put("pass_percentage", passPercentage)
                .put("pass", a.optBoolean("pass")).put("progress", a.optBoolean("pass") ? "pass" : "fail")
                .put("date_start", a.optString("date_start"));
        if (a.has("date_end")) info.put("date_end", a.optString("date_end")).put("dateInfo", new JSONObject().put("int", epochSeconds(a.optString("date_end"))));
        return info;
    }

    /** A stored "yyyy-MM-dd HH:mm:ss" time (GMT) in epoch seconds, as the attempt's dateInfo carries its end. */
    static long epochSeconds(String time) {
        try {
            return java.time.LocalDateTime.parse(time.replace(' ', 'T')).toEpochSecond(java.time.ZoneOffset.UTC);
        } catch (java.time.DateTimeException e) {
            return 0;
        }
    }

    /** GET ...?action=get_info&exam_id=E: the exam and its sections with the user's attempts (best and last) and the buttons they allow. */
    static Response info(Request request) throws JSONException {
        long userId = request.user().optLong("id");
        long examId = request.longParam("exam_id", 0);
        JSONObject exam = request.store.byId("exams", examId);
        if (exam == null) return Response.error(404, "No such exam");
        List<JSONObject> attempts = liveAttempts(request, userId, examId);
        int full = fullScore(request, examId);
        int pass = exam.optInt("pass_percentage");
        JSONObject best = null;
        boolean open = false;
        for (JSONObject a : attempts) {
            if (!a.optBoolean("finished")) open = true;
            else if (best == null || a.optDouble("score") > best.optDouble("score")) best = a;
        }
        int limit = exam.optInt("retake_limit");
        boolean canRetake = limit == 0 || attempts.size() < limit + granted(request, userId, examId);
        JSONObject out = new JSONObject().put("id", examId).put("name", exam.optString("name"))
                .put("description", exam.optString("description")).put("type", new JSONObject().put("id", 1).put("name", "Exam"))
                .put("attempts", attempts.size()).put("pass_percentage", pass)
                .put("buttons", new JSONObject().put("start", attempts.isEmpty()).put("restart", false)
                        .put("retake", !attempts.isEmpty() && !open && canRetake).put("resume", open))
                .put("course", new JSONObject().put("id", exam.optLong("courseId")).put("name", exam.optString("course_title")))
                .put("instructions", exam.optString("instructions")).put("pass", exam.optString("passText"))
                .put("fail", exam.optString("failText")).put("view_score", true).put("ordertype", "1")
                .put("retake", canRetake).put("skip", true).put("retake_limit", limit)
                .put("seeScoreSetting", exam.optBoolean("seeScoreSetting")).put("canViewResults", exam.optBoolean("canViewResults"))
                .put("sections", exam.optJSONArray("sections"));
        if (!attempts.isEmpty()) {
            out.put("last_attempt", attemptInfo(attempts.get(0), full, pass));
            if (best != null) out.put("best_attempt", attemptInfo(best, full, pass));
        }
        return Response.ok(out);
    }

    /**
     * POST ...?action=start_exam&exam_id=E&exam_action=start|retake|resume: resume returns the open
     * attempt, otherwise a new attempt is stored; the reply carries its id, the sections and the
     * questions (with the answers already given to this attempt), full_score and pass_percentage; a video exam's
     * "videoData" {url, thumbnail} as the exam has it.
     */
    static Response start(Request request) throws JSONException {
        long userId = request.user().optLong("id");
        long examId = request.longParam("exam_id", 0);
        JSONObject exam = request.store.byId("exams", examId);
        if (exam == null) return Response.error(404, "No such exam");
        JSONObject attempt = null;
        if ("resume".equals(request.param("exam_action", ""))) {
            for (JSONObject a : liveAttempts(request, userId, examId)) {
                if (!a.optBoolean("finished")) { attempt = a; break; }
            }
        }
        if (attempt == null) {
            attempt = request.store.insert("examAttemptsTaken", new JSONObject().put("examId", examId).put("userId", userId)
                    .put("date_start", Store.now()).put("time_spent", 0).put("finished", false));
        }
        JSONArray questions = new JSONArray();
        for (JSONObject q : request.store.where("examQuestions", "examId", examId)) {
            JSONObject question = new JSONObject(q.toString());
            JSONObject given = request.store.first("examAnswers", "key", attempt.optLong("id") + ":" + q.optLong("id"));
            if (given != null) {
                question.put("attempt", new JSONObject().put("youranswer", given.opt("youranswer")).put("status", given.optInt("status"))
                        .put("realstatus", given.optInt("realstatus")).put("points", given.optInt("points")).put("spendTime", 0));
            }
            questions.put(question);
        }
        return Response.ok(new JSONObject().put("attempt_id", attempt.optLong("id")).put("sections", exam.optJSONArray("sections"))
                .put("questions", questions).put("full_score", fullScore(request, examId))
                .put("pass_percentage", exam.optInt("pass_percentage")).put("date_start", 0).put("remainingMillis", 0)
                .putOpt("videoData", exam.optJSONObject("videoData")));
    }

    /** The user's attempt with this id, or null. */
    static JSONObject attemptOf(Request request, long userId, long attemptId) {
        JSONObject attempt = request.store.byId("examAttemptsTaken", attemptId);
        return attempt != null && attempt.optLong("userId") == userId ? attempt : null;
    }

    static Response sendAnswers(Request request) throws JSONException {
        long userId = request.user().optLong("id");
        JSONArray answers = request.jsonObject().optJSONArray("answers");
        Map<Long, JSONArray> submitted = new LinkedHashMap<>();
        Map<Long, JSONArray> failed = new LinkedHashMap<>();
        for (int i = 0; answers != null && i < answers.length(); i++) {
            JSONObject a = answers.getJSONObject(i);
            long attemptId = a.optLong("attemptId");
            long questionId = a.optLong("id");
            JSONObject attempt = attemptOf(request, userId, attemptId);
            JSONObject question = request.store.byId("examQuestions", questionId);
            boolean known = attempt != null && question != null && question.optLong("examId") == attempt.optLong("examId");
            (known ? submitted : failed).computeIfAbsent(attemptId, k -> new JSONArray()).put(questionId);
            if (known) {
                String key = attemptId + ":" + questionId;
                request.store.delete("examAnswers", "key", key);
                request.store.insert("examAnswers", new JSONObject().put("key", key).put("attemptId", attemptId)
                        .put("questionId", questionId).put("userId", userId)
                        .put("points", right(question, a.opt("youranswer")) ? question.optInt("points") : 0)
                        .put("status", a.optInt("status")).put("realstatus", a.optInt("realstatus"))
                        .put("youranswer", a.opt("youranswer")));
            }
        }
        return Response.ok(new JSONObject().put("data", new JSONObject().put("error", "")
                .put("submittedQuestions", byAttempt(submitted, "attemptId", "questionIds"))
                .put("failedQuestions", byAttempt(failed, "attemptId", "questionIds"))
                .put("deletedQuestions", new JSONArray())));
    }

    /**
     * Whether the answer given is right, by the question's type: 1 and 3 (single choice, true/false) the index of a
     * correct answer; 2 (multiple choice) exactly the indexes of the correct ones; 4 (gaps) each gap's text among
     * its accepted ones (case and outer spaces aside); 5 (matching) each position holding its own pair. 6 (free
     * text) waits for a grader, so it earns nothing here.
     */
    static boolean right(JSONObject question, Object given) {
        JSONArray answers = question.optJSONArray("answers");
        if (answers == null || given == null) return false;
        JSONArray list = given instanceof JSONArray ? (JSONArray) given : null;
        switch (question.optInt("type")) {
            case 1:
            case 3:
                JSONObject chosen = given instanceof Number ? answers.optJSONObject(((Number) given).intValue()) : null;
                return chosen != null && chosen.optBoolean("correct");
            case 2:
                if (list == null) return false;
                java.util.Set<Integer> picked = new java.util.HashSet<>();
                for (int i = 0; i < list.length(); i++) picked.add(list.optInt(i, -1));
                for (int i = 0; i < answers.length(); i++) {
                    if (answers.optJSONObject(i).optBoolean("correct") != picked.contains(i)) return false;
                }
                return true;
            case 4:
                if (list == null || list.length() < answers.length()) return false;
                for (int i = 0; i < answers.length(); i++) {
                    boolean found = false;
                    JSONArray accepted = answers.optJSONObject(i).optJSONArray("answer");
                    for (int j = 0; accepted != null && j < accepted.length(); j++) {
                        found |= list.optString(i).trim().equalsIgnoreCase(accepted.optString(j).trim());
                    }
                    if (!found) return false;
                }
                return true;
            case 5:
                if (list == null || list.length() != answers.length()) return false;
                for (int i = 0; i < list.length(); i++) {
                    if (list.optInt(i, -1) != i) return false;
                }
                return true;
            default:
                return false;
        }
    }

    static Response addTime(Request request) throws JSONException {
        long userId = request.user().optLong("id");
        JSONArray times = request.jsonObject().optJSONArray("times");
        JSONArray submitted = new JSONArray();
        JSONArray failed = new JSONArray();
        for (int i = 0; times != null && i < times.length(); i++) {
            JSONObject t = times.getJSONObject(i);
            long attemptId = t.optLong("attemptId");
            JSONObject attempt = attemptOf(request, userId, attemptId);
            if (attempt == null) {
                failed.put(attemptId);
                continue;
            }
            request.store.update("examAttemptsTaken", attemptId,
                    new JSONObject().put("time_spent", attempt.optLong("time_spent") + t.optLong("timeAdded")));
            submitted.put(attemptId);
        }
        return Response.ok(new JSONObject().put("data", new JSONObject().put("error", "")
                .put("submittedTimeAttemptIds", submitted).put("failedTimeAttemptIds", failed)
                .put("deletedTimeAttemptIds", new JSONArray())));
    }

    static Response submitAttempts(Request request) throws JSONException {
        long userId = request.user().optLong("id");
        JSONArray attempts = request.jsonObject().optJSONArray("examAttempts");
        Map<Long, JSONArray> submitted = new LinkedHashMap<>();
        Map<Long, JSONArray> failed = new LinkedHashMap<>();
        for (int i = 0; attempts != null && i < attempts.length(); i++) {
            JSONObject a = attempts.getJSONObject(i);
            long attemptId = a.optLong("attemptId");
            long examId = a.optLong("examId");
            JSONObject attempt = attemptOf(request, userId, attemptId);
            if (attempt == null || attempt.optLong("examId") != examId) {
                failed.computeIfAbsent(examId, k -> new JSONArray()).put(attemptId);
                continue;
            }
            int score = 0;
            for (JSONObject given : request.store.where("examAnswers", "attemptId", attemptId)) score += given.optInt("points");
            JSONObject exam = request.store.byId("exams", examId);
            request.store.update("examAttemptsTaken", attemptId, new JSONObject()
                    .put("date_end", a.optString("date_end")).put("score", score)
                    .put("pass", exam != null && percent(score, fullScore(request, examId)) >= exam.optInt("pass_percentage")).put("last", a.optLong("last"))
                    .put("time_spent", attempt.optLong("time_spent") + a.optLong("time_spent")).put("finished", true));
            submitted.computeIfAbsent(examId, k -> new JSONArray()).put(attemptId);
        }
        return Response.ok(new JSONObject().put("data", new JSONObject().put("error", "")
                .put("submittedExams", byAttempt(submitted, "examId", "attemptIds"))
                .put("failedExams", byAttempt(failed, "examId", "attemptIds"))
                .put("deletedExams", new JSONArray()).put("updateExams", new JSONArray())));
    }

    /** Extra attempts granted to the user on the exam. */
    static int granted(Request request, long userId, long examId) {
        int extra = 0;
        for (JSONObject g : request.store.where("examGrants", "userId", userId)) {
            if (g.optLong("examId") == examId) extra += g.optInt("number");
        }
        return extra;
    }

    /** The user whose attempts are asked for: the signed-in one, or a member of the same academy; else -1. */
    static long memberOf(Request request, long userId) {
        JSONObject me = request.user();
        if (userId <= 0 || userId == me.optLong("id")) return me.optLong("id");
        for (JSONObject member : TeamDashRoutes.academyMembers(request.store, me.optLong("currentAcademyId"))) {
            if (member.optLong("id") == userId) return userId;
        }
        return -1;
    }

    static int percent(int points, int full) {
        return full == 0 ? 0 : points * 100 / full;
    }

    /** POST dashboard_get_exam_attempt {exam_id, user_id, attemptId}: the attempt's questions with the answers given. */
    static Response attemptResults(Request request) throws JSONException {
        long userId = memberOf(request, request.longParam("user_id", 0));
        if (userId < 0) return Response.error(403, "Not a member of your academy");
        JSONObject attempt = attemptOf(request, userId, request.longParam("attemptId", 0));
        if (attempt == null || attempt.optBoolean("deleted") || !attempt.optBoolean("finished")
                || ("1".equals(attempt.optString("byAdmin")) && !attempt.optBoolean("realAttempt"))) {
            return Response.ok(new JSONObject().put("message", "Details are not available"));
        }
        long examId = attempt.optLong("examId");
        JSONObject exam = request.store.byId("exams", examId);
        JSONArray questions = new JSONArray();
        for (JSONObject q : request.store.where("examQuestions", "examId", examId)) {
            JSONObject question = new JSONObject(q.toString());
            JSONObject given = request.store.first("examAnswers", "key", attempt.optLong("id") + ":" + q.optLong("id"));
            if (given != null) {
                question.put("attempt", new JSONObject().put("youranswer", given.opt("youranswer")).put("status", given.optInt("status"))
                        .put("realstatus", given.optInt("realstatus")).put("points", given.optInt("points")).put("spendTime", 0));
            }
            questions.put(question);
        }
        return Response.ok(new JSONObject().put("questions", questions).put("sections", exam.optJSONArray("sections"))
                .put("byAdmin", "1".equals(attempt.optString("byAdmin"))));
    }

    /** The member's attempts of the exam that are not deleted, newest first. */
    static List<JSONObject> liveAttempts(Request request, long userId, long examId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : attemptsOf(request, userId, examId)) {
            if (!a.optBoolean("deleted")) out.add(a);
        }
        return out;
    }

    /**
     * POST getUserExams {examId, userId}: the member, the exam and the member's standing in it (best
     * finished attempt in "general", "-" without one; best and last attempt times in epoch seconds).
     */
    static Response userExam(Request request) throws JSONException {
        long userId = memberOf(request, request.longParam("userId", 0));
        if (userId < 0) return Response.error(403, "Not a member of your academy");
        long examId = request.longParam("examId", 0);
        if (examId == 0) return userExams(request, userId);
        JSONObject exam = request.store.byId("exams", examId);
        if (exam == null) return Response.error(404, "No such exam");
        JSONObject member = TeamDashRoutes.member(request.store, userId);
        JSONObject user = member != null ? member : request.user();
        List<JSONObject> attempts = liveAttempts(request, userId, examId);
        int full = fullScore(request, examId);
        JSONObject best = null;
        long seconds = 0;
        for (JSONObject a : attempts) {
            seconds += a.optLong("time_spent");
            if (a.optBoolean("finished") && (best == null || a.optDouble("score") > best.optDouble("score"))) best = a;
        }
        int limit = exam.optInt("retake_limit");
        boolean isMe = userId == request.user().optLong("id");
        JSONObject data = new JSONObject().put("photo", exam.optString("image")).put("name", exam.optString("name"))
                .put("user_photo", user.optString("photo", user.optString("image"))).put("user_name", user.optString("name", user.optString("firstName")))
                .put("surname", user.optString("surname", user.optString("lastName"))).put("attempts", attempts.size())
                .put("canGrantAttempts", !isMe && limit > 0 && attempts.size() >= limit + granted(request, userId, examId))
                .put("total_exam_hours", String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60))
                .put("noAttemptsStatus", attempts.isEmpty() ? "Not started" : best == null ? "In progress" : "");
        if (best != null) {
            int points = (int) best.optDouble("score");
            data.put("general", new JSONObject().put("score", String.valueOf(percent(points, full)))
                    .put("points", points + "/" + full).put("status", best.optBoolean("pass") ? "1" : "-1")
                    .put("statusText", best.optBoolean("pass") ? "Passed" : "Failed"));
            data.put("bestAttemptTimestamp", epochSeconds(best.optString("date_end")));
        } else {
            data.put("general", new JSONObject().put("score", "-").put("points", "").put("status", "0").put("statusText", ""));
        }
        if (!attempts.isEmpty()) {
            JSONObject last = attempts.get(0);
            data.put("lastAttemptTimestamp", epochSeconds(last.optString("date_end", last.optString("date_start"))));
        }
        return Response.ok(new JSONObject().put("data", data));
    }

    /**
     * POST getUserExams {userId, offset, ...} without an examId: the exams the member has attempts of,
     * {"data": {"exams": [{id, name, photo, course_title, noAttemptsStatus, general: best attempt's
     * score, points, status, statusText}], "more"}}.
     */
    static Response userExams(Request request, long userId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject exam : request.store.list("exams")) {
            long examId = exam.optLong("id");
            List<JSONObject> attempts = liveAttempts(request, userId, examId);
            if (attempts.isEmpty()) continue;
            JSONObject best = null;
            for (JSONObject a : attempts) {
                if (a.optBoolean("finished") && (best == null || a.optDouble("score") > best.optDouble("score"))) best = a;
            }
            JSONObject row = new JSONObject().put("id", examId).put("name", exam.optString("name")).put("photo", exam.optString("image"))
                    .put("course_title", exam.optString("course_title")).put("showScore", true)
                    .put("noAttemptsStatus", best == null ? "In progress" : "");
            int points = best == null ? 0 : (int) best.optDouble("score"), full = fullScore(request, examId);
            row.put("general", new JSONObject().put("score", String.valueOf(percent(points, full))).put("points", points + "/" + full)
                    .put("status", best == null ? "0" : best.optBoolean("pass") ? "1" : "-1")
                    .put("statusText", best == null ? "In progress" : best.optBoolean("pass") ? "Passed" : "Failed"));
            list.put(row);
        }
        int offset = (int) request.longParam("offset", 0);
        JSONArray page = new JSONArray();
        for (int i = offset; i < list.length() && i < offset + 10; i++) page.put(list.get(i));
        return Response.ok(new JSONObject().put("data", new JSONObject().put("exams", page).put("more", offset + 10 < list.length())));
    }

    /** POST getExamHistory {examId, userId (absent on one's own dashboard)}: the attempts and what the viewer may do with them. */
    static Response history(Request request) throws JSONException {
        long userId = memberOf(request, request.longParam("userId", 0));
        if (userId < 0) return Response.error(403, "Not a member of your academy");
        long examId = request.longParam("examId", 0);
        JSONObject exam = request.store.byId("exams", examId);
        if (exam == null) return Response.error(404, "No such exam");
        boolean manage = userId != request.user().optLong("id");
        int full = fullScore(request, examId);
        JSONArray history = new JSONArray();
        for (JSONObject a : liveAttempts(request, userId, examId)) {
            boolean finished = a.optBoolean("finished");
            int points = (int) a.optDouble("score", 0);
            boolean byAdmin = "1".equals(a.optString("byAdmin"));
            history.put(new JSONObject().put("id", String.valueOf(a.optLong("id"))).put("attempt_id", a.optLong("id"))
                    .put("points_get", finished ? String.valueOf(points) : "").put("points_all", finished ? String.valueOf(full) : "")
                    .put("status", finished ? (a.optBoolean("pass") ? "1" : "-1") : "0")
                    .put("statusText", finished ? (a.optBoolean("pass") ? "Passed" : "Failed") : "In progress")
                    .put("score", finished ? percent(points, full) : -1).put("showScore", finished).put("showDetails", finished)
                    .put("byAdmin", byAdmin ? "1" : "").put("realAttempt", !byAdmin || a.optBoolean("realAttempt"))
                    .put("comment", a.optString("comment", "")).put("dateUTC", a.optString("date_end", a.optString("date_start"))));
        }
        JSONObject settings = new JSONObject().put("isScormExam", false).put("canEditScore", manage).put("showSettings", true)
                .put("canDelete", manage).put("canAdd", manage).put("pass_score", String.valueOf(exam.optInt("pass_percentage")))
                .put("full_score", String.valueOf(full)).put("scoreTypeLabel", "Score")
                .put("examsWordings", new JSONObject().put("passed", "Passed").put("failed", "Failed"));
        return Response.ok(new JSONObject().put("history", history).put("settings", settings));
    }

    /** The member's attempt named in the body, checked against the exam; null when it is not theirs. */
    static JSONObject managedAttempt(Request request) {
        long userId = memberOf(request, request.longParam("userId", 0));
        JSONObject attempt = attemptOf(request, userId, request.longParam("attemptId", 0));
        return attempt != null && attempt.optLong("examId") == request.longParam("examId", 0) ? attempt : null;
    }

    static boolean passes(Request request, long examId, int points) {
        JSONObject exam = request.store.byId("exams", examId);
        return percent(points, fullScore(request, examId)) >= exam.optInt("pass_percentage");
    }

    /** POST newExamAttemptByAdmin {examId, userId, newPoints, comment, date}: a finished attempt marked as made by an admin. */
    static Response createAttempt(Request request) throws JSONException {
        long userId = memberOf(request, request.longParam("userId", 0));
        if (userId < 0) return Response.error(403, "Not a member of your academy");
        long examId = request.longParam("examId", 0);
        if (request.store.byId("exams", examId) == null) return Response.error(404, "No such exam");
        int points = Math.min((int) request.longParam("newPoints", 0), fullScore(request, examId));
        String date = request.param("date") != null ? request.param("date") + " 12:00:00" : Store.now();
        JSONObject a = request.store.insert("examAttemptsTaken", new JSONObject().put("examId", examId).put("userId", userId)
                .put("date_start", date).put("date_end", date).put("time_spent", 0).put("score", points)
                .put("pass", passes(request, examId, points)).put("finished", true).put("byAdmin", "1").put("realAttempt", false)
                .put("comment", java.net.URLDecoder.decode(request.param("comment", ""), java.nio.charset.StandardCharsets.UTF_8)));
        return Response.ok(new JSONObject().put("status", 1).put("attemptId", a.optLong("id")));
    }

    /** POST editExamAttemptPoints {attemptId, examId, userId, newPoints, comment, date}: the score set by an admin (the first one kept for restore). */
    static Response editPoints(Request request) throws JSONException {
        JSONObject a = managedAttempt(request);
        if (a == null || !a.optBoolean("finished")) return Response.error(404, "No such attempt");
        long examId = a.optLong("examId");
        int points = Math.min((int) request.longParam("newPoints", 0), fullScore(request, examId));
        JSONObject fields = new JSONObject().put("score", points).put("pass", passes(request, examId, points))
                .put("byAdmin", "1").put("comment", java.net.URLDecoder.decode(request.param("comment", ""), java.nio.charset.StandardCharsets.UTF_8));
        String end = a.optString("date_end");
        if (request.param("date") != null) fields.put("date_end", request.param("date") + (end.length() > 10 ? end.substring(10) : " 12:00:00"));
        if (!"1".equals(a.optString("byAdmin"))) {
            fields.put("realAttempt", true).put("originalScore", a.optDouble("score", 0)).put("originalPass", a.optBoolean("pass"));
        }
        request.store.update("examAttemptsTaken", a.optLong("id"), fields);
        return Response.ok(new JSONObject().put("status", 1));
    }

    /** POST deleteExamAttempt {attemptId, examId, userId}: the attempt leaves the member's history. */
    static Response deleteAttempt(Request request) throws JSONException {
        JSONObject a = managedAttempt(request);
        if (a == null) return Response.error(404, "No such attempt");
        request.store.update("examAttemptsTaken", a.optLong("id"), new JSONObject().put("deleted", true));
        return Response.ok(new JSONObject().put("status", 1));
    }

    /** POST restoreExamAttemptByAdmin {attemptId, examId, userId}: an attempt an admin edited gets back the score it was taken with. */
    static Response restoreAttempt(Request request) throws JSONException {
        JSONObject a = managedAttempt(request);
        if (a == null || !"1".equals(a.optString("byAdmin")) || !a.optBoolean("realAttempt")) return Response.error(404, "No edited attempt");
        request.store.update("examAttemptsTaken", a.optLong("id"), new JSONObject().put("score", a.optDouble("originalScore", 0))
                .put("pass", a.optBoolean("originalPass")).put("byAdmin", "").put("comment", ""));
        return Response.ok(new JSONObject().put("status", 1));
    }

    /** POST grantAttempts {examId, userId, number}: more attempts for the member beyond the retake limit. */
    static Response grantAttempts(Request request) throws JSONException {
        long userId = memberOf(request, request.longParam("userId", 0));
        if (userId < 0) return Response.error(403, "Not a member of your academy");
        long examId = request.longParam("examId", 0);
        if (request.store.byId("exams", examId) == null) return Response.error(404, "No such exam");
        int number = Math.max(1, (int) request.longParam("number", 1));
        request.store.insert("examGrants", new JSONObject().put("examId", examId).put("userId", userId).put("number", number));
        return Response.ok(new JSONObject().put("status", 1).put("message", "Attempts granted"));
    }

    static JSONArray byAttempt(Map<Long, JSONArray> ids, String keyName, String listName) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<Long, JSONArray> e : ids.entrySet()) {
            out.add(new JSONObject().put(keyName, e.getKey()).put(listName, e.getValue()));
        }
        return new JSONArray(out);
    }
}

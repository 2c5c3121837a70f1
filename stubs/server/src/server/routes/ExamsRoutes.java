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

/**
 * Exams: the uploads of the offline queue (OfflineSyncManager), each a JSON body of the signed-in
 * user (Bearer token), over seed/exams.json ("examQuestions" {id, examId, points}, "examAttemptsTaken"
 * {id, examId, userId, ...}). Answers, time and finished attempts are written to the store
 * ("examAnswers", "examTimes", "examAttemptsTaken"), so later reads see them.
 * <ul>
 * <li>POST mobile/exams2.php?action=send_attempt_batch {"answers": [{id (question), examId,
 * attemptId, points, status, realstatus, type, youranswer, spendTime}]}: an answer to a question of
 * an attempt of the user is stored (a later one replaces it); {"data": {"error": "",
 * "submittedQuestions": [{attemptId, questionIds}], "failedQuestions": [...] (unknown attempt or
 * question), "deletedQuestions": []}}.</li>
 * <li>POST exams/actions/json/actions.php?action=add_time_batch {"times": [{attemptId, timeAdded}]}:
 * seconds added to the attempt's time; {"data": {"error": "", "submittedTimeAttemptIds",
 * "failedTimeAttemptIds" (unknown attempt), "deletedTimeAttemptIds": []}}.</li>
 * <li>POST mobile/exams2.php?action=submit_exam_batch {"examAttempts": [{attemptId, examId,
 * date_end, time_spent, progress, score, last, max}]}: the attempt is finished with that score
 * ("pass"/"fail" in progress); {"data": {"error": "", "submittedExams": [{examId, attemptIds}],
 * "failedExams": [...], "deletedExams": [], "updateExams": []}}.</li>
 * <li>GET mobile/exams2.php?action=get_info&amp;exam_id=E and POST ...?action=start_exam: see
 * {@link #info} and {@link #start}; seed "exams" {id, name, description, pass_percentage,
 * retake_limit (0 none), courseId, course_title, instructions, passText, failText, sections}.</li>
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
        if (a.has("date_end")) info.put("date_end", a.optString("date_end")).put("dateInfo", new JSONObject().put("int", 0));
        return info;
    }

    /** GET ...?action=get_info&exam_id=E: the exam with the user's attempts (best and last) and the buttons they allow. */
    static Response info(Request request) throws JSONException {
        long userId = request.user().optLong("id");
        long examId = request.longParam("exam_id", 0);
        JSONObject exam = request.store.byId("exams", examId);
        if (exam == null) return Response.error(404, "No such exam");
        List<JSONObject> attempts = attemptsOf(request, userId, examId);
        int full = fullScore(request, examId);
        int pass = exam.optInt("pass_percentage");
        JSONObject best = null;
        boolean open = false;
        for (JSONObject a : attempts) {
            if (!a.optBoolean("finished")) open = true;
            else if (best == null || a.optDouble("score") > best.optDouble("score")) best = a;
        }
        int limit = exam.optInt("retake_limit");
        boolean canRetake = limit == 0 || attempts.size() < limit;
        JSONObject out = new JSONObject().put("id", examId).put("name", exam.optString("name"))
                .put("description", exam.optString("description")).put("type", new JSONObject().put("id", 1).put("name", "Exam"))
                .put("attempts", attempts.size()).put("pass_percentage", pass)
                .put("buttons", new JSONObject().put("start", attempts.isEmpty()).put("restart", false)
                        .put("retake", !attempts.isEmpty() && !open && canRetake).put("resume", open))
                .put("course", new JSONObject().put("id", exam.optLong("courseId")).put("name", exam.optString("course_title")))
                .put("instructions", exam.optString("instructions")).put("pass", exam.optString("passText"))
                .put("fail", exam.optString("failText")).put("view_score", true).put("ordertype", "1")
                .put("retake", canRetake).put("skip", true).put("retake_limit", limit);
        if (!attempts.isEmpty()) {
            out.put("last_attempt", attemptInfo(attempts.get(0), full, pass));
            if (best != null) out.put("best_attempt", attemptInfo(best, full, pass));
        }
        return Response.ok(out);
    }

    /**
     * POST ...?action=start_exam&exam_id=E&exam_action=start|retake|resume: resume returns the open
     * attempt, otherwise a new attempt is stored; the reply carries its id, the sections and the
     * questions (with the answers already given to this attempt), full_score and pass_percentage.
     */
    static Response start(Request request) throws JSONException {
        long userId = request.user().optLong("id");
        long examId = request.longParam("exam_id", 0);
        JSONObject exam = request.store.byId("exams", examId);
        if (exam == null) return Response.error(404, "No such exam");
        JSONObject attempt = null;
        if ("resume".equals(request.param("exam_action", ""))) {
            for (JSONObject a : attemptsOf(request, userId, examId)) {
                if (!a.optBoolean("finished")) { attempt = a; break; }
            }
        }
        if (attempt == null) {
            attempt = request.store.insert("examAttemptsTaken", new JSONObject().put("examId", examId).put("userId", userId)
                    .put("date_start", "2026-12-14 09:00:00").put("time_spent", 0).put("finished", false));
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
                .put("pass_percentage", exam.optInt("pass_percentage")).put("date_start", 0).put("remainingMillis", 0));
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
                        .put("points", Math.min(a.optInt("points"), question.optInt("points")))
                        .put("status", a.optInt("status")).put("realstatus", a.optInt("realstatus"))
                        .put("youranswer", a.opt("youranswer")));
            }
        }
        return Response.ok(new JSONObject().put("data", new JSONObject().put("error", "")
                .put("submittedQuestions", byAttempt(submitted, "attemptId", "questionIds"))
                .put("failedQuestions", byAttempt(failed, "attemptId", "questionIds"))
                .put("deletedQuestions", new JSONArray())));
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
            request.store.update("examAttemptsTaken", attemptId, new JSONObject()
                    .put("date_end", a.optString("date_end")).put("score", a.optDouble("score", 0))
                    .put("pass", "pass".equals(a.optString("progress"))).put("last", a.optLong("last"))
                    .put("time_spent", attempt.optLong("time_spent") + a.optLong("time_spent")).put("finished", true));
            submitted.computeIfAbsent(examId, k -> new JSONArray()).put(attemptId);
        }
        return Response.ok(new JSONObject().put("data", new JSONObject().put("error", "")
                .put("submittedExams", byAttempt(submitted, "examId", "attemptIds"))
                .put("failedExams", byAttempt(failed, "examId", "attemptIds"))
                .put("deletedExams", new JSONArray()).put("updateExams", new JSONArray())));
    }

    static JSONArray byAttempt(Map<Long, JSONArray> ids, String keyName, String listName) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<Long, JSONArray> e : ids.entrySet()) {
            out.add(new JSONObject().put(keyName, e.getKey()).put(listName, e.getValue()));
        }
        return new JSONArray(out);
    }
}

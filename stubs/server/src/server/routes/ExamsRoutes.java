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
 * </ul>
 */
public class ExamsRoutes implements Routes {

    @Override
    public void register(Router router) {
        router.post("/mobile/exams2.php?action=send_attempt_batch", ExamsRoutes::sendAnswers);
        router.post("/exams/actions/json/actions.php?action=add_time_batch", ExamsRoutes::addTime);
        router.post("/mobile/exams2.php?action=submit_exam_batch", ExamsRoutes::submitAttempts);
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

package server.routes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.Request;
import server.Response;
import server.Router;
import server.Routes;

/**
 * On-the-job trainings, over seed/ojt.json ("ojtTrainings" {id, academyId, title, trainerIds,
 * learnerIds, trainerSignIsRequired, trainerOnlySignIsRequired}, "ojtTasks" {id, jid, name,
 * description, passFail}, "ojtCompletions" {jid, taskId, userId, byStudent, studentTs, byTrainer,
 * trainerTs, trainerName, score}). Form-encoded POSTs of the signed-in user (Bearer token), all on
 * ajax/ojt/actions.php with page=jobTrainings:
 * <ul>
 * <li>action=getSyraLorUserTasks form acadId, jid, userId (the learner), jtType: {"message": "",
 * "data": {isTrainer (the signed-in user trains jid), hasReportingPermissions, previewMode,
 * trainerSignIsRequired, trainerOnlySignIsRequired, "tasks": [{id, name, description, completed:
 * {byStudent: {value, timestamp, show, info}, byTrainer: {value, timestamp, byOther, name, show,
 * info}}, score (-1 none), scores: {enabled, passFail}}], "completed": {student, trainer,
 * studentTimestamp, trainerTimestamp}}}.</li>
 * <li>action=postMarkTaskAsStudent form acadId, jid, userId, tid, value (true/false): stores the
 * learner's sign-off of the task; answers {"status": 1, "data": {"task": {"completed": ...},
 * "completed": ...}} with the task's new state.</li>
 * <li>action=postMarkTaskAsTrainer form acadId, jid, userId, tid, value, score (optional, 100 pass
 * or 0 fail): only a trainer of jid (else 403); stores the trainer's sign-off under the trainer's
 * name, same answer.</li>
 * </ul>
 */
public class OjtRoutes implements Routes {

    static final String BASE = "/ajax/ojt/actions.php?page=jobTrainings&action=";

    @Override
    public void register(Router router) {
        router.post(BASE + "getSyraLorUserTasks", OjtRoutes::userTasks);
        router.post(BASE + "postMarkTaskAsStudent", OjtRoutes::markAsStudent);
        router.post(BASE + "postMarkTaskAsTrainer", OjtRoutes::markAsTrainer);
    }

    static boolean contains(JSONArray ids, long id) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optLong(i) == id) return true;
        }
        return false;
    }

    static JSONObject completionOf(Request request, long jid, long taskId, long userId) {
        for (JSONObject c : request.store.where("ojtCompletions", "userId", userId)) {
            if (c.optLong("jid") == jid && c.optLong("taskId") == taskId) return c;
        }
        return null;
    }

    static JSONObject completedJson(JSONObject c) throws JSONException {
        JSONObject byStudent = new JSONObject().put("value", c != null && c.optBoolean("byStudent"))
                .put("timestamp", c == null ? 0 : c.optLong("studentTs")).put("show", false).put("info", "");
        JSONObject byTrainer = new JSONObject().put("value", c != null && c.optBoolean("byTrainer"))
                .put("timestamp", c == null ? 0 : c.optLong("trainerTs")).put("byOther", false)
                .put("name", c == null ? "" : c.optString("trainerName")).put("show", false).put("info", "");
        return new JSONObject().put("byStudent", byStudent).put("byTrainer", byTrainer);
    }

    /** The latest learner and trainer sign-off of the learner over the training's tasks. */
    static JSONObject totals(Request request, long jid, long userId, String learnerName) throws JSONException {
        long student = 0, trainer = 0;
        String trainerName = "";
        for (JSONObject c : request.store.where("ojtCompletions", "userId", userId)) {
            if (c.optLong("jid") != jid) continue;
            if (c.optBoolean("byStudent")) student = Math.max(student, c.optLong("studentTs"));
            if (c.optBoolean("byTrainer") && c.optLong("trainerTs") >= trainer) {
                trainer = c.optLong("trainerTs");
                trainerName = c.optString("trainerName");
            }
        }
        return new JSONObject().put("student", learnerName).put("trainer", trainerName)
                .put("studentTimestamp", student).put("trainerTimestamp", trainer);
    }

    static JSONObject training(Request request) {
        return request.store.byId("ojtTrainings", request.longParam("jid", 0));
    }

    static String nameOf(Request request, long userId) {
        JSONObject u = request.store.byId("users", userId);
        return u == null ? "" : (u.optString("firstName") + " " + u.optString("lastName")).trim();
    }

    static Response userTasks(Request request) throws JSONException {
        JSONObject me = request.user();
        JSONObject t = training(request);
        if (t == null) return Response.error(404, "No such job training");
        long jid = t.optLong("id");
        long learner = request.longParam("userId", me.optLong("id"));
        JSONArray tasks = new JSONArray();
        for (JSONObject task : request.store.where("ojtTasks", "jid", jid)) {
            JSONObject c = completionOf(request, jid, task.optLong("id"), learner);
            tasks.put(new JSONObject().put("id", task.optLong("id")).put("name", task.optString("name"))
                    .put("description", task.optString("description"))
                    .put("completed", completedJson(c))
                    .put("score", c == null ? -1 : c.optInt("score", -1))
                    .put("scores", new JSONObject().put("enabled", task.optBoolean("passFail")).put("passFail", task.optBoolean("passFail"))));
        }
        boolean trainer = contains(t.optJSONArray("trainerIds"), me.optLong("id"));
        JSONObject data = new JSONObject().put("isTrainer", trainer).put("hasReportingPermissions", trainer)
                .put("previewMode", false)
                .put("trainerSignIsRequired", t.optBoolean("trainerSignIsRequired", true))
                .put("trainerOnlySignIsRequired", t.optBoolean("trainerOnlySignIsRequired", false))
                .put("tasks", tasks).put("completed", totals(request, jid, learner, nameOf(request, learner)));
        return Response.ok(new JSONObject().put("message", "").put("data", data));
    }

    /** Writes one side of a task's sign-off and answers the task's new state. */
    static Response mark(Request request, boolean asTrainer) throws JSONException {
        JSONObject me = request.user();
        JSONObject t = training(request);
        if (t == null) return Response.error(404, "No such job training");
        long jid = t.optLong("id");
        if (asTrainer && !contains(t.optJSONArray("trainerIds"), me.optLong("id"))) {
            return Response.error(403, "Only a trainer of this job training can sign off its tasks");
        }
        long learner = request.longParam("userId", me.optLong("id"));
        long taskId = request.longParam("tid", 0);
        JSONObject task = request.store.byId("ojtTasks", taskId);
        if (task == null || task.optLong("jid") != jid) {
            return Response.error(404, "No such task");
        }
        boolean value = Boolean.parseBoolean(request.param("value", "false"));
        long now = System.currentTimeMillis();
        JSONObject fields = new JSONObject();
        if (asTrainer) {
            fields.put("byTrainer", value).put("trainerTs", value ? now : 0)
                    .put("trainerName", value ? nameOf(request, me.optLong("id")) : "")
                    .put("score", value ? (int) request.longParam("score", -1) : -1);
        } else {
            fields.put("byStudent", value).put("studentTs", value ? now : 0);
        }
        JSONObject c = completionOf(request, jid, taskId, learner);
        if (c == null) {
            fields.put("jid", jid).put("taskId", taskId).put("userId", learner);
            c = request.store.insert("ojtCompletions", fields);
        } else {
            c = request.store.update("ojtCompletions", c.opt("id"), fields);
        }
        JSONObject data = new JSONObject().put("task", new JSONObject().put("completed", completedJson(c)))
                .put("completed", totals(request, jid, learner, nameOf(request, learner)));
        return Response.ok(new JSONObject().put("status", 1).put("message", "").put("data", data));
    }

    static Response markAsStudent(Request request) throws JSONException {
        return mark(request, false);
    }

    static Response markAsTrainer(Request request) throws JSONException {
        return mark(request, true);
    }
}

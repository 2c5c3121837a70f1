package server.routes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.Request;
import server.Response;
import server.Router;
import server.Routes;

/**
 * Stand-in routes of the back end for on-the-job trainings, over seed/ojt.json ("ojtTrainings" {id,
 * academyId, title, image, courseId, trainerIds, learnerIds, trainerSignIsRequired, trainerOnlySignIsRequired},
 * "ojtTasks" {id, jid, name, description, passFail, signature, performance (graded by level),
 * assignment (asks for a file), openQuestion (asks for a written answer)}, "ojtPerformances" {id, jid, name, description,
 * color} (the training's performance levels), "ojtCompletions" {jid, taskId, userId, byStudent, studentTs, byTrainer,
 * trainerTs, trainerName, score, signatureFile, performanceId, answer, assignmentFileId (of "files", S3Routes), assignmentTs},
 * "ojtSupportDocuments" {jid, taskId, userId, fileId, timestamp}). Form-encoded POSTs of the signed-in user (Bearer token), all on
 * ajax/ojt/actions.php with page=jobTrainings:
 * <ul>
 * <li>POST ajax/ojt/actions.php?action=getElements form acadId, start, count (0: 10), q, mine: the page of the
 * academy's trainings that the user learns or trains {"items": [{id, title, image, tasks, isTrainer,
 * jtType, progress (the learner's share signed off by a trainer, -1 for a trainer), course: {name} (courseTitle)}], "hasMore", "count"}.</li>
 * <li>action=getSyraLorHeader form jid, traineeId (a trainer's view of a learner): {"status": 200,
 * "data": {"jt": {name, photo, menu: {details, tasks: {id, title}}, trainee: {name, image}}}}; 403 for
 * a user who neither learns nor trains jid, or a learner asking for another.</li>
 * <li>For a trainer of jid the header's menu also has manageActions {id, title, subMenus: [{id: "0", Assign}, {"1",
 * Unassign}, {"2", Oblige to retake}]}: POST academies/panel/organize/actions.php?action=getMain&amp;page=individual
 * &amp;type=ojt_assign | ojt_unassign | ojt_retake form id (the training), search: the academy's members ({"members": [{id,
 * name, surname, photo, already: a learner of it}]}), only its learners for unassign and retake; action=postAssign
 * &amp;type=ojt_assign form members[i] adds them to learnerIds, action=postUnAssign&amp;type=ojt_unassign form members[]
 * takes them off ({"success": true}); POST ajax/ojt/actions.php?action=obligeToRetake&amp;page=dashboard form jid,
 * userIds[i]: the learners' completions of its tasks are removed ({"data": {"status": true}}); 403 for anyone else.</li>
 * <li>action=getSyraLor form jid, traineeId: the learner's progress {"status": 200, "data": {"embeds":
 * {"completion": {progress, completedByTrainee: {open, all}, completedByTrainer: {open, all}}, "entity": {id, title, image,
 * progress} (the linked course and the learner's progress in it; none for a standalone training)}, "jt":
 * {signOffTypeLabel, evaluation, type}}}.</li>
 * <li>action=getSyraLorUserTasks form acadId, jid, userId (the learner), jtType: {"message": "",
 * "data": {isTrainer (the signed-in user trains jid), hasReportingPermissions, previewMode,
 * trainerSignIsRequired, trainerOnlySignIsRequired, "tasks": [{id, name, description, completed:
 * {byStudent: {value, timestamp, show, info}, byTrainer: {value, timestamp, byOther, name, show,
 * info}}, score (-1 none), scores: {enabled, passFail}, assignment: {enabled, url, filename, timestamp} (the learner's home
 * assignment), supportingDocuments: {data: [the trainer's documents]}, performances: {enabled}, performance: {id, name, color}
 * (once a level is set), free: {enabled, text} (the open question and the learner's answer), simpleTask (asks
 * for neither a file nor an answer)}], "performances": {"data": [{id: 0, name: "None"}, then the levels {id, name,
 * description}]}, "completed": {student, trainer, studentTimestamp, trainerTimestamp}}}.</li>
 * <li>action=postMarkTaskAsStudent form acadId, jid, userId, tid, value (true/false): stores the
 * learner's sign-off of the task; answers {"status": 1, "data": {"task": {"completed": ...},
 * "completed": ...}} with the task's new state.</li>
 * <li>action=postMarkTaskAsTrainer form acadId, jid, userId, tid, value, score (optional, 100 pass
 * or 0 fail): only a trainer of jid (else 403); stores the trainer's sign-off under the trainer's
 * name, same answer.</li>
 * <li>action=saveFree form acadId, jid, userId (the learner), tid, text: stores the learner's answer to the
 * task's question; answers {"status": 1}.</li>
 * <li>action=setPerformance form acadId, jid, userId (the learner), tid, value (a level id of jid, 0 none):
 * only a trainer of jid (else 403); stores the learner's level of the task; answers {"status": 1}.</li>
 * <li>action=getSyraLorUsers form acadId, jid, offset, key: the trainer's page of learners {"data": {"users":
 * {"data": [{id, name, photo, completion, openTasks, progress, completedByTrainee, completedByTrainer}],
 * "more", "showMessage"}}}; 403 for a non-trainer.</li>
 * <li>action=saveSignature form acadId, jid, tid, userId, file: stores (or with "" resets) the trainer's
 * signature of the learner's task, shown in the task's "signature" {enabled, file, signatureViewUrl}.</li>
 * <li>action=saveHomeAssignment, deleteHomeAssignment (form) and createSupportDocument (JSON body): the learner's home
 * assignment and the trainer's supporting documents of a task, each a file registered through savefiles.php; see there.</li>
 * <li>POST ajax/ojt/actions.php?action=getUserPastHomeAssignments&amp;page=dashboard, JSON body acadId, jid,
 * userId: the learner's earlier completions ("ojtPastCompletions" {jid, userId, taskId, studentTs,
 * trainerTs, score, performance, comment, file, fileDate}) {"data": [{taskTitle, performance, comment,
 * score, dateTrainer, dateTrainee, assignment: {enabled, url, filename, date}, revised}]}.</li>
 * <li>The home page's block of trainings to sign off (type 26, HomeRoutes): {"showMore": {title, url},
 * "data": [{id, training_id, name, course_title (courseTitle), photo, jtType, hideProgress, progress (the share of the
 * learners' tasks that a trainer signed off)}]}, the academy's trainings that the user trains.</li>
 * </ul>
 */
public class OjtRoutes implements Routes {

    static final String BASE = "/ajax/ojt/actions.php?page=jobTrainings&action=";
    static final String DEFAULT_AVATAR = "{server}/images/avatar.png";

    @Override
    public void register(Router router) {
        router.post("/ajax/ojt/actions.php?action=getElements", OjtRoutes::elements);
        router.post(BASE + "getSyraLorHeader", OjtRoutes::header);
        router.post(BASE + "getSyraLor", OjtRoutes::status);
        router.post(BASE + "getSyraLorUserTasks", OjtRoutes::userTasks);
        router.post(BASE + "postMarkTaskAsStudent", OjtRoutes::markAsStudent);
        router.post(BASE + "postMarkTaskAsTrainer", OjtRoutes::markAsTrainer);
        router.post(BASE + "getSyraLorUsers", OjtRoutes::users);
        router.post(BASE + "saveSignature", OjtRoutes::saveSignature);
        router.post(BASE + "setPerformance", OjtRoutes::setPerformance);
        router.post(BASE + "saveFree", OjtRoutes::saveFree);
        router.post(BASE + "saveHomeAssignment", OjtRoutes::saveHomeAssignment);
        router.post(BASE + "deleteHomeAssignment", OjtRoutes::deleteHomeAssignment);
        router.post(BASE + "createSupportDocument", OjtRoutes::createSupportDocument);
        router.post("/ajax/ojt/actions.php?page=dashboard&action=getUserPastHomeAssignments", OjtRoutes::pastCompletions);
        for (String type : new String[]{"ojt_assign", "ojt_unassign", "ojt_retake"})
            router.post("/academies/panel/organize/actions.php?action=getMain&page=individual&type=" + type, OjtRoutes::assignable);
        router.post("/academies/panel/organize/actions.php?action=postAssign&page=individual&type=ojt_assign", r -> assign(r, true));
        router.post("/academies/panel/organize/actions.php?action=postUnAssign&page=individual&type=ojt_unassign", r -> assign(r, false));
        router.post("/ajax/ojt/actions.php?action=obligeToRetake&page=dashboard", OjtRoutes::obligeToRetake);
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

    /** Writes the fields to the learner's completion row of the task (made if missing); the app's "saved" answer. */
    static Response saveCompletion(Request request, long jid, long taskId, long learner, JSONObject fields) throws JSONException {
        storeCompletion(request, jid, taskId, learner, fields);
        return Response.ok(new JSONObject().put("status", 1).put("message", ""));
    }

    /** Writes the fields to the learner's completion row of the task (made if missing); returns the row. */
    static JSONObject storeCompletion(Request request, long jid, long taskId, long learner, JSONObject fields) throws JSONException {
        JSONObject c = completionOf(request, jid, taskId, learner);
        if (c == null) {
            return request.store.insert("ojtCompletions", fields.put("jid", jid).put("taskId", taskId).put("userId", learner));
        }
        return request.store.update("ojtCompletions", c.opt("id"), fields);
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

    /** The share (0-100) of the training's tasks that a trainer signed off for the learner. */
    static int progress(Request request, long jid, long learner) {
        java.util.List<JSONObject> tasks = request.store.where("ojtTasks", "jid", jid);
        int done = 0;
        for (JSONObject task : tasks) {
            JSONObject c = completionOf(request, jid, task.optLong("id"), learner);
            if (c != null && c.optBoolean("byTrainer")) done++;
        }
        return tasks.isEmpty() ? 0 : done * 100 / tasks.size();
    }

    /** The learner's earlier completions of the training. */
    static int pastCount(Request request, long jid, long userId) {
        int count = 0;
        for (JSONObject past : request.store.where("ojtPastCompletions", "userId", userId)) {
            count += past.optLong("jid") == jid ? 1 : 0;
        }
        return count;
    }

    /** The title of the course the training is linked to ("courseId" of "courseCards"), or "" for a standalone one. */
    static String courseTitle(Request request, JSONObject training) {
        JSONObject course = request.store.byId("courseCards", training.optLong("courseId"));
        return course == null ? "" : course.optString("title");
    }

    /** The training's type as the app reads it: 1 a standalone training ("Standalone: Yes"), 2 one linked to its course. */
    static int jtType(JSONObject training) {
        return training.optLong("courseId") > 0 ? 2 : 1;
    }

    static JSONObject signOffBlock(Request request, long academyId, long userId) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject t : request.store.where("ojtTrainings", "academyId", academyId)) {
            JSONArray learners = t.optJSONArray("learnerIds");
            if (!contains(t.optJSONArray("trainerIds"), userId) || learners == null) continue;
            int sum = 0;
            for (int i = 0; i < learners.length(); i++) sum += progress(request, t.optLong("id"), learners.optLong(i));
            data.put(new JSONObject().put("id", String.valueOf(t.optLong("id"))).put("training_id", String.valueOf(t.optLong("id")))
                    .put("name", t.optString("title")).put("course_title", courseTitle(request, t)).put("photo", t.optString("image"))
                    .put("jtType", jtType(t)).put("hideProgress", false)
                    .put("progress", String.valueOf(learners.length() == 0 ? 0 : sum / learners.length())));
        }
        return new JSONObject().put("showMore", new JSONObject().put("title", "Show more").put("url", "")).put("data", data);
    }

    static Response elements(Request request) throws JSONException {
        JSONObject me = request.user();
        long userId = me.optLong("id");
        int start = (int) request.longParam("start", 0);
        // The list asks with count 0: a page of the server's size.
        int count = request.longParam("count", 0) > 0 ? (int) request.longParam("count", 0) : 10;
        String q = request.param("q", "").trim().toLowerCase();
        JSONArray items = new JSONArray();
        int matched = 0;
        // The list of the user's own trainings sends no academy (acadId 0): the current one.
        long academyId = request.longParam("acadId", 0) != 0 ? request.longParam("acadId", 0) : me.optLong("currentAcademyId");
        for (JSONObject t : request.store.where("ojtTrainings", "academyId", academyId)) {
            boolean trainer = contains(t.optJSONArray("trainerIds"), userId);
            if (!trainer && !contains(t.optJSONArray("learnerIds"), userId) || !t.optString("title").toLowerCase().contains(q)) {
                continue;
            }
            if (matched++ < start || items.length() >= count) continue;
            long jid = t.optLong("id");
            items.put(new JSONObject().put("id", jid).put("title", t.optString("title")).put("image", t.optString("image"))
                    .put("tasks", request.store.where("ojtTasks", "jid", jid).size()).put("isTrainer", trainer)
                    .put("jtType", jtType(t)).put("progress", trainer ? -1 : progress(request, jid, userId))
                    .put("course", new JSONObject().put("name", courseTitle(request, t))));
        }
        return Response.ok(new JSONObject().put("items", items).put("hasMore", matched > start + items.length()).put("count", matched));
    }

    /** The learner whom the signed-in user may look at in training t (traineeId for a trainer), or -1. */
    static long learnerOf(Request request, JSONObject t, JSONObject me) {
        long learner = request.longParam("traineeId", me.optLong("id"));
        boolean trainer = contains(t.optJSONArray("trainerIds"), me.optLong("id"));
        return contains(t.optJSONArray("learnerIds"), learner) && (trainer || learner == me.optLong("id")) ? learner : -1;
    }

    static Response header(Request request) throws JSONException {
        JSONObject me = request.user();
        JSONObject t = training(request);
        if (t == null) return Response.error(404, "No such job training");
        long learner = learnerOf(request, t, me);
        if (learner < 0) return Response.error(403, "Not a learner or trainer of this job training");
        JSONObject u = request.store.byId("users", learner);
        String photo = u == null ? "" : u.optString("image");
        JSONObject menu = new JSONObject().put("details", new JSONObject().put("id", "details").put("title", "Details"))
                .put("tasks", new JSONObject().put("id", "tasks").put("title", "Tasks"));
        if (contains(t.optJSONArray("trainerIds"), me.optLong("id"))) {
            menu.put("manageActions", new JSONObject().put("id", "manageActions").put("title", "Manage").put("subMenus", new JSONArray()
                    .put(new JSONObject().put("id", "0").put("title", "Assign")).put(new JSONObject().put("id", "1").put("title", "Unassign"))
                    .put(new JSONObject().put("id", "2").put("title", "Oblige to retake"))));
        }
        JSONObject jt = new JSONObject().put("name", t.optString("title")).put("photo", t.optString("image")).put("menu", menu)
                .put("trainee", new JSONObject().put("name", nameOf(request, learner)).put("image", photo.isEmpty() ? DEFAULT_AVATAR : photo));
        return Response.ok(new JSONObject().put("status", 200).put("message", "").put("data", new JSONObject().put("jt", jt)));
    }

    /** The training of an organize call ("id") when the signed-in user trains it, else null. */
    static JSONObject trainedBy(Request request) {
        JSONObject t = request.store.byId("ojtTrainings", request.longParam("id", request.longParam("jid", 0)));
        return t != null && contains(t.optJSONArray("trainerIds"), request.user().optLong("id")) ? t : null;
    }

    static Response assignable(Request request) throws JSONException {
        JSONObject t = trainedBy(request);
        if (t == null) return Response.error(403, "Only a trainer of this job training manages its learners");
        boolean assign = "ojt_assign".equals(request.param("type"));
        String search = request.param("search", "").trim().toLowerCase();
        JSONArray members = new JSONArray();
        for (JSONObject m : SkillsRoutes.members(request.store, t.optLong("academyId"))) {
            boolean learner = contains(t.optJSONArray("learnerIds"), m.optLong("id"));
            if (!assign && !learner || !(m.optString("name") + " " + m.optString("surname")).toLowerCase().contains(search)) continue;
            members.put(new JSONObject().put("id", m.optLong("id")).put("name", m.optString("name")).put("surname", m.optString("surname"))
                    .put("photo", m.optString("photo")).put("already", assign && learner));
        }
        return Response.ok(new JSONObject().put("members", members).put("hasMore", false).put("showDropdowns", false));
    }

    /** postAssign (members[i]) adds the members to the training's learners, postUnAssign (members[]) takes them off. */
    static Response assign(Request request, boolean add) throws JSONException {
        JSONObject t = trainedBy(request);
        if (t == null) return Response.error(403, "Only a trainer of this job training manages its learners");
        java.util.List<String> picked = SkillsRoutes.repeated(request, "members[]");
        for (int i = 0; request.param("members[" + i + "]") != null; i++) picked.add(request.param("members[" + i + "]"));
        JSONArray learners = new JSONArray();
        JSONArray old = t.optJSONArray("learnerIds");
        for (int i = 0; old != null && i < old.length(); i++)
            if (add || !picked.contains(String.valueOf(old.optLong(i)))) learners.put(old.optLong(i));
        for (String id : add ? picked : java.util.List.<String>of())
            if (SkillsRoutes.member(request.store, Long.parseLong(id), t.optLong("academyId")) != null && !contains(learners, Long.parseLong(id)))
                learners.put(Long.parseLong(id));
        request.store.update("ojtTrainings", t.optLong("id"), new JSONObject().put("learnerIds", learners));
        return Response.ok(new JSONObject().put("success", true));
    }

    /** jid, userIds[i]: the learners' sign-offs of the training's tasks are cleared, to be done again. */
    static Response obligeToRetake(Request request) throws JSONException {
        JSONObject t = trainedBy(request);
        if (t == null) return Response.error(403, "Only a trainer of this job training manages its learners");
        int cleared = 0;
        for (int i = 0; request.param("userIds[" + i + "]") != null; i++) {
            long learner = request.longParam("userIds[" + i + "]", 0);
            if (!contains(t.optJSONArray("learnerIds"), learner)) continue;
            for (JSONObject c : request.store.where("ojtCompletions", "userId", learner))
                if (c.optLong("jid") == t.optLong("id")) request.store.delete("ojtCompletions", "id", c.opt("id"));
            cleared++;
        }
        return Response.ok(new JSONObject().put("status", 200).put("message", "").put("data", new JSONObject().put("status", true).put("learners", cleared)));
    }

    static Response status(Request request) throws JSONException {
        JSONObject me = request.user();
        JSONObject t = training(request);
        if (t == null) return Response.error(404, "No such job training");
        long jid = t.optLong("id");
        long learner = learnerOf(request, t, me);
        if (learner < 0) return Response.error(403, "Not a learner or trainer of this job training");
        java.util.List<JSONObject> tasks = request.store.where("ojtTasks", "jid", jid);
        int byStudent = 0, byTrainer = 0;
        for (JSONObject task : tasks) {
            JSONObject c = completionOf(request, jid, task.optLong("id"), learner);
            if (c != null && c.optBoolean("byStudent")) byStudent++;
            if (c != null && c.optBoolean("byTrainer")) byTrainer++;
        }
        JSONObject completion = new JSONObject().put("progress", progress(request, jid, learner)).put("showAverageScore", false)
                .put("completedByTrainee", new JSONObject().put("open", tasks.size() - byStudent).put("all", tasks.size()))
                .put("completedByTrainer", new JSONObject().put("open", tasks.size() - byTrainer).put("all", tasks.size()));
        JSONObject jt = new JSONObject().put("signOffTypeLabel", t.optBoolean("trainerOnlySignIsRequired") ? "Trainer" : "Trainee and trainer")
                .put("evaluation", 0).put("type", jtType(t));
        JSONObject course = request.store.byId("courseCards", t.optLong("courseId"));
        JSONObject embeds = new JSONObject().put("completion", completion).putOpt("entity", course == null ? null : new JSONObject().put("id", course.optLong("id"))
                .put("title", course.optString("title")).put("image", course.optString("image")).put("progress", CareerVignRoutes.progress(request, learner, course.optLong("id"))));
        JSONObject data = new JSONObject().put("embeds", embeds).put("jt", jt);
        return Response.ok(new JSONObject().put("status", 200).put("message", "").put("data", data));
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
                    .put("scores", new JSONObject().put("enabled", task.optBoolean("passFail")).put("passFail", task.optBoolean("passFail")))
                    .put("signature", signatureJson(request, jid, task, learner, c))
                    .put("assignment", assignmentJson(request, task, c))
                    .put("supportingDocuments", new JSONObject().put("data", supportDocuments(request, jid, task.optLong("id"), learner)))
                    .put("free", new JSONObject().put("enabled", task.optBoolean("openQuestion")).put("text", c == null ? "" : c.optString("answer")))
                    .put("simpleTask", !task.optBoolean("assignment") && !task.optBoolean("openQuestion"))
                    .put("guidelines", new JSONObject().put("enabled", false)).put("revised", fileJson("", 0))
                    .put("evaluationDocument", new JSONObject().put("required", false).put("filename", ""))
                    .put("actualTime", new JSONObject().put("enabled", false)).put("comments", new JSONObject().put("enabled", false))
                    .put("performances", new JSONObject().put("enabled", task.optBoolean("performance"))));
            JSONObject level = c == null ? null : request.store.byId("ojtPerformances", c.optLong("performanceId"));
            if (level != null) {
                tasks.getJSONObject(tasks.length() - 1).put("performance", new JSONObject().put("id", level.optLong("id"))
                        .put("name", level.optString("name")).put("color", level.optString("color")));
            }
        }
        JSONArray levels = new JSONArray().put(new JSONObject().put("id", 0).put("name", "None").put("description", ""));
        for (JSONObject level : request.store.where("ojtPerformances", "jid", jid)) {
            levels.put(new JSONObject().put("id", level.optLong("id")).put("name", level.optString("name"))
                    .put("description", level.optString("description")));
        }
        boolean trainer = contains(t.optJSONArray("trainerIds"), me.optLong("id"));
        JSONObject data = new JSONObject().put("isTrainer", trainer).put("hasReportingPermissions", trainer)
                .put("previewMode", false)
                .put("trainerSignIsRequired", t.optBoolean("trainerSignIsRequired", true))
                .put("trainerOnlySignIsRequired", t.optBoolean("trainerOnlySignIsRequired", false))
                .put("tasks", tasks).put("performances", new JSONObject().put("data", levels)).put("completed", totals(request, jid, learner, nameOf(request, learner)));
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
        return taskState(request, jid, learner, storeCompletion(request, jid, taskId, learner, fields));
    }

    /** The answer to a change of the learner's task: the task's sign-offs (completion row c) and the learner's latest ones. */
    static Response taskState(Request request, long jid, long learner, JSONObject c) throws JSONException {
        JSONObject data = new JSONObject().put("task", new JSONObject().put("completed", completedJson(c)))
                .put("completed", totals(request, jid, learner, nameOf(request, learner)));
        return Response.ok(new JSONObject().put("status", 1).put("message", "").put("data", data));
    }

    /** The trainer's e-signature of a task: enabled by the task, the stored file and the page to sign on. */
    static JSONObject signatureJson(Request request, long jid, JSONObject task, long learner, JSONObject c) throws JSONException {
        String host = request.header("Host");
        return new JSONObject().put("enabled", task.optBoolean("signature"))
                .put("file", c == null ? "" : c.optString("signatureFile"))
                .put("signatureViewUrl", host == null ? "" : "https://" + host + "/learning/ajax/ojt/signature.php?jid=" + jid
                        + "&tid=" + task.optLong("id") + "&userId=" + learner);
    }

    /**
     * One page (offset, 20 a page) of the training's learners for its trainer, with their sign-off
     * counts; key narrows by name.
     */
    static Response users(Request request) throws JSONException {
        JSONObject me = request.user();
        JSONObject t = training(request);
        if (t == null) return Response.error(404, "No such job training");
        if (!contains(t.optJSONArray("trainerIds"), me.optLong("id"))) {
            return Response.error(403, "Only a trainer of this job training sees its members");
        }
        long jid = t.optLong("id");
        String key = request.param("key", "").trim().toLowerCase();
        int offset = (int) request.longParam("offset", 0);
        java.util.List<JSONObject> tasks = request.store.where("ojtTasks", "jid", jid);
        JSONArray all = new JSONArray();
        JSONArray learners = t.optJSONArray("learnerIds");
        for (int i = 0; learners != null && i < learners.length(); i++) {
            long id = learners.optLong(i);
            String name = nameOf(request, id);
            if (!key.isEmpty() && !name.toLowerCase().contains(key)) continue;
            int byStudent = 0, byTrainer = 0;
            for (JSONObject task : tasks) {
                JSONObject c = completionOf(request, jid, task.optLong("id"), id);
                if (c != null && c.optBoolean("byStudent")) byStudent++;
                if (c != null && c.optBoolean("byTrainer")) byTrainer++;
            }
            JSONObject u = request.store.byId("users", id);
            String photo = u == null ? "" : u.optString("image");
            // A user without a photo is shown with the default avatar.
            all.put(new JSONObject().put("id", id).put("name", name).put("photo", photo.isEmpty() ? DEFAULT_AVATAR : photo)
                    .put("completion", !tasks.isEmpty() && byTrainer == tasks.size())
                    .put("openTasks", byTrainer < tasks.size())
                    .put("progress", tasks.isEmpty() ? 0 : byTrainer * 100 / tasks.size())
                    .put("completedByTrainee", new JSONObject().put("all", tasks.size()).put("open", tasks.size() - byStudent).put("done", byStudent))
                    .put("completedByTrainer", new JSONObject().put("all", tasks.size()).put("open", tasks.size() - byTrainer).put("done", byTrainer)));
        }
        JSONArray page = new JSONArray();
        for (int i = offset; i < all.length() && i < offset + 20; i++) page.put(all.get(i));
        JSONObject users = new JSONObject().put("data", page).put("more", offset + 20 < all.length()).put("showMessage", false);
        return Response.ok(new JSONObject().put("message", "").put("data", new JSONObject().put("users", users)));
    }

    /** form acadId, jid, tid, userId (the learner), file: the trainer's signature file of the task ("" resets it). */
    static Response saveSignature(Request request) throws JSONException {
        JSONObject me = request.user();
        JSONObject t = training(request);
        if (t == null) return Response.error(404, "No such job training");
        if (!contains(t.optJSONArray("trainerIds"), me.optLong("id"))) {
            return Response.error(403, "Only a trainer of this job training signs its tasks");
        }
        long jid = t.optLong("id");
        long learner = request.longParam("userId", 0);
        long taskId = request.longParam("tid", 0);
        JSONObject task = request.store.byId("ojtTasks", taskId);
        if (task == null || task.optLong("jid") != jid) return Response.error(404, "No such task");
        JSONObject fields = new JSONObject().put("signatureFile", request.param("file", ""));
        return saveCompletion(request, jid, taskId, learner, fields);
    }

    /** form acadId, jid, userId (the learner), tid, value: the learner's performance level of the task (0 clears it). */
    static Response setPerformance(Request request) throws JSONException {
        JSONObject me = request.user();
        JSONObject t = training(request);
        if (t == null) return Response.error(404, "No such job training");
        if (!contains(t.optJSONArray("trainerIds"), me.optLong("id"))) {
            return Response.error(403, "Only a trainer of this job training grades its tasks");
        }
        long jid = t.optLong("id");
        long learner = request.longParam("userId", 0);
        long taskId = request.longParam("tid", 0);
        JSONObject task = request.store.byId("ojtTasks", taskId);
        if (task == null || task.optLong("jid") != jid) return Response.error(404, "No such task");
        long levelId = request.longParam("value", 0);
        JSONObject level = request.store.byId("ojtPerformances", levelId);
        if (levelId != 0 && (level == null || level.optLong("jid") != jid)) return Response.error(404, "No such performance level");
        JSONObject fields = new JSONObject().put("performanceId", levelId);
        return saveCompletion(request, jid, taskId, learner, fields);
    }

    /** form acadId, jid, userId (the learner), tid, text: the learner's answer to the task's question. */
    static Response saveFree(Request request) throws JSONException {
        JSONObject me = request.user();
        JSONObject t = training(request);
        if (t == null) return Response.error(404, "No such job training");
        long jid = t.optLong("id");
        long learner = request.longParam("userId", me.optLong("id"));
        long taskId = request.longParam("tid", 0);
        JSONObject task = request.store.byId("ojtTasks", taskId);
        if (task == null || task.optLong("jid") != jid) return Response.error(404, "No such task");
        JSONObject fields = new JSONObject().put("answer", request.param("text", ""));
        return saveCompletion(request, jid, taskId, learner, fields);
    }

    /** The user's latest file registered under source (savefiles.php, S3Routes) with this name, or null. */
    static JSONObject registeredFile(Request request, long userId, String source, String filename) {
        JSONObject found = null;
        for (JSONObject file : request.store.where("files", "userId", userId)) {
            if (file.optString("source").equals(source) && file.optString("filename").equals(filename)) found = file;
        }
        return found;
    }

    /** The task's home assignment: enabled by the task; the learner's file ("assignmentFileId" of "files") and when it came. */
    static JSONObject assignmentJson(Request request, JSONObject task, JSONObject c) throws JSONException {
        JSONObject file = c == null ? null : request.store.byId("files", c.optLong("assignmentFileId"));
        if (file == null) return fileJson(task.optBoolean("assignment"), "", 0);
        return fileJson(task.optBoolean("assignment"), S3Routes.address(file), c.optLong("assignmentTs")).put("filename", file.optString("filename"));
    }

    /** The trainer's supporting documents ("ojtSupportDocuments" {jid, taskId, userId (the learner), fileId, timestamp}) of the learner's task. */
    static JSONArray supportDocuments(Request request, long jid, long taskId, long learner) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject doc : request.store.where("ojtSupportDocuments", "userId", learner)) {
            if (doc.optLong("jid") == jid && doc.optLong("taskId") == taskId) out.put(supportDocumentJson(request, doc));
        }
        return out;
    }

    static JSONObject supportDocumentJson(Request request, JSONObject doc) throws JSONException {
        JSONObject file = request.store.byId("files", doc.optLong("fileId"));
        String name = file == null ? "" : file.optString("filename");
        return new JSONObject().put("id", doc.optLong("id")).put("name", name).put("filename", name).put("originalFilename", name)
                .put("url", file == null ? "" : S3Routes.address(file)).put("size", file == null ? 0 : file.optLong("size"))
                .put("timestamp", doc.optLong("timestamp")).put("date", String.valueOf(doc.optLong("timestamp")));
    }

    /**
     * form acadId, jid, userId (the learner), tid, filename: the file that the signed-in user registered under that name
     * (source onTheSyraLorHomeAssignment) becomes the task's home assignment, which signs the task off for the learner;
     * answers the task's new state.
     */
    static Response saveHomeAssignment(Request request) throws JSONException {
        JSONObject me = request.user();
        JSONObject t = training(request);
        if (t == null) return Response.error(404, "No such job training");
        long jid = t.optLong("id");
        long learner = request.longParam("userId", me.optLong("id"));
        long taskId = request.longParam("tid", 0);
        JSONObject task = request.store.byId("ojtTasks", taskId);
        if (task == null || task.optLong("jid") != jid) return Response.error(404, "No such task");
        JSONObject file = registeredFile(request, me.optLong("id"), "onTheSyraLorHomeAssignment", request.param("filename", ""));
        if (file == null) return Response.error(404, "No uploaded file " + request.param("filename", ""));
        long now = System.currentTimeMillis();
        JSONObject fields = new JSONObject().put("assignmentFileId", file.optLong("id")).put("assignmentTs", now)
                .put("byStudent", true).put("studentTs", now);
        return taskState(request, jid, learner, storeCompletion(request, jid, taskId, learner, fields));
    }

    /** form acadId, jid, userId (the learner), tid: drops the task's home assignment and the learner's sign-off that came with it. */
    static Response deleteHomeAssignment(Request request) throws JSONException {
        JSONObject me = request.user();
        JSONObject t = training(request);
        if (t == null) return Response.error(404, "No such job training");
        long jid = t.optLong("id");
        long learner = request.longParam("userId", me.optLong("id"));
        long taskId = request.longParam("tid", 0);
        JSONObject task = request.store.byId("ojtTasks", taskId);
        if (task == null || task.optLong("jid") != jid) return Response.error(404, "No such task");
        JSONObject fields = new JSONObject().put("assignmentFileId", 0).put("assignmentTs", 0).put("byStudent", false).put("studentTs", 0);
        return saveCompletion(request, jid, taskId, learner, fields);
    }

    /**
     * JSON body acadId, jid, tid, userId (the learner), filename: only a trainer of jid (else 403); the file that the trainer
     * registered under that name (source onTheSyraLorSupportingDocument) becomes a supporting document of the learner's
     * task; answers {"data": {"supportDocument": {id, name, filename, originalFilename, url, size, date, timestamp}}}.
     */
    static Response createSupportDocument(Request request) throws JSONException {
        JSONObject me = request.user();
        JSONObject t = training(request);
        if (t == null) return Response.error(404, "No such job training");
        if (!contains(t.optJSONArray("trainerIds"), me.optLong("id"))) {
            return Response.error(403, "Only a trainer of this job training adds supporting documents");
        }
        long jid = t.optLong("id");
        long taskId = request.longParam("tid", 0);
        JSONObject task = request.store.byId("ojtTasks", taskId);
        if (task == null || task.optLong("jid") != jid) return Response.error(404, "No such task");
        JSONObject file = registeredFile(request, me.optLong("id"), "onTheSyraLorSupportingDocument", request.param("filename", ""));
        if (file == null) return Response.error(404, "No uploaded file " + request.param("filename", ""));
        JSONObject doc = request.store.insert("ojtSupportDocuments", new JSONObject().put("jid", jid).put("taskId", taskId)
                .put("userId", request.longParam("userId", 0)).put("fileId", file.optLong("id")).put("timestamp", System.currentTimeMillis()));
        return Response.ok(new JSONObject().put("message", "").put("data", new JSONObject().put("supportDocument", supportDocumentJson(request, doc))));
    }

    static JSONObject fileJson(String url, long date) throws JSONException {
        return fileJson(!url.isEmpty(), url, date);
    }

    static JSONObject fileJson(boolean enabled, String url, long date) throws JSONException {
        return new JSONObject().put("enabled", enabled).put("url", url).put("timestamp", date)
                .put("filename", url.isEmpty() ? "" : url.substring(url.lastIndexOf('/') + 1)).put("date", String.valueOf(date));
    }

    /** JSON body acadId, jid, userId: the learner's earlier completions of the training, one row a task. */
    static Response pastCompletions(Request request) throws JSONException {
        JSONObject me = request.user();
        JSONObject body = request.jsonObject();
        JSONObject t = request.store.byId("ojtTrainings", body.optLong("jid"));
        if (t == null) return Response.error(404, "No such job training");
        long learner = body.optLong("userId", me.optLong("id"));
        if (learner != me.optLong("id") && !contains(t.optJSONArray("trainerIds"), me.optLong("id"))) {
            return Response.error(403, "Only the learner or a trainer sees past completions");
        }
        JSONArray rows = new JSONArray();
        for (JSONObject past : request.store.where("ojtPastCompletions", "userId", learner)) {
            if (past.optLong("jid") != t.optLong("id")) continue;
            JSONObject task = request.store.byId("ojtTasks", past.optLong("taskId"));
            rows.put(new JSONObject().put("taskTitle", task == null ? "" : task.optString("name"))
                    .put("performance", past.optString("performance")).put("comment", past.optString("comment"))
                    .put("score", past.optString("score")).put("dateTrainer", past.optLong("trainerTs"))
                    .put("dateTrainee", past.optLong("studentTs"))
                    .put("assignment", fileJson(past.optString("file"), past.optLong("fileDate")))
                    .put("revised", fileJson("", 0)));
        }
        return Response.ok(new JSONObject().put("message", "").put("data", rows));
    }

    static Response markAsStudent(Request request) throws JSONException {
        return mark(request, false);
    }

    static Response markAsTrainer(Request request) throws JSONException {
        return mark(request, true);
    }
}

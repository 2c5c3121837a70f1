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
import server.Store;

/**
 * Goal calls over seed/goals.json: "goals" (owner userId, type Personal / Organizational /
 * Assigned by Supervisor, values, progress, dates), "goalTasks" and "goalMessages" (the chat).
 * <ul>
 * <li>POST ajax/goals/actions.php?action=getGoalItems JSON {viewType (my-goals,
 * organizational-goals, teams-goals, teams-goals-member with user_id), offset, key (search), status
 * (1 in progress, 2 completed, else all)}: {"data": {"items": {more, type, data}}}; for teams-goals the
 * items are the members with such goals.</li>
 * <li>POST mobile/goals.php?action=initView JSON {viewType, user_id}: {"data": {type, settings
 * {createGoal}, values (the unset filter selection), filters {list (the status filter), organizational,
 * selectedUser}}}.</li>
 * <li>POST mobile/goals.php?action=getGoalCard JSON {goalId}: {"data": goal with settings (the owner
 * may archive it, or restore it once archived),
 * materials (goals: those cascaded from it, by parentGoalId) and user}.</li>
 * <li>POST ajax/goals/actions.php?action=changeStatus form goalId, status (1 restores, 2 archives):
 * {status: 0, data: {id}}; the owner only.</li>
 * <li>POST ajax/goals/actions.php?action=getUserGoalTasks form goalId, offset: {"data": {canEdit,
 * tasks: {more, data}}}; saveTask (id 0 adds), completeTask, deleteTask JSON {goalId, id, ...}.</li>
 * <li>POST mobile/goals.php?action=getGoalChat JSON {goalId, offset}: {"data": {chat: {more, data},
 * users: the goal's owner and the chat's writers but the viewer}}; POST
 * ajax/goals/actions.php?action=postChatMessage JSON {goalId, text, to (a user id)}; a message's "to" is
 * that user's name.</li>
 * <li>POST ajax/goals/actions.php?action=saveGoalCurrentValue JSON {goalId, current_value or progress}:
 * {"data": {"goal": {progress, canVerify, verified}}}; a numeric goal's progress is computed from its
 * starting and target values.</li>
 * <li>POST ajax/goals/actions.php?action=deleteGoal form goalId: {status, data: {goalId}}; the owner only.</li>
 * <li>POST ajax/goals/actions.php?action=addAttachedLink form goalId, link: {status, data: {link}};
 * action=removeAttachedLink / removeAttachedFile form goalId, attachedId: {status, message}.</li>
 * <li>GET mobile/goals.php?action=getPillars: {"data": {"blocks": [one block whose categories are
 * "All" (id -2) and the pillars the academy's goals name]}}.</li>
 * </ul>
 * Task, chat, value, link and delete writes change what the next reads return.
 */
public class GoalsRoutes implements Routes {

    static final int PAGE = 20;

    @Override
    public void register(Router router) {
        router.post("/ajax/goals/actions.php?action=getGoalItems", GoalsRoutes::items);
        router.post("/mobile/goals.php?action=initView", GoalsRoutes::initView);
        router.post("/mobile/goals.php?action=getGoalCard", GoalsRoutes::card);
        router.post("/ajax/goals/actions.php?action=changeStatus", GoalsRoutes::changeStatus);
        router.post("/ajax/goals/actions.php?action=getUserGoalTasks", GoalsRoutes::tasks);
        router.post("/ajax/goals/actions.php?action=saveTask", GoalsRoutes::saveTask);
        router.post("/ajax/goals/actions.php?action=completeTask", GoalsRoutes::completeTask);
        router.post("/ajax/goals/actions.php?action=deleteTask", GoalsRoutes::deleteTask);
        router.post("/mobile/goals.php?action=getGoalChat", GoalsRoutes::chat);
        router.post("/ajax/goals/actions.php?action=postChatMessage", GoalsRoutes::postMessage);
        router.post("/ajax/goals/actions.php?action=saveGoalCurrentValue", GoalsRoutes::saveValue);
        router.post("/ajax/goals/actions.php?action=deleteGoal", GoalsRoutes::deleteGoal);
        router.post("/ajax/goals/actions.php?action=addAttachedLink", GoalsRoutes::addLink);
        router.post("/ajax/goals/actions.php?action=removeAttachedLink", GoalsRoutes::removeAttachment);
        router.post("/ajax/goals/actions.php?action=removeAttachedFile", GoalsRoutes::removeAttachment);
        router.get("/mobile/goals.php?action=getPillars", GoalsRoutes::pillars);
    }

    static JSONObject user(Store store, long id) throws JSONException {
        JSONObject u = store.byId("users", id);
        String first = u == null ? "" : u.optString("firstName");
        String last = u == null ? "" : u.optString("lastName");
        return new JSONObject().put("id", id).put("firstname", first).put("lastname", last)
                .put("name", (first + " " + last).trim())
                .put("image", u == null || u.optString("image").isEmpty() ? "{server}/images/avatar.png" : u.optString("image"));
    }

    static JSONObject item(Store store, JSONObject g) throws JSONException {
        return new JSONObject(g.toString()).put("tasks", store.where("goalTasks", "goalId", g.optLong("id")).size())
                .put("isArchived", g.optBoolean("isArchived")).put("isCompleted", completed(g))
                .put("user", user(store, g.optLong("userId")));
    }

    static boolean completed(JSONObject g) {
        return g.optLong("progress") >= 100;
    }

    /** Whether the goal passes the listings' status filter: "1" in progress, "2" completed, any other all. */
    static boolean passes(JSONObject g, String status) {
        return "1".equals(status) ? !completed(g) : !"2".equals(status) || completed(g);
    }

    static Response items(Request request) throws JSONException {
        Store store = request.store;
        long me = request.user().optLong("id");
        String view = request.param("viewType", "my-goals");
        String key = request.param("key", "").toLowerCase();
        String status = request.param("status", "0");
        int offset = (int) request.longParam("offset", 0);
        JSONArray data = new JSONArray();
        boolean more;
        if ("teams-goals".equals(view)) {
            List<Long> owners = new ArrayList<>();
            // the search key, as My Goals reads it: a goal's title, or here also its owner's name
            for (JSONObject g : store.list("goals")) if (g.optLong("userId") != me && passes(g, status) && !owners.contains(g.optLong("userId"))
                    && (key.isEmpty() || g.optString("title").toLowerCase().contains(key) || user(store, g.optLong("userId")).optString("name").toLowerCase().contains(key))) owners.add(g.optLong("userId"));
            for (long id : owners) {
                long sum = 0;
                int n = 0;
                for (JSONObject g : store.where("goals", "userId", id)) if (passes(g, status)) { sum += g.optLong("progress"); n++; }
                data.put(user(store, id).put("hasJob", true).put("progress", n == 0 ? 0 : sum / n).put("createGoal", true));
            }
            more = false;
        } else {
            List<JSONObject> found = new ArrayList<>();
            long owner = "teams-goals-member".equals(view) ? request.longParam("user_id", 0) : me;
            for (JSONObject g : store.list("goals")) {
                boolean org = "Organizational".equals(g.optString("type"));
                if ("organizational-goals".equals(view) ? !org : g.optLong("userId") != owner) continue;
                if (!key.isEmpty() && !g.optString("title").toLowerCase().contains(key) || !passes(g, status)) continue;
                found.add(g);
            }
            for (int i = offset; i < found.size() && i < offset + PAGE; i++) data.put(item(store, found.get(i)));
            more = offset + PAGE < found.size();
        }
        return Response.ok(new JSONObject().put("data", new JSONObject().put("items",
                new JSONObject().put("more", more).put("type", view).put("listing", view).put("data", data))));
    }

    static Response initView(Request request) throws JSONException {
        Store store = request.store;
        long me = request.user().optLong("id");
        String view = request.param("viewType", "my-goals");
        long selected = "teams-goals-member".equals(view) ? request.longParam("user_id", 0) : me;
        JSONObject values = new JSONObject().put("key", "").put("type", "0").put("sort", "").put("sortBy", "")
                .put("category", "").put("filter", 0).put("sType", "0").put("sAboveUnit", "0").put("sUnit", "0").put("sJob", "0").put("status", "0");
        JSONArray statuses = new JSONArray();
        String[] names = {"All", "In progress", "Completed"};
        for (int i = 0; i < names.length; i++) statuses.put(new JSONObject().put("id", String.valueOf(i)).put("name", names[i]));
        return Response.ok(new JSONObject().put("data", new JSONObject().put("type", view)
                .put("settings", new JSONObject().put("createGoal", !"organizational-goals".equals(view)))
                .put("values", values)
                .put("filters", new JSONObject().put("list", new JSONArray().put(new JSONObject().put("id", "status").put("name", "Status")
                        .put("type", "dropdown").put("options", statuses))).put("organizational", false)
                        .put("selectedUser", user(store, selected)))));
    }

    static Response changeStatus(Request request) throws JSONException {
        Store store = request.store;
        long me = request.user().optLong("id");
        long goalId = request.longParam("goalId", 0);
        if (!owns(store, goalId, me)) return Response.error(404, "No such goal");
        store.update("goals", goalId, new JSONObject().put("isArchived", "2".equals(request.param("status", ""))));
        return Response.ok(new JSONObject().put("status", 0).put("message", "").put("data", new JSONObject().put("id", goalId)));
    }

    static Response card(Request request) throws JSONException {
        Store store = request.store;
        long me = request.user().optLong("id");
        JSONObject g = store.byId("goals", request.longParam("goalId", 0));
        if (g == null) return Response.error(404, "No such goal");
        boolean mine = g.optLong("userId") == me;
        JSONArray links = new JSONArray();
        for (JSONObject l : store.where("goalLinks", "goalId", g.optLong("id"))) links.put(link(l, mine));
        JSONArray files = new JSONArray();
        for (JSONObject f : store.where("goalFiles", "goalId", g.optLong("id")))
            files.put(new JSONObject(f.toString()).put("attachedId", String.valueOf(f.optLong("id"))).put("canEdit", mine));
        JSONObject goal = item(store, g).put("image", g.optString("photo")).put("taskNum", store.where("goalTasks", "goalId", g.optLong("id")).size())
                .put("settings", new JSONObject().put("canEditValue", mine).put("canManage", mine)
                        .put("chatEnabled", g.optBoolean("chatEnabled")).put("canArchive", mine && !g.optBoolean("isArchived")).put("canComplete", mine))
                .put("materials", new JSONObject()
                        .put("files", new JSONObject().put("canEdit", mine).put("files", files))
                        .put("links", new JSONObject().put("canEdit", mine).put("links", links))
                        .put("courses", new JSONObject().put("canEdit", mine).put("courses", new JSONArray()))
                        .put("goals", cascaded(store, g.optLong("id"))));
        return Response.ok(new JSONObject().put("data", goal));
    }

    /** The goals cascaded from this one: those whose parentGoalId is its id. */
    static JSONArray cascaded(Store store, long goalId) throws JSONException {
        JSONArray goals = new JSONArray();
        for (JSONObject c : store.where("goals", "parentGoalId", goalId)) {
            JSONObject owner = user(store, c.optLong("userId"));
            goals.put(new JSONObject().put("id", c.optLong("id")).put("title", c.optString("title")).put("photo", owner.optString("image"))
                    .put("cascaded", true).put("progress", c.optLong("progress")).put("orgNodeLabel", "User").put("orgNodeTitle", owner.optString("name")));
        }
        return goals;
    }

    static JSONObject task(JSONObject t, boolean mine) throws JSONException {
        return new JSONObject(t.toString()).put("id", String.valueOf(t.optLong("id"))).put("canEdit", mine).put("canSignOff", mine);
    }

    static boolean owns(Store store, long goalId, long me) {
        JSONObject g = store.byId("goals", goalId);
        return g != null && g.optLong("userId") == me;
    }

    static Response tasks(Request request) throws JSONException {
        Store store = request.store;
        long me = request.user().optLong("id");
        long goalId = request.longParam("goalId", 0);
        boolean mine = owns(store, goalId, me);
        List<JSONObject> all = store.where("goalTasks", "goalId", goalId);
        int offset = (int) request.longParam("offset", 0);
        JSONArray data = new JSONArray();
        for (int i = offset; i < all.size() && i < offset + PAGE; i++) data.put(task(all.get(i), mine));
        return Response.ok(new JSONObject().put("data", new JSONObject().put("canEdit", mine)
                .put("tasks", new JSONObject().put("more", offset + PAGE < all.size()).put("data", data))));
    }

    static Response saveTask(Request request) throws JSONException {
        Store store = request.store;
        long me = request.user().optLong("id");
        long goalId = request.longParam("goalId", 0);
        long id = request.longParam("id", 0);
        JSONObject fields = new JSONObject().put("goalId", goalId).put("title", request.param("title", ""))
                .put("description", request.param("description", "")).put("dueDateUTC", request.param("dueDate", ""))
                .put("completedUTC", request.param("completed", ""));
        JSONObject saved = id > 0 && store.byId("goalTasks", id) != null ? store.update("goalTasks", id, fields) : store.insert("goalTasks", fields);
        return Response.ok(new JSONObject().put("data", new JSONObject().put("task", task(saved, owns(store, goalId, me)))));
    }

    static Response completeTask(Request request) throws JSONException {
        Store store = request.store;
        long me = request.user().optLong("id");
        long id = request.longParam("id", 0);
        JSONObject done = store.update("goalTasks", id, new JSONObject().put("completedUTC", Store.now()));
        if (done == null) return Response.error(404, "No such task");
        return Response.ok(new JSONObject().put("data", new JSONObject().put("task", task(done, owns(store, done.optLong("goalId"), me)))));
    }

    static Response deleteTask(Request request) throws JSONException {
        request.user();
        int n = request.store.delete("goalTasks", "id", request.longParam("id", 0));
        return Response.ok(new JSONObject().put("data", new JSONObject().put("status", n > 0)));
    }

    static JSONObject message(Store store, JSONObject m) throws JSONException {
        return new JSONObject().put("id", String.valueOf(m.optLong("id"))).put("to", user(store, m.optLong("toId")).optString("name"))
                .put("dateUTC", m.optString("dateUTC")).put("text", m.optString("text")).put("private", false)
                .put("user", user(store, m.optLong("userId")));
    }

    static Response chat(Request request) throws JSONException {
        Store store = request.store;
        long me = request.user().optLong("id");
        long goalId = request.longParam("goalId", 0);
        JSONArray data = new JSONArray();
        for (JSONObject m : store.where("goalMessages", "goalId", goalId)) data.put(message(store, m));
        // Whom the viewer may write to: the goal's owner and those who wrote in its chat, the viewer aside.
        List<Long> people = new ArrayList<>();
        JSONObject g = store.byId("goals", goalId);
        if (g != null) people.add(g.optLong("userId"));
        for (JSONObject m : store.where("goalMessages", "goalId", goalId)) if (!people.contains(m.optLong("userId"))) people.add(m.optLong("userId"));
        people.remove(Long.valueOf(me));
        JSONArray users = new JSONArray();
        for (long id : people) users.put(user(store, id));
        return Response.ok(new JSONObject().put("data", new JSONObject().put("chat", new JSONObject().put("more", false).put("data", data)).put("users", users)));
    }

    static Response postMessage(Request request) throws JSONException {
        Store store = request.store;
        JSONObject me = request.user();
        JSONObject m = store.insert("goalMessages", new JSONObject().put("goalId", request.longParam("goalId", 0))
                .put("userId", me.optLong("id")).put("toId", request.longParam("to", 0)).put("text", request.param("text", ""))
                .put("dateUTC", Store.now()));
        return Response.ok(new JSONObject().put("data", new JSONObject().put("message", message(store, m))));
    }

    static JSONObject link(JSONObject l, boolean mine) throws JSONException {
        return new JSONObject().put("attachedId", String.valueOf(l.optLong("id"))).put("link", l.optString("link")).put("canEdit", mine);
    }

    static Response saveValue(Request request) throws JSONException {
        Store store = request.store;
        long goalId = request.longParam("goalId", 0);
        JSONObject g = store.byId("goals", goalId);
        if (!owns(store, goalId, request.user().optLong("id"))) return Response.error(404, "No such goal");
        long progress;
        JSONObject fields = new JSONObject();
        String current = request.param("current_value");
        if (current != null) {
            double start = Double.parseDouble(g.optString("starting_value", "0"));
            double target = Double.parseDouble(g.optString("target_value", "0"));
            double value = Double.parseDouble(current);
            progress = target == start ? 0 : Math.max(0, Math.min(100, Math.round((value - start) * 100 / (target - start))));
            fields.put("current_value", current);
        } else {
            progress = Math.max(0, Math.min(100, request.longParam("progress", 0)));
        }
        store.update("goals", goalId, fields.put("progress", progress));
        return Response.ok(new JSONObject().put("status", 0).put("data", new JSONObject().put("goal",
                new JSONObject().put("id", goalId).put("progress", progress).put("canVerify", false).put("verified", false))));
    }

    static Response deleteGoal(Request request) throws JSONException {
        Store store = request.store;
        long goalId = request.longParam("goalId", 0);
        if (!owns(store, goalId, request.user().optLong("id"))) return Response.ok(new JSONObject().put("status", 1).put("message", "No such goal"));
        store.delete("goals", "id", goalId);
        store.delete("goalTasks", "goalId", goalId);
        return Response.ok(new JSONObject().put("status", 0).put("message", "").put("data", new JSONObject().put("goalId", goalId)));
    }

    static Response addLink(Request request) throws JSONException {
        Store store = request.store;
        long goalId = request.longParam("goalId", 0);
        String url = request.param("link", "");
        if (!owns(store, goalId, request.user().optLong("id")) || url.isEmpty()) return Response.ok(new JSONObject().put("status", 1).put("message", "Link not added"));
        JSONObject l = store.insert("goalLinks", new JSONObject().put("goalId", goalId).put("link", url));
        return Response.ok(new JSONObject().put("status", 0).put("message", "").put("data", new JSONObject().put("link", link(l, true))));
    }

    static Response removeAttachment(Request request) throws JSONException {
        Store store = request.store;
        long goalId = request.longParam("goalId", 0);
        String collection = "removeAttachedFile".equals(request.param("action")) ? "goalFiles" : "goalLinks";
        JSONObject a = store.byId(collection, request.longParam("attachedId", 0));
        if (!owns(store, goalId, request.user().optLong("id")) || a == null || a.optLong("goalId") != goalId)
            return Response.ok(new JSONObject().put("status", 1).put("message", "No such attachment"));
        store.delete(collection, "id", a.optLong("id"));
        return Response.ok(new JSONObject().put("status", 0).put("message", ""));
    }

    static Response pillars(Request request) throws JSONException {
        Store store = request.store;
        request.user();
        JSONArray categories = new JSONArray().put(new JSONObject().put("id", -2).put("name", "All").put("subCategories", new JSONArray()));
        List<String> names = new ArrayList<>();
        for (JSONObject g : store.list("goals")) {
            String pillar = g.optString("pillar");
            if (!pillar.isEmpty() && !names.contains(pillar)) {
                names.add(pillar);
                categories.put(new JSONObject().put("id", names.size()).put("name", pillar).put("subCategories", new JSONArray()));
            }
        }
        return Response.ok(new JSONObject().put("data", new JSONObject().put("blocks", new JSONArray().put(new JSONObject()
                .put("id", 1).put("name", "Pillars").put("type", "pillars").put("categories", categories)))));
    }
}

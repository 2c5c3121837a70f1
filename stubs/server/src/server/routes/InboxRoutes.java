package server.routes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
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
 * Inbox and automated response, over seed/inbox.json ("inboxPermissions", "inboxThreads" with
 * participants and per-user archivedBy/trashedBy, "inboxMessages" with threadId, sender, receiver,
 * timecreated and timeread in epoch seconds, "inboxFiles" {messageId, filename, filepath, original}: a
 * message's attachments, "inboxReports", "inboxAutoResponses") and the users of
 * seed/start.json. Every call is the signed-in user's (Bearer token).
 * <ul>
 * <li>GET mobile/inbox.php?action=get_inbox_permissions: {"permissions": {inbox, sent, archived,
 * trash, out_of_office, new_message}}.</li>
 * <li>GET mobile/inbox.php?action=get_inbox | get_sent_messages | get_archived_messages |
 * get_trash_messages &amp;offset=N&amp;sort=Newest|Oldest: {"data": [...]}, one row per thread
 * (its id, subject and last message: in the inbox the last one received, in sent the last one sent;
 * menuOptions per folder), 10 a page from offset.</li>
 * <li>GET mobile/inbox.php?action=get_messages&amp;message_id=T&amp;created_time=S: the thread's
 * messages created before S, newest first, 10 at most.</li>
 * <li>GET mobile/inbox.php?action=reply&amp;message_id=T&amp;reply=text: a new message to the other
 * participant; {"success": true, "data": message}.</li>
 * <li>GET mobile/inbox.php?action=mark_read | mark_unread | archive_message | unarchive_message |
 * delete_message | recover_message &amp;message_id=T: {"success": true}.</li>
 * <li>GET mobile/inbox.php?action=get_unread: {"unread": threads with unread messages in the inbox}.</li>
 * <li>POST mailbox/include/actions.php?action=report form messageid: stored, and the thread leaves
 * the reporter's inbox; {"success": true}.</li>
 * <li>GET mailbox/include/autocomplete_new.php?acadId=A[&amp;q=text]: the academy's other users
 * whose name holds q, [{id, text, image, already}].</li>
 * <li>POST mailbox/include/submit_compose.php form subject, message, receivers[i], acadId: one new
 * thread per receiver; {"result": "success"}.</li>
 * <li>A message to a user whose automated response is on for the thread's academy, today within
 * its days, gets that response back as a message from the user.</li>
 * <li>GET mobile/mailbox.php?action=getAutomatedResponse&amp;academyId=A: {"data": {enabled,
 * firstDay, lastDay, subject, message}}; POST mobile/mailbox.php action=saveAutomatedResponse form
 * academyId, data[enabled|firstDay|lastDay|subject|message]: stored; {"success": true}.</li>
 * </ul>
 */
public class InboxRoutes implements Routes {
    private static final String DEFAULT_AVATAR = "{server}/images/avatar.png";

    static final int PAGE = 10;

    @Override
    public void register(Router router) {
        router.get("/mobile/inbox.php?action=get_inbox_permissions", InboxRoutes::permissions);
        for (String folder : new String[]{"get_inbox", "get_sent_messages", "get_archived_messages", "get_trash_messages"}) {
            router.get("/mobile/inbox.php?action=" + folder, r -> folder(r, folder));
        }
        router.get("/mobile/inbox.php?action=get_messages", InboxRoutes::messages);
        router.get("/mobile/inbox.php?action=reply", InboxRoutes::reply);
        for (String action : new String[]{"mark_read", "mark_unread", "archive_message", "unarchive_message", "delete_message", "recover_message"}) {
            router.get("/mobile/inbox.php?action=" + action, r -> threadAction(r, action));
        }
        router.get("/mobile/inbox.php?action=get_unread", InboxRoutes::unread);
        router.post("/mailbox/include/actions.php?action=report", InboxRoutes::report);
        router.get("/mailbox/include/autocomplete_new.php", InboxRoutes::recipients);
        router.post("/mailbox/include/submit_compose.php", InboxRoutes::compose);
        router.get("/mobile/mailbox.php?action=getAutomatedResponse", InboxRoutes::getAutoResponse);
        router.post("/mobile/mailbox.php?action=saveAutomatedResponse", InboxRoutes::saveAutoResponse);
    }

    static Response permissions(Request request) throws JSONException {
        request.user();
        JSONObject out = new JSONObject();
        out.put("permissions", request.store.getObject("inboxPermissions"));
        return Response.ok(out);
    }

    static Response folder(Request request, String folder) throws JSONException {
        long me = request.user().getLong("id");
        Store store = request.store;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject thread : store.list("inboxThreads")) {
            if (!has(thread.optJSONArray("participants"), me)) {
                continue;
            }
            boolean archived = has(thread.optJSONArray("archivedBy"), me);
            boolean trashed = has(thread.optJSONArray("trashedBy"), me);
            List<JSONObject> messages = threadMessages(store, thread.getLong("id"));
            if (messages.isEmpty()) {
                continue;
            }
            boolean in;
            switch (folder) {
                case "get_inbox":
                    // A thread the user reported leaves the inbox, as the app drops its row.
                    in = !archived && !trashed && !has(thread.optJSONArray("reportedBy"), me) && anyTo(messages, me);
                    break;
                case "get_sent_messages":
                    in = !trashed && anyFrom(messages, me);
                    break;
                case "get_archived_messages":
                    in = archived && !trashed;
                    break;
                default:
                    in = trashed;
                    break;
            }
            if (in) {
                rows.add(row(store, thread, messages, me, folder));
            }
        }
        final boolean oldest = "Oldest".equalsIgnoreCase(request.param("sort", "Newest"));
        rows.sort(Comparator.comparingLong(r -> oldest ? r.optLong("timecreated") : -r.optLong("timecreated")));
        int offset = (int) request.longParam("offset", 0);
        JSONArray data = new JSONArray();
        for (int i = offset; i < rows.size() && i < offset + PAGE; i++) {
            data.put(rows.get(i));
        }
        JSONObject out = new JSONObject();
        out.put("data", data);
        return Response.ok(out);
    }

    static Response messages(Request request) throws JSONException {
        long me = request.user().getLong("id");
        JSONObject thread = ownThread(request, me);
        if (thread == null) {
            return Response.error(404, "Message not found");
        }
        long before = request.longParam("created_time", Long.MAX_VALUE);
        List<JSONObject> messages = threadMessages(request.store, thread.getLong("id"));
        JSONArray data = new JSONArray();
        for (int i = messages.size() - 1; i >= 0 && data.length() < PAGE; i--) {
            JSONObject m = messages.get(i);
            if (m.optLong("timecreated") < before) {
                data.put(messageJson(request.store, thread, m, menu(thread, me, "get_messages", false)));
            }
        }
        JSONObject out = new JSONObject();
        out.put("data", data);
        return Response.ok(out);
    }

    static Response reply(Request request) throws JSONException {
        long me = request.user().getLong("id");
        JSONObject thread = ownThread(request, me);
        String text = request.param("reply", "").trim();
        if (thread == null || text.isEmpty()) {
            return Response.ok(error(thread == null ? "Message not found" : "Empty reply"));
        }
        if (!thread.optBoolean("canReply", true)) {
            return Response.ok(error("You can't reply to this conversation"));
        }
        JSONObject m = send(request.store, thread, me, other(thread, me), text, false);
        JSONObject out = new JSONObject();
        out.put("success", true);
        out.put("data", messageJson(request.store, thread, m, menu(thread, me, "get_messages", false)));
        return Response.ok(out);
    }

    static Response threadAction(Request request, String action) throws JSONException {
        long me = request.user().getLong("id");
        JSONObject thread = ownThread(request, me);
        if (thread == null) {
            return Response.ok(error("Message not found"));
        }
        Store store = request.store;
        long threadId = thread.getLong("id");
        JSONObject fields = new JSONObject();
        switch (action) {
            case "mark_read":
            case "mark_unread":
                long now = System.currentTimeMillis() / 1000;
                for (JSONObject m : threadMessages(store, threadId)) {
                    if (m.optLong("receiver") == me) {
                        JSONObject read = new JSONObject();
                        read.put("timeread", action.equals("mark_read") ? (m.optLong("timeread") != 0 ? m.optLong("timeread") : now) : 0);
                        store.update("inboxMessages", m.get("id"), read);
                    }
                }
                break;
            case "archive_message":
                fields.put("archivedBy", with(thread.optJSONArray("archivedBy"), me, true));
                break;
            case "unarchive_message":
                fields.put("archivedBy", with(thread.optJSONArray("archivedBy"), me, false));
                break;
            case "delete_message":
                fields.put("trashedBy", with(thread.optJSONArray("trashedBy"), me, true));
                break;
            default: // recover_message
                fields.put("trashedBy", with(thread.optJSONArray("trashedBy"), me, false));
                break;
        }
        if (fields.length() > 0) {
            store.update("inboxThreads", threadId, fields);
        }
        JSONObject out = new JSONObject();
        out.put("success", true);
        return Response.ok(out);
    }

    static Response unread(Request request) throws JSONException {
        long me = request.user().getLong("id");
        Store store = request.store;
        int count = 0;
        for (JSONObject thread : store.list("inboxThreads")) {
            if (has(thread.optJSONArray("participants"), me) && !has(thread.optJSONArray("archivedBy"), me)
                    && !has(thread.optJSONArray("trashedBy"), me) && unreadFor(threadMessages(store, thread.getLong("id")), me)) {
                count++;
            }
        }
        JSONObject out = new JSONObject();
        out.put("unread", count);
        return Response.ok(out);
    }

    static Response report(Request request) throws JSONException {
        long me = request.user().getLong("id");
        JSONObject report = new JSONObject();
        report.put("threadId", request.longParam("messageid", 0));
        report.put("userId", me);
        request.store.insert("inboxReports", report);
        JSONObject thread = ownThread(request.store, request.param("messageid", ""), me);
        if (thread != null) {
            JSONObject fields = new JSONObject();
            fields.put("reportedBy", with(thread.optJSONArray("reportedBy"), me, true));
            request.store.update("inboxThreads", thread.get("id"), fields);
        }
        JSONObject out = new JSONObject();
        out.put("success", true);
        return Response.ok(out);
    }

    static Response recipients(Request request) throws JSONException {
        long me = request.user().getLong("id");
        long academyId = request.longParam("acadId", 0);
        String q = request.param("q", "").toLowerCase(Locale.ROOT);
        JSONArray out = new JSONArray();
        for (JSONObject user : request.store.list("users")) {
            if (user.getLong("id") == me || !has(user.optJSONArray("academyIds"), academyId)) {
                continue;
            }
            String name = fullName(user);
            if (!q.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(q)) {
                continue;
            }
            JSONObject item = new JSONObject();
            item.put("id", String.valueOf(user.get("id")));
            item.put("text", name);
            item.put("image", user.optString("image").isEmpty() ? DEFAULT_AVATAR : user.optString("image"));
            item.put("already", false);
            out.put(item);
        }
        return Response.ok(out);
    }

    static Response compose(Request request) throws JSONException {
        long me = request.user().getLong("id");
        Store store = request.store;
        String subject = request.param("subject", "").trim();
        String message = request.param("message", "").trim();
        List<Long> receivers = new ArrayList<>();
        for (Map.Entry<String, String> e : request.form.entrySet()) {
            if (e.getKey().startsWith("receivers[")) {
                try {
                    long id = Long.parseLong(e.getValue());
                    if (store.byId("users", id) != null && id != me && !receivers.contains(id)) {
                        receivers.add(id);
                    }
                } catch (NumberFormatException ignored) {
                    // not a user id
                }
            }
        }
        if (subject.isEmpty() || message.isEmpty() || receivers.isEmpty()) {
            return Response.ok(error("Subject, message and a receiver are needed"));
        }
        for (long receiver : receivers) {
            JSONObject thread = new JSONObject();
            thread.put("academyId", request.longParam("acadId", 0));
            thread.put("subject", subject);
            thread.put("participants", new JSONArray().put(me).put(receiver));
            thread.put("canReply", true);
            thread.put("archivedBy", new JSONArray());
            thread.put("trashedBy", new JSONArray());
            thread = store.insert("inboxThreads", thread);
            send(store, thread, me, receiver, message, false);
        }
        JSONObject out = new JSONObject();
        out.put("result", "success");
        return Response.ok(out);
    }

    static Response getAutoResponse(Request request) throws JSONException {
        long me = request.user().getLong("id");
        JSONObject saved = autoResponse(request.store, me, request.longParam("academyId", 0));
        JSONObject data = new JSONObject();
        for (String key : new String[]{"enabled", "firstDay", "lastDay"}) {
            data.put(key, saved == null ? 0 : saved.optLong(key));
        }
        data.put("subject", saved == null ? "" : saved.optString("subject"));
        data.put("message", saved == null ? "" : saved.optString("message"));
        JSONObject out = new JSONObject();
        out.put("data", data);
        return Response.ok(out);
    }

    static Response saveAutoResponse(Request request) throws JSONException {
        long me = request.user().getLong("id");
        long academyId = request.longParam("academyId", 0);
        JSONObject fields = new JSONObject();
        fields.put("userId", me);
        fields.put("academyId", academyId);
        fields.put("enabled", request.longParam("data[enabled]", 0) != 0 ? 1 : 0);
        fields.put("firstDay", request.longParam("data[firstDay]", 0));
        fields.put("lastDay", request.longParam("data[lastDay]", 0));
        fields.put("subject", request.param("data[subject]", ""));
        fields.put("message", request.param("data[message]", ""));
        JSONObject saved = autoResponse(request.store, me, academyId);
        if (saved == null) {
            request.store.insert("inboxAutoResponses", fields);
        } else {
            request.store.update("inboxAutoResponses", saved.get("id"), fields);
        }
        JSONObject out = new JSONObject();
        out.put("success", true);
        return Response.ok(out);
    }

    // ---- helpers

    private static JSONObject autoResponse(Store store, long userId, long academyId) {
        for (JSONObject r : store.where("inboxAutoResponses", "userId", userId)) {
            if (r.optLong("academyId") == academyId) {
                return r;
            }
        }
        return null;
    }

    /** The thread named by message_id when the signed-in user takes part in it; else null. */
    private static JSONObject ownThread(Request request, long me) {
        return ownThread(request.store, request.param("message_id", ""), me);
    }

    private static JSONObject ownThread(Store store, String id, long me) {
        JSONObject thread = store.byId("inboxThreads", id);
        return thread != null && has(thread.optJSONArray("participants"), me) ? thread : null;
    }

    /**
     * Stores a message; when the receiver's automated response is on and today falls in its days
     * (lastDay 0: no end), the receiver answers at once with it (never to an automatic answer).
     */
    private static JSONObject send(Store store, JSONObject thread, long from, long to, String text, boolean auto) throws JSONException {
        JSONObject m = new JSONObject();
        m.put("threadId", thread.get("id"));
        m.put("sender", from);
        m.put("receiver", to);
        m.put("text", text);
        m.put("timecreated", System.currentTimeMillis() / 1000);
        m.put("timeread", 0);
        m = store.insert("inboxMessages", m);
        // A new message brings the thread back to the receiver's inbox.
        JSONObject fields = new JSONObject();
        fields.put("archivedBy", with(thread.optJSONArray("archivedBy"), to, false));
        fields.put("trashedBy", with(thread.optJSONArray("trashedBy"), to, false));
        store.update("inboxThreads", thread.get("id"), fields);
        JSONObject away = auto ? null : autoResponse(store, to, thread.optLong("academyId"));
        long now = System.currentTimeMillis() / 1000;
        if (away != null && away.optLong("enabled") != 0 && away.optLong("firstDay") <= now
                && (away.optLong("lastDay") == 0 || now <= away.optLong("lastDay"))) {
            send(store, store.byId("inboxThreads", thread.get("id")), to, from, away.optString("message"), true);
        }
        return m;
    }

    /** The thread's messages, oldest first. */
    private static List<JSONObject> threadMessages(Store store, long threadId) {
        List<JSONObject> messages = store.where("inboxMessages", "threadId", threadId);
        messages.sort(Comparator.comparingLong((JSONObject m) -> m.optLong("timecreated")).thenComparingLong(m -> m.optLong("id")));
        return messages;
    }

    private static JSONObject row(Store store, JSONObject thread, List<JSONObject> messages, long me, String folder) throws JSONException {
        JSONObject last = messages.get(messages.size() - 1);
        // An inbox row shows the last message the user received, a sent row the last one the user sent.
        for (JSONObject m : messages) {
            if (("get_inbox".equals(folder) && m.optLong("receiver") == me) || ("get_sent_messages".equals(folder) && m.optLong("sender") == me)) {
                last = m;
            }
        }
        boolean unread = unreadFor(messages, me);
        JSONObject row = messageJson(store, thread, last, menu(thread, me, folder, unread));
        row.put("id", thread.get("id"));
        // A row is read when nothing in it waits for the user.
        row.put("timeread", unread ? 0 : Math.max(1, last.optLong("timeread")));
        return row;
    }

    private static JSONObject messageJson(Store store, JSONObject thread, JSONObject m, JSONObject menu) throws JSONException {
        JSONObject sender = store.byId("users", m.opt("sender"));
        JSONObject out = new JSONObject();
        out.put("id", m.get("id"));
        out.put("sender", String.valueOf(m.opt("sender")));
        out.put("receiver", String.valueOf(m.opt("receiver")));
        out.put("subject", thread.optString("subject"));
        out.put("text", m.optString("text"));
        out.put("timecreated", m.optLong("timecreated"));
        out.put("timeread", m.optLong("timeread"));
        out.put("senderName", sender == null ? "" : fullName(sender));
        // The server always answers an avatar URL: the user's image, else the default one.
        out.put("senderProfileImage", sender == null || sender.optString("image").isEmpty() ? DEFAULT_AVATAR : sender.optString("image"));
        out.put("deleted", "0");
        out.put("type", "message");
        // The message's stored files ("inboxFiles" by messageId), as the attachments dialog lists them.
        JSONArray files = new JSONArray();
        for (JSONObject f : store.where("inboxFiles", "messageId", m.opt("id"))) {
            files.put(new JSONObject().put("filename", f.optString("filename")).put("filepath", f.optString("filepath")).put("original", f.optString("original")));
        }
        out.put("attachments", files);
        out.put("menuOptions", menu);
        return out;
    }

    private static JSONObject menu(JSONObject thread, long me, String folder, boolean unread) throws JSONException {
        boolean trashed = has(thread.optJSONArray("trashedBy"), me);
        boolean archived = has(thread.optJSONArray("archivedBy"), me);
        JSONObject menu = new JSONObject();
        menu.put("delete", !trashed);
        menu.put("recover", trashed);
        menu.put("archive", !archived && !trashed);
        menu.put("unarchive", archived && !trashed);
        boolean readable = !"get_sent_messages".equals(folder);
        menu.put("markRead", readable && unread);
        menu.put("markUnread", readable && !unread);
        menu.put("canReply", thread.optBoolean("canReply", true));
        return menu;
    }

    private static boolean unreadFor(List<JSONObject> messages, long me) {
        for (JSONObject m : messages) {
            if (m.optLong("receiver") == me && m.optLong("timeread") == 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean anyTo(List<JSONObject> messages, long me) {
        for (JSONObject m : messages) {
            if (m.optLong("receiver") == me) {
                return true;
            }
        }
        return false;
    }

    private static boolean anyFrom(List<JSONObject> messages, long me) {
        for (JSONObject m : messages) {
            if (m.optLong("sender") == me) {
                return true;
            }
        }
        return false;
    }

    private static long other(JSONObject thread, long me) {
        JSONArray people = thread.optJSONArray("participants");
        for (int i = 0; people != null && i < people.length(); i++) {
            if (people.optLong(i) != me) {
                return people.optLong(i);
            }
        }
        return me;
    }

    private static boolean has(JSONArray ids, long id) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optLong(i) == id) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray with(JSONArray ids, long id, boolean present) {
        JSONArray out = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optLong(i) != id) {
                out.put(ids.optLong(i));
            }
        }
        if (present) {
            out.put(id);
        }
        return out;
    }

    private static String fullName(JSONObject user) {
        return (user.optString("firstName") + " " + user.optString("lastName")).trim();
    }

    private static JSONObject error(String message) throws JSONException {
        JSONObject out = new JSONObject();
        out.put("error", message);
        return out;
    }
}

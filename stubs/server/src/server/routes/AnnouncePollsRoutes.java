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
 * Announcement and poll calls over seed/announce_polls.json.
 * <p>Announcements: "announcementTypes", "announcements" (senderId, priority, message, date in
 * seconds, deletedFor: the members who deleted it for themselves), "announcementFiles" and
 * "announcementRecipients" (kind: individuals / units / jobs / aboves; an individual's userId
 * receives it). Sender and individuals are named from their id (WallRoutes.person).
 * <ul>
 * <li>POST academies/ajax/actions.php?action=getAnnouncementFilterTypes: {"data": {"types"}}.</li>
 * <li>POST ...?action=getAnnouncements form acadId (that academy's only, when above 0), tab (1 received,
 * 2 sent, 3 by others), offset, priority ("true": high priority only): {"data": {"announcements":
 * {more, data}}}, newest first, 20 a page; a course announcement (type 2) names its course as "parent".</li>
 * <li>POST ... form action=deleteAnnouncement (for me) / unsendAnnouncements (for everyone),
 * announcementId: {"data": {"success": true}}.</li>
 * <li>POST ... form action=getAnnouncementRecipients: {"data": {"recipients": {individuals, units,
 * jobs, aboves}}}; action=getAnnouncementFiles: [{id, name, file}].</li>
 * <li>GET mobile/announcements.php?action=getAnnouncement&amp;acadId&amp;announcementId: one that
 * the member received or sent (see {@link #announcement}).</li>
 * <li>POST academies/panel/organize/actions.php?action=getExtraData&amp;page=individual&amp;type=
 * courseAnnouncement | tpAnnouncement | announcements: {"extraData": {showAttachment, blocks: {message}}};
 * action=postAssign: writes one announcement with message and files[k], received by each of members[i]
 * (400 with an empty body without message or members); {"alert": "", "ruledUsers": [], "tpUsers": []}.</li>
 * </ul>
 * <p>Polls: "polls", "pollQuestions" (with their options) and "pollAnswers" (one per member and
 * question: the option chosen, or the text of an open question).
 * <ul>
 * <li>GET mobile/polls.php?action=getStandAlonePolls2 / action=getGroupPolls&amp;groupId: {data:
 * [{id, title, description, completed, numOfQuestions, canTakePoll, canViewStats}], hasMore}.</li>
 * <li>GET mobile/polls.php?action=getEventPolls&amp;eventId: {data: [the same, for the polls of that event (their
 * "eventId")]}.</li>
 * <li>GET mobile/polls.php?action=getPoll&amp;pollId: {questions: [{id, title, sort, isOpenEnded,
 * answers: [{id, description, sort}]}]}.</li>
 * <li>GET mobile/polls.php?action=getPollInfo&amp;pollId: the poll's state and its questions (see {@link #pollInfo}).</li>
 * <li>POST mobile/polls.php JSON {action: savePoll, pollId, answers: [{id (question), answered
 * (option) | answeredText}]}: replaces the member's answers; {pollStatus, poll: {totalParticipants,
 * questions (the results)}}.</li>
 * <li>POST mobile/polls.php?action=getStats form pollId: {totalParticipants, canViewStats,
 * canDeleteAnswers, questions: [{id, title, isOpenEnded, showAnswers, hasMore, answers: [{id, name,
 * percentage, participants, responsesPerAnswer}]}]} computed from the answers.</li>
 * </ul>
 */
public class AnnouncePollsRoutes implements Routes {

    static final int PAGE = 20;
    static final String ACTIONS = "/academies/ajax/actions.php";
    static final String ORGANIZE = "/academies/panel/organize/actions.php";

    /** What the compose step offers: a message and attachments. */
    static Response composeOptions(Request request) throws JSONException {
        request.user();
        JSONObject blocks = new JSONObject().put("message", new JSONObject().put("show", true))
                .put("highPriority", new JSONObject().put("active", false)).put("asMessage", new JSONObject().put("active", false));
        return Response.ok(new JSONObject().put("extraData", new JSONObject().put("showAttachment", true).put("blocks", blocks)));
    }

    /**
     * Writes the announcement with the message and the files (files[k][filename|filepath]), each
     * member (members[i]) one of its recipients; the sender sees it as sent.
     */
    static Response send(Request request, String type) throws JSONException {
        JSONObject me = request.user();
        String message = request.param("message", "").trim();
        if (message.isEmpty()) return Response.json(400, null); // a refusal: no body, which the app reads as a failure
        if (request.param("members[0]") == null) return Response.json(400, null);
        JSONObject a = request.store.insert("announcements", new JSONObject().put("academyId", request.longParam("academyId", 0))
                .put("senderId", me.optLong("id"))
                .put("type", "announcements".equals(type) ? 1 : 2).put("priority", "true".equals(request.param("highPriority")))
                .put("message", message).put("date", System.currentTimeMillis() / 1000).put("deletedFor", new JSONArray()).put("parentId", request.longParam("id", 0)));
        for (int i = 0; request.param("members[" + i + "]") != null; i++) {
            long member = Long.parseLong(request.param("members[" + i + "]"));
            request.store.insert("announcementRecipients", new JSONObject().put("announcementId", a.opt("id")).put("kind", "individuals").put("userId", member));
        }
        for (int k = 0; request.param("files[" + k + "][filename]") != null; k++) {
            request.store.insert("announcementFiles", new JSONObject().put("announcementId", a.opt("id"))
                    .put("name", request.param("files[" + k + "][filename]")).put("file", request.param("files[" + k + "][filepath]", "")));
        }
        return Response.ok(new JSONObject().put("alert", "").put("ruledUsers", new JSONArray()).put("tpUsers", new JSONArray()));
    }

    @Override
    public void register(Router router) {
        router.post(ACTIONS + "?action=getAnnouncementFilterTypes", AnnouncePollsRoutes::types);
        router.post(ACTIONS + "?action=getAnnouncements", AnnouncePollsRoutes::announcements);
        router.post(ACTIONS + "?action=deleteAnnouncement", r -> delete(r, false));
        router.post(ACTIONS + "?action=unsendAnnouncements", r -> delete(r, true));
        router.post(ACTIONS + "?action=getAnnouncementRecipients", AnnouncePollsRoutes::recipients);
        router.post(ACTIONS + "?action=getAnnouncementFiles", AnnouncePollsRoutes::files);
        for (String type : new String[]{"courseAnnouncement", "tpAnnouncement", "announcements"}) {
            router.post(ORGANIZE + "?action=getExtraData&page=individual&type=" + type, AnnouncePollsRoutes::composeOptions);
            router.post(ORGANIZE + "?action=postAssign&page=individual&type=" + type, r -> send(r, type));
        }
        router.get("/mobile/polls.php?action=getStandAlonePolls2", r -> polls(r, 0));
        router.get("/mobile/polls.php?action=getGroupPolls", r -> polls(r, r.longParam("groupId", 0)));
        router.get("/mobile/polls.php?action=getEventPolls", AnnouncePollsRoutes::eventPolls);
        router.get("/mobile/polls.php?action=getPoll", AnnouncePollsRoutes::poll);
        router.get("/mobile/polls.php?action=getPollInfo", AnnouncePollsRoutes::pollInfo);
        router.get("/mobile/announcements.php?action=getAnnouncement", AnnouncePollsRoutes::announcement);
        router.post("/mobile/polls.php?action=savePoll", AnnouncePollsRoutes::save);
        router.post("/mobile/polls.php?action=getStats", r -> Response.ok(stats(r.store, r.longParam("pollId", 0))));
    }

    static Response types(Request request) throws JSONException {
        request.user();
        return Response.ok(new JSONObject().put("data", new JSONObject().put("types", new JSONArray(request.store.list("announcementTypes")))));
    }

    static Response announcements(Request request) throws JSONException {
        long me = request.user().optLong("id");
        int tab = (int) request.longParam("tab", 1);
        boolean priorityOnly = "true".equals(request.param("priority"));
        long academy = request.longParam("acadId", 0);
        java.util.Set<Long> received = new java.util.HashSet<>();
        for (JSONObject r : request.store.where("announcementRecipients", "userId", me)) received.add(r.optLong("announcementId"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject a : request.store.list("announcements")) {
            if (a.optJSONArray("deletedFor") != null && a.optJSONArray("deletedFor").toString().matches(".*\\b" + me + "\\b.*")) continue;
            boolean toMe = received.contains(a.optLong("id"));
            boolean mine = tab == 1 ? toMe : tab == 2 ? a.optLong("senderId") == me : !toMe && a.optLong("senderId") != me;
            if (!mine || (priorityOnly && !a.optBoolean("priority")) || (academy > 0 && a.optLong("academyId") != academy)) continue;
            found.add(a);
        }
        found.sort((x, y) -> Long.compare(y.optLong("date"), x.optLong("date")));
        int offset = (int) request.longParam("offset", 0);
        JSONArray data = new JSONArray();
        for (int i = offset; i < found.size() && i < offset + PAGE; i++) {
            data.put(row(request.store, found.get(i), me));
        }
        return Response.ok(new JSONObject().put("data", new JSONObject().put("announcements",
                new JSONObject().put("more", offset + PAGE < found.size()).put("data", data))));
    }

    /** One announcement as the member's list shows it. */
    static JSONObject row(Store store, JSONObject a, long me) throws JSONException {
        long id = a.optLong("id");
        JSONObject course = a.optInt("type") == 2 ? store.byId("courseCards", a.optLong("parentId")) : null;
        return new JSONObject().put("id", id).put("type", a.optInt("type")).put("priority", a.optBoolean("priority"))
                .put("message", a.optString("message")).put("date", a.optLong("date"))
                .put("canDelete", true).put("deleteAll", a.optLong("senderId") == me)
                .put("canAttachments", !store.where("announcementFiles", "announcementId", id).isEmpty())
                .put("canRecipients", a.optLong("senderId") == me)
                .put("sender", new JSONObject().put("id", a.optLong("senderId")).put("name", WallRoutes.name(store, a.opt("senderId"))).put("url", ""))
                .putOpt("parent", course == null ? null : new JSONObject().put("id", course.optLong("id")).put("name", course.optString("title")).put("url", ""));
    }

    /**
     * GET mobile/announcements.php?action=getAnnouncement&amp;acadId&amp;announcementId: the announcement
     * (of that academy, when acadId is above 0) that the member received or sent, not deleted for them:
     * {"data": {"announcement": {"data": {...}}}}, as a row of the list; else {"error": ...}.
     */
    static Response announcement(Request request) throws JSONException {
        long me = request.user().optLong("id");
        JSONObject a = request.store.byId("announcements", request.longParam("announcementId", 0));
        long academy = request.longParam("acadId", 0);
        boolean mine = a != null && a.optLong("senderId") == me;
        for (JSONObject r : a == null ? new ArrayList<JSONObject>() : request.store.where("announcementRecipients", "announcementId", a.opt("id")))
            mine |= r.optLong("userId", -1) == me;
        if (!mine || (academy > 0 && a.optLong("academyId") != academy)
                || OjtRoutes.contains(a.optJSONArray("deletedFor"), me))
            return Response.ok(new JSONObject().put("error", "No access to this announcement"));
        return Response.ok(new JSONObject().put("data", new JSONObject().put("announcement", new JSONObject().put("data", row(request.store, a, me)))));
    }

    static Response delete(Request request, boolean forAll) throws JSONException {
        long me = request.user().optLong("id");
        Object id = request.longParam("announcementId", 0);
        JSONObject a = request.store.byId("announcements", id);
        if (a == null) return Response.ok(new JSONObject().put("data", new JSONObject().put("success", false)));
        if (forAll) {
            request.store.delete("announcements", "id", id);
        } else {
            JSONArray deleted = a.optJSONArray("deletedFor") == null ? new JSONArray() : a.optJSONArray("deletedFor");
            request.store.update("announcements", id, new JSONObject().put("deletedFor", deleted.put(me)));
        }
        return Response.ok(new JSONObject().put("data", new JSONObject().put("success", true)));
    }

    static Response recipients(Request request) throws JSONException {
        request.user();
        JSONObject out = new JSONObject();
        for (String kind : new String[]{"individuals", "units", "jobs", "aboves"}) out.put(kind, new JSONArray());
        for (JSONObject r : request.store.where("announcementRecipients", "announcementId", request.longParam("announcementId", 0))) {
            boolean person = r.has("userId"); // an individual, named from their id; a unit, job or above by its own name
            out.getJSONArray(r.optString("kind")).put(new JSONObject().put("id", r.optLong("userId", r.optLong("id")))
                    .put("name", person ? WallRoutes.name(request.store, r.opt("userId")) : r.optString("name"))
                    .put("photo", person ? WallRoutes.photo(request.store, r.opt("userId")) : r.optString("photo")));
        }
        return Response.ok(new JSONObject().put("data", new JSONObject().put("recipients", out)));
    }

    static Response files(Request request) {
        request.user();
        return Response.ok(new JSONArray(request.store.where("announcementFiles", "announcementId", request.longParam("announcementId", 0))));
    }

    static boolean answered(Store store, long pollId, long userId) {
        for (JSONObject a : store.where("pollAnswers", "pollId", pollId)) if (a.optLong("userId") == userId) return true;
        return false;
    }

    static JSONObject status(Store store, JSONObject p, long me) throws JSONException {
        boolean done = answered(store, p.optLong("id"), me);
        return new JSONObject().put("id", p.optLong("id")).put("title", p.optString("title"))
                .put("description", p.optString("description")).put("image", p.optString("image"))
                .put("completed", done).put("numOfQuestions", store.where("pollQuestions", "pollId", p.optLong("id")).size())
                .put("isOpenEnded", false).put("canViewStats", p.optBoolean("canViewStats")).put("canTakePoll", true);
    }

    static Response polls(Request request, long groupId) throws JSONException {
        long me = request.user().optLong("id");
        JSONArray data = new JSONArray();
        for (JSONObject p : request.store.where("polls", "groupId", groupId)) data.put(status(request.store, p, me));
        return Response.ok(new JSONObject().put("data", data).put("hasMore", false).put("sqlOffset", -1));
    }

    static Response eventPolls(Request request) throws JSONException {
        long me = request.user().optLong("id");
        JSONArray data = new JSONArray();
        for (JSONObject p : request.store.where("polls", "eventId", request.longParam("eventId", 0))) data.put(status(request.store, p, me));
        return Response.ok(new JSONObject().put("data", data));
    }

    static Response poll(Request request) throws JSONException {
        request.user();
        return Response.ok(new JSONObject().put("questions", questions(request.store, request.longParam("pollId", 0))));
    }

    /**
     * GET mobile/polls.php?action=getPollInfo&amp;pollId: {"poll": {id, title, description, completed,
     * numOfQuestions, canTakePoll, canViewStats}, "questions": as getPoll}; an unknown poll: {"error": "deleted"}.
     */
    static Response pollInfo(Request request) throws JSONException {
        long me = request.user().optLong("id");
        JSONObject p = request.store.byId("polls", request.longParam("pollId", 0));
        if (p == null) return Response.ok(new JSONObject().put("error", "deleted"));
        return Response.ok(new JSONObject().put("poll", status(request.store, p, me)).put("questions", questions(request.store, p.optLong("id"))));
    }

    static JSONArray questions(Store store, long pollId) throws JSONException {
        JSONArray questions = new JSONArray();
        for (JSONObject q : store.where("pollQuestions", "pollId", pollId)) {
            JSONArray answers = new JSONArray();
            JSONArray options = q.optJSONArray("options");
            for (int i = 0; options != null && i < options.length(); i++) {
                answers.put(new JSONObject(options.getJSONObject(i).toString()).put("sort", String.valueOf(i + 1)));
            }
            questions.put(new JSONObject().put("id", q.optLong("id")).put("title", q.optString("title"))
                    .put("sort", q.optString("sort")).put("isOpenEnded", q.optBoolean("isOpenEnded")).put("answers", answers));
        }
        return questions;
    }

    static Response save(Request request) throws JSONException {
        Store store = request.store;
        long me = request.user().optLong("id");
        long pollId = request.longParam("pollId", 0);
        JSONObject p = store.byId("polls", pollId);
        if (p == null) return Response.error(404, "No such poll");
        for (JSONObject a : store.where("pollAnswers", "pollId", pollId)) {
            if (a.optLong("userId") == me) store.delete("pollAnswers", "id", a.opt("id"));
        }
        JSONArray answers = request.jsonObject().optJSONArray("answers");
        for (int i = 0; answers != null && i < answers.length(); i++) {
            JSONObject a = answers.getJSONObject(i);
            store.insert("pollAnswers", new JSONObject().put("pollId", pollId).put("questionId", a.optLong("id")).put("userId", me)
                    .put("optionId", a.optLong("answered", 0)).put("text", a.optString("answeredText", "")));
        }
        JSONObject results = stats(store, pollId);
        return Response.ok(new JSONObject().put("success", true).put("pollStatus", status(store, p, me))
                .put("totalParticipants", results.optInt("totalParticipants")).put("poll", results));
    }

    static JSONObject stats(Store store, long pollId) throws JSONException {
        List<JSONObject> all = store.where("pollAnswers", "pollId", pollId);
        java.util.Set<Long> people = new java.util.HashSet<>();
        for (JSONObject a : all) people.add(a.optLong("userId"));
        JSONArray questions = new JSONArray();
        for (JSONObject q : store.where("pollQuestions", "pollId", pollId)) {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject a : all) if (a.optLong("questionId") == q.optLong("id")) mine.add(a);
            JSONArray answers = new JSONArray();
            if (q.optBoolean("isOpenEnded")) {
                for (JSONObject a : mine) answers.put(new JSONObject().put("id", a.optLong("id")).put("name", a.optString("text")));
            } else {
                JSONArray options = q.optJSONArray("options");
                for (int i = 0; options != null && i < options.length(); i++) {
                    JSONObject o = options.getJSONObject(i);
                    int n = 0;
                    for (JSONObject a : mine) if (a.optLong("optionId") == o.optLong("id")) n++;
                    double pct = mine.isEmpty() ? 0 : 100.0 * n / mine.size();
                    answers.put(new JSONObject().put("id", o.optLong("id")).put("name", o.optString("description"))
                            .put("percentage", String.valueOf(Math.round(pct * 100) / 100.0))
                            .put("participants", mine.size()).put("responsesPerAnswer", n));
                }
            }
            questions.put(new JSONObject().put("id", q.optLong("id")).put("title", q.optString("title"))
                    .put("isOpenEnded", q.optBoolean("isOpenEnded")).put("showAnswers", true).put("hasMore", false)
                    .put("answers", answers));
        }
        return new JSONObject().put("totalParticipants", people.size()).put("canViewStats", true)
                .put("canDeleteAnswers", false).put("questions", questions);
    }
}

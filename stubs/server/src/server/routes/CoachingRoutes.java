package server.routes;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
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
 * Coaching sessions, over seed/coaching.json ("coachingTopics", "coachingForms",
 * "coachingCustomFields", "coachingSessions" with coachId, coacheeId, topicId, formId, state,
 * status, start, end and the sides' coachSignOffAt and coacheeSignOffAt, "coachingFormOutcomes" with
 * sessionId, formItemId, state, openEnded and closeEnded) and the users of the seeds. Every call is the
 * signed-in user's.
 * <ul>
 * <li>GET api/v2/coaching/academies/{a}/users[?search=text]: the academy's other users,
 * {"_embedded": {"users": [{id, firstName, middleName, lastName, photoUrl, _embedded:
 * {sessionStatistics: {completedSessions}}}]}, "more": false}.</li>
 * <li>GET api/v2/academies/{a}/custom-fields?section=coachingSession: {"_embedded":
 * {"customFields": [{id, name, fieldType, editable, _embedded: {dropdowns: [{id, value}]}}]}}.</li>
 * <li>GET api/v2/coaching/academies/{a}/topics | forms [?search=text]: {"_embedded": {"topics" |
 * "forms": [{id, title}]}, "more": false}.</li>
 * <li>GET api/v2/coaching/academies/{a}/sessions?userId=coach,coachee&amp;start=&amp;end= (or
 * userIds, states, coachingUserRole: 1 as their coach, 2 as their learner): the sessions of those users
 * overlapping the range, {"_embedded": {"sessions":
 * [{id, state, status, _embedded: {event, coaches, coachees, topic}}]}, "more": false}, with
 * "_actions": {"create"} for a manager, a trainer or a user who coaches a session.</li>
 * <li>GET api/v2/coaching/academies/{a}/sessions/validate-conflicts?coacheeId=&amp;start=&amp;end=
 * [&amp;sessionId=]: {"conflicts": {"coacheeSessions": whether another of the coachee's sessions
 * overlaps}}.</li>
 * <li>POST api/v2/coaching/academies/{a}/sessions body {coacheeId, topicId, formId, description,
 * event: {start, end, eventType}, location, customFieldValues}: stored with the signed-in user as
 * coach; answers {"id": new id}.</li>
 * <li>GET .../sessions/{s}: the session card (form, topic, event, coaches, coachees, location,
 * formOutcome), with "_actions" (complete, addNote, cancelAttendance or reattend, upsertRate,
 * delete, update) as relative urls and "_links" (form, notes, and lastSession: the latest earlier session of the same coach
 * and coachee, read through this same route).</li>
 * <li>PUT .../sessions/{s} body as for POST: the session's topic, form, description, event and
 * location replaced; DELETE .../sessions/{s}: removed with its notes. A session of a series ("recurrenceId" of
 * "coachingRecurrences", answered as _embedded.recurrent) offers editSpecific, editThisAndAllFuture, editAll,
 * deleteSpecific, deleteThisAndAllFuture and deleteAll in place of update and delete: the same calls with
 * ?scope=specific | thisAndFuture | all, for this session, it and the series' later ones, or the whole series
 * (their times moved as this one's).</li>
 * <li>POST .../sessions/{s}/complete: state 3; POST .../sessions/{s}/cancel-attendance body
 * {"comment"}: status 2 with the comment kept as declineReason; POST .../sessions/{s}/reattend:
 * status 1.</li>
 * <li>GET .../sessions/{s}/notes: {"_embedded": {"sessionNotes": [{id, text, creationTime,
 * _actions: {update, delete}}]}, "_actions": {"create": {url}}, "more": false}; POST
 * .../sessions/{s}/notes?text=: a new note; GET | PUT?text= .../sessions/{s}/notes/{n}: one
 * note, read or its text replaced.</li>
 * <li>GET .../sessions/{s}/progress: {id, items, outcomes, progress (percent of the form's items answered),
 * coachSignOffAt, coacheeSignOffAt, _embedded: {coachSigner, coacheeSigner}, _actions: {signOff | removeSignOff}};
 * POST .../sessions/{s}/sign-off | remove-sign-off: the signed-in user's side (coach or coachee) signed now or
 * unsigned, answered as the progress.</li>
 * <li>PUT .../sessions/{s}/form-items/{i}/outcome body {state, openEnded, closeEnded}, and PUT
 * api/v2/coaching/academies/{a}/sessions/form-outcomes/batch body {"answers": [{sessionId, textFormItem: {id,
 * state, openEnded, closeEnded}}]}: the answers stored in "coachingFormOutcomes" (one per session and item),
 * from which formOutcome and progress are counted.</li>
 * <li>GET .../sessions/{s}/form: the session's form ("coachingFormItems" of its formId, with formId,
 * section, type 1 open-ended | 2 close-ended | 3 statement, text, choices), {title, description,
 * _embedded: {body: [{section: {title, sectionItems: [{textFormItem: {formItemId, type, text,
 * choices}}]}}], formItems: {_embedded: {formItems: [one per item: {id, _embedded: {attachments, and once
 * answered its outcome: {formItemId, textFormItemOutcome: {state, openEnded, closeEnded, closeEndedId}, _actions:
 * {update, addAttachment}}}, _actions}]}}}}.</li>
 * <li>GET api/v2/coaching/academies/{a}/forms/{f}/form-items/{i}?sessionId=: that item of the
 * session, {id, _embedded: {attachments}, _actions: {putOutcome, addAttachment}}.</li>
 * </ul>
 */
public class CoachingRoutes implements Routes {

    @Override
    public void register(Router router) {
        router.get("/api/v2/coaching/academies/{a}/users", CoachingRoutes::users);
        router.get("/api/v2/academies/{a}/custom-fields", CoachingRoutes::customFields);
        router.get("/api/v2/coaching/academies/{a}/topics", r -> titled(r, "coachingTopics", "topics"));
        router.get("/api/v2/coaching/academies/{a}/forms", r -> titled(r, "coachingForms", "forms"));
        router.get("/api/v2/coaching/academies/{a}/sessions", CoachingRoutes::sessions);
        router.get("/api/v2/coaching/academies/{a}/sessions/validate-conflicts", CoachingRoutes::conflicts);
        router.post("/api/v2/coaching/academies/{a}/sessions", CoachingRoutes::create);
        String one = "/api/v2/coaching/academies/{a}/sessions/{s}";
        router.get(one, CoachingRoutes::details);
        router.put(one, CoachingRoutes::update);
        router.delete(one, CoachingRoutes::delete);
        router.post(one + "/complete", r -> setField(r, "state", 3, null));
        router.post(one + "/cancel-attendance", r -> setField(r, "status", 2, r.jsonObject().optString("comment", "")));
        router.post(one + "/reattend", r -> setField(r, "status", 1, null));
        router.get(one + "/notes", CoachingRoutes::notes);
        router.post(one + "/notes", CoachingRoutes::addNote);
        router.get(one + "/notes/{n}", CoachingRoutes::note);
        router.put(one + "/notes/{n}", CoachingRoutes::updateNote);
        router.get(one + "/form", CoachingRoutes::form);
        router.get(one + "/progress", CoachingRoutes::progress);
        router.post(one + "/sign-off", r -> signOff(r, true));
        router.post(one + "/remove-sign-off", r -> signOff(r, false));
        router.put(one + "/form-items/{i}/outcome", CoachingRoutes::putOutcome);
        router.put("/api/v2/coaching/academies/{a}/sessions/form-outcomes/batch", CoachingRoutes::outcomesBatch);
        router.get("/api/v2/coaching/academies/{a}/forms/{f}/form-items/{i}", CoachingRoutes::formItem);
    }

    static long academy(Request request) {
        return Long.parseLong(request.pathParams.get("a"));
    }

    static boolean matches(String text, String search) {
        return search == null || search.isEmpty() || text.toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT));
    }

    static JSONObject userJson(JSONObject user) throws JSONException {
        JSONObject out = new JSONObject();
        out.put("id", user.optLong("id"));
        out.put("firstName", user.optString("firstName"));
        out.put("middleName", user.optString("middleName", ""));
        out.put("lastName", user.optString("lastName"));
        // The server always answers an avatar URL: the user's image, else the default one.
        out.put("photoUrl", user.optString("image").isEmpty() ? "{server}/images/avatar.png" : user.optString("image"));
        return out;
    }

    static Response users(Request request) throws JSONException {
        JSONObject me = request.user();
        long academyId = academy(request);
        String search = request.param("search", request.param("userSearch", ""));
        JSONArray users = new JSONArray();
        for (JSONObject user : request.store.list("users")) {
            JSONArray academies = user.optJSONArray("academyIds");
            boolean member = false;
            for (int i = 0; academies != null && i < academies.length(); i++) {
                member |= academies.optLong(i) == academyId;
            }
            if (!member || user.optLong("id") == me.optLong("id")
                    || !matches(user.optString("firstName") + " " + user.optString("lastName"), search)) {
                continue;
            }
            int completed = 0;
            for (JSONObject s : request.store.where("coachingSessions", "coacheeId", user.optLong("id"))) {
                if (s.optInt("state") == 3) {
                    completed++;
                }
            }
            JSONObject row = userJson(user);
            row.put("_embedded", new JSONObject().put("sessionStatistics", new JSONObject().put("completedSessions", completed)));
            users.put(row);
        }
        return Response.ok(new JSONObject().put("_embedded", new JSONObject().put("users", users)).put("more", false));
    }

    static Response customFields(Request request) throws JSONException {
        request.user();
        JSONArray fields = new JSONArray();
        for (JSONObject field : request.store.where("coachingCustomFields", "academyId", academy(request))) {
            JSONObject row = new JSONObject();
            row.put("id", field.optLong("id"));
            row.put("name", field.optString("name"));
            row.put("fieldType", field.optInt("fieldType"));
            row.put("editable", field.optBoolean("editable", true));
            if (field.has("dropdowns")) {
                row.put("_embedded", new JSONObject().put("dropdowns", field.getJSONArray("dropdowns")));
            }
            fields.put(row);
        }
        return Response.ok(new JSONObject().put("_embedded", new JSONObject().put("customFields", fields)));
    }

    static Response titled(Request request, String collection, String key) throws JSONException {
        request.user();
        String search = request.param("search", "");
        JSONArray items = new JSONArray();
        for (JSONObject item : request.store.where(collection, "academyId", academy(request))) {
            if (matches(item.optString("title"), search)) {
                items.put(new JSONObject().put("id", item.optLong("id")).put("title", item.optString("title")));
            }
        }
        return Response.ok(new JSONObject().put("_embedded", new JSONObject().put(key, items)).put("more", false));
    }

    /** Epoch millis of an ISO date-time, an ISO date, or a MM/dd/yyyy or dd/MM/yyyy date; null when none fits. */
    static Long millis(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        String t = text.trim().replace(' ', 'T');
        try {
            return OffsetDateTime.parse(t).toInstant().toEpochMilli();
        } catch (RuntimeException ignored) {
        }
        try {
            return LocalDateTime.parse(t).toInstant(ZoneOffset.UTC).toEpochMilli();
        } catch (RuntimeException ignored) {
        }
        for (String pattern : new String[]{"yyyy-MM-dd", "MM/dd/yyyy", "dd/MM/yyyy", "MMM d, yyyy"}) {
            try {
                return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern(pattern, Locale.US)).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
            } catch (RuntimeException ignored) {
            }
        }
        return null;
    }

    /** The end of a range: a date without a time of day (as the schedule check sends its day) means the end of that day. */
    static Long endMillis(String text) {
        Long end = millis(text);
        return end == null || text.contains(":") ? end : end + 24L * 60 * 60 * 1000;
    }

    static boolean overlaps(JSONObject session, Long start, Long end) {
        Long s = millis(session.optString("start"));
        Long e = millis(session.optString("end"));
        return s == null || e == null || ((start == null || e > start) && (end == null || s < end));
    }

    static JSONObject sessionJson(Store store, JSONObject session) throws JSONException {
        JSONObject embedded = new JSONObject();
        embedded.put("event", new JSONObject().put("id", session.optLong("id")).put("start", session.optString("start")).put("end", session.optString("end")));
        JSONObject coach = store.byId("users", session.optLong("coachId"));
        JSONObject coachee = store.byId("users", session.optLong("coacheeId"));
        embedded.put("coaches", new JSONArray().put(new JSONObject().put("user", coach == null ? new JSONObject() : userJson(coach))));
        embedded.put("coachees", new JSONArray().put(new JSONObject().put("user", coachee == null ? new JSONObject() : userJson(coachee))));
        JSONObject topic = store.byId("coachingTopics", session.optLong("topicId"));
        if (topic != null) {
            embedded.put("topic", new JSONObject().put("id", topic.optLong("id")).put("title", topic.optString("title")));
        }
        JSONObject recurrence = store.byId("coachingRecurrences", session.optLong("recurrenceId", 0));
        if (recurrence != null) {
            embedded.put("recurrent", recurrence);
        }
        JSONObject out = new JSONObject();
        out.put("id", session.optLong("id"));
        out.put("state", session.optInt("state"));
        out.put("status", session.optInt("status"));
        out.put("creationTime", session.optString("creationTime"));
        out.put("_embedded", embedded);
        return out;
    }

    static Response sessions(Request request) throws JSONException {
        JSONObject me = request.user();
        List<Long> userIds = new ArrayList<>();
        for (String id : request.param("userId", request.param("userIds", "")).split(",")) {
            if (!id.trim().isEmpty() && !"0".equals(id.trim())) {
                userIds.add(Long.parseLong(id.trim()));
            }
        }
        Long start = millis(request.param("start", ""));
        Long end = endMillis(request.param("end", ""));
        JSONArray out = new JSONArray();
        for (JSONObject s : request.store.where("coachingSessions", "academyId", academy(request))) {
            String role = request.param("coachingUserRole", "");
            boolean mine = userIds.isEmpty() || (!"2".equals(role) && userIds.contains(s.optLong("coachId")))
                    || (!"1".equals(role) && userIds.contains(s.optLong("coacheeId")));
            if (mine && overlaps(s, start, end)) {
                out.put(sessionJson(request.store, s));
            }
        }
        JSONObject page = new JSONObject().put("_embedded", new JSONObject().put("sessions", out)).put("more", false);
        // Managers, trainers and anyone who already coaches a session may start a new one.
        if (!"Employee".equalsIgnoreCase(me.optString("role", "Employee"))
                || !request.store.where("coachingSessions", "coachId", me.optLong("id")).isEmpty()) {
            page.put("_actions", new JSONObject().put("create", url("api/v2/coaching/academies/" + academy(request) + "/sessions")));
        }
        return Response.ok(page);
    }

    /** The stored outcome of this form item in the session, or null. */
    static JSONObject outcome(Store store, long sessionId, long itemId) {
        for (JSONObject o : store.where("coachingFormOutcomes", "sessionId", sessionId)) {
            if (o.optLong("formItemId") == itemId) {
                return o;
            }
        }
        return null;
    }

    /**
     * How far the session's form is filled and signed: {outcomes (its items answered, state 1), items,
     * progress (the percentage answered), coachSignOffAt, coacheeSignOffAt}.
     */
    static JSONObject formOutcome(Store store, JSONObject session) throws JSONException {
        List<JSONObject> items = store.where("coachingFormItems", "formId", session.optLong("formId", 0));
        int outcomes = 0;
        for (JSONObject item : items) {
            JSONObject outcome = outcome(store, session.optLong("id"), item.optLong("id"));
            if (outcome != null && outcome.optInt("state") == 1) {
                outcomes++;
            }
        }
        return new JSONObject().put("outcomes", outcomes).put("items", items.size())
                .put("progress", items.isEmpty() ? 0 : outcomes * 100 / items.size())
                .put("coachSignOffAt", session.optString("coachSignOffAt")).put("coacheeSignOffAt", session.optString("coacheeSignOffAt"));
    }

    /** "coach" or "coachee": the signed-in user's side of the session; null when neither. */
    static String side(JSONObject session, JSONObject me) {
        return session.optLong("coachId") == me.optLong("id") ? "coach" : session.optLong("coacheeId") == me.optLong("id") ? "coachee" : null;
    }

    /**
     * The sign-off progress of a session, its form outcome with the signers (coachSigner, coacheeSigner)
     * of the sides signed, and for the coach or the coachee "signOff" or, once their side is signed,
     * "removeSignOff".
     */
    static Response progress(Request request) throws JSONException {
        JSONObject me = request.user();
        JSONObject session = session(request);
        if (session == null) {
            return Response.error(404, "Session not found");
        }
        JSONObject out = formOutcome(request.store, session).put("id", session.optLong("id"));
        JSONObject embedded = new JSONObject();
        for (String signer : new String[]{"coach", "coachee"}) {
            JSONObject user = request.store.byId("users", session.optLong(signer + "Id"));
            if (!session.optString(signer + "SignOffAt").isEmpty() && user != null) {
                embedded.put(signer + "Signer", userJson(user));
            }
        }
        JSONObject actions = new JSONObject();
        String side = side(session, me);
        if (side != null) {
            boolean signed = !session.optString(side + "SignOffAt").isEmpty();
            actions.put(signed ? "removeSignOff" : "signOff", url(base(request) + (signed ? "/remove-sign-off" : "/sign-off")));
        }
        return Response.ok(out.put("_embedded", embedded).put("_actions", actions));
    }

    /** The signed-in user's sign-off of the session, as coach or coachee, stored with its time (sign) or removed; answers the progress. */
    static Response signOff(Request request, boolean sign) throws JSONException {
        JSONObject me = request.user();
        JSONObject session = session(request);
        String side = session == null ? null : side(session, me);
        if (side == null) {
            return Response.error(session == null ? 404 : 403, session == null ? "Session not found" : "Only the coach or the coachee signs off");
        }
        request.store.update("coachingSessions", session.optLong("id"), new JSONObject()
                .put(side + "SignOffAt", sign ? OffsetDateTime.now(ZoneOffset.UTC).withNano(0).toString() : ""));
        return progress(request);
    }

    /**
     * Stores the answer {state, openEnded, closeEnded} to a form item of the session, in place of an earlier one;
     * false when the item is not on the session's form.
     */
    static boolean saveOutcome(Store store, JSONObject session, long itemId, JSONObject answer) throws JSONException {
        JSONObject item = store.byId("coachingFormItems", itemId);
        if (session == null || item == null || item.optLong("formId") != session.optLong("formId", 0)) {
            return false;
        }
        JSONObject earlier = outcome(store, session.optLong("id"), itemId);
        if (earlier != null) {
            store.delete("coachingFormOutcomes", "id", earlier.optLong("id"));
        }
        JSONObject outcome = new JSONObject().put("sessionId", session.optLong("id")).put("formItemId", itemId).put("state", answer.optInt("state"));
        for (String key : new String[]{"openEnded", "closeEnded"}) {
            if (answer.has(key)) {
                outcome.put(key, answer.get(key));
            }
        }
        store.insert("coachingFormOutcomes", outcome);
        return true;
    }

    /** PUT .../sessions/{s}/form-items/{i}/outcome body {state, openEnded, closeEnded}: the item's answer stored; answers the item. */
    static Response putOutcome(Request request) throws JSONException {
        request.user();
        JSONObject session = session(request);
        long itemId = Long.parseLong(request.pathParams.get("i"));
        if (!saveOutcome(request.store, session, itemId, request.jsonObject())) {
            return Response.error(404, "Form item not found");
        }
        return Response.ok(formItemJson(academy(request), session.optLong("id"), request.store.byId("coachingFormItems", itemId)));
    }

    /**
     * PUT .../sessions/form-outcomes/batch body {"answers": [{type, sessionId, textFormItem: {id, state, openEnded,
     * closeEnded}}]}: each answer stored; {error, submittedAnswers, failedAnswers, deletedAnswers: [{sessionId, itemIds}]}.
     */
    static Response outcomesBatch(Request request) throws JSONException {
        request.user();
        JSONArray answers = request.jsonObject().optJSONArray("answers");
        Map<Long, JSONArray> submitted = new LinkedHashMap<>();
        Map<Long, JSONArray> failed = new LinkedHashMap<>();
        for (int i = 0; answers != null && i < answers.length(); i++) {
            JSONObject answer = answers.getJSONObject(i);
            long sessionId = answer.optLong("sessionId");
            JSONObject text = answer.optJSONObject("textFormItem");
            long itemId = text == null ? 0 : text.optLong("id");
            boolean saved = text != null && saveOutcome(request.store, request.store.byId("coachingSessions", sessionId), itemId, text);
            (saved ? submitted : failed).computeIfAbsent(sessionId, k -> new JSONArray()).put(itemId);
        }
        return Response.ok(new JSONObject().put("error", "")
                .put("submittedAnswers", ExamsRoutes.byAttempt(submitted, "sessionId", "itemIds"))
                .put("failedAnswers", ExamsRoutes.byAttempt(failed, "sessionId", "itemIds"))
                .put("deletedAnswers", new JSONArray()));
    }

    static Response conflicts(Request request) throws JSONException {
        request.user();
        long coacheeId = request.longParam("coacheeId", 0);
        long sessionId = request.longParam("sessionId", 0);
        Long start = millis(request.param("start", ""));
        Long end = endMillis(request.param("end", ""));
        boolean conflict = false;
        for (JSONObject s : request.store.where("coachingSessions", "coacheeId", coacheeId)) {
            if (s.optLong("id") != sessionId && s.optInt("status") != 2 && start != null && end != null && overlaps(s, start, end)) {
                conflict = true;
            }
        }
        return Response.ok(new JSONObject().put("conflicts", new JSONObject().put("coacheeSessions", conflict)));
    }

    static Response create(Request request) throws JSONException {
        JSONObject me = request.user();
        JSONObject body = request.jsonObject();
        JSONObject event = body.optJSONObject("event");
        if (body.optLong("coacheeId", 0) == 0 || event == null) {
            return Response.error(400, "coacheeId and event are required");
        }
        JSONObject session = new JSONObject();
        session.put("academyId", academy(request));
        session.put("coachId", me.optLong("id"));
        session.put("coacheeId", body.optLong("coacheeId"));
        if (body.has("topicId")) {
            session.put("topicId", body.optLong("topicId"));
        }
        if (body.has("formId")) {
            session.put("formId", body.optLong("formId"));
        }
        session.put("description", body.optString("description", ""));
        session.put("state", 1);
        session.put("status", 1);
        session.put("start", event.optString("start"));
        session.put("end", event.optString("end"));
        session.put("eventType", event.optInt("eventType"));
        if (body.has("location")) {
            session.put("location", body.getJSONObject("location"));
        }
        if (body.has("customFieldValues")) {
            session.put("customFieldValues", body.getJSONArray("customFieldValues"));
        }
        JSONObject stored = request.store.insert("coachingSessions", session);
        return Response.ok(new JSONObject().put("id", stored.optLong("id")));
    }
    static String base(Request request) {
        return "api/v2/coaching/academies/" + academy(request) + "/sessions/" + request.pathParams.get("s");
    }

    static JSONObject session(Request request) {
        JSONObject session = request.store.byId("coachingSessions", Long.parseLong(request.pathParams.get("s")));
        if (session == null || session.optLong("academyId") != academy(request)) {
            return null;
        }
        return session;
    }

    static JSONObject url(String url) throws JSONException {
        return new JSONObject().put("url", url);
    }

    static Response details(Request request) throws JSONException {
        JSONObject me = request.user();
        JSONObject session = session(request);
        if (session == null) {
            return Response.error(404, "Session not found");
        }
        JSONObject out = sessionJson(request.store, session);
        out.put("formId", session.optLong("formId", 0));
        out.put("description", session.optString("description"));
        JSONObject embedded = out.getJSONObject("_embedded");
        embedded.getJSONObject("event").put("eventType", session.optInt("eventType", 1));
        JSONObject form = request.store.byId("coachingForms", session.optLong("formId", 0));
        if (form != null) {
            embedded.put("form", new JSONObject().put("title", form.optString("title")).put("signOffType", 1).put("signOffRequirementType", 1));
        }
        if (session.has("location")) {
            embedded.put("location", session.getJSONObject("location"));
        }
        embedded.put("formOutcome", formOutcome(request.store, session));
        String base = base(request);
        JSONObject actions = new JSONObject();
        boolean coach = session.optLong("coachId") == me.optLong("id");
        boolean coachee = session.optLong("coacheeId") == me.optLong("id");
        if (session.optInt("status") != 2) {
            if (session.optInt("state") != 3 && coach) {
                actions.put("complete", url(base + "/complete"));
                if (embedded.has("recurrent")) {
                    // A session of a series is edited or deleted for a scope: this one, this and the later ones, all.
                    for (String[] scope : new String[][]{{"Specific", "specific"}, {"ThisAndAllFuture", "thisAndFuture"}, {"All", "all"}}) {
                        actions.put("edit" + scope[0], url(base + "?scope=" + scope[1]));
                        actions.put("delete" + scope[0], url(base + "?scope=" + scope[1]));
                    }
                } else {
                    actions.put("update", url(base));
                    actions.put("delete", url(base));
                }
            }
            if (coachee) {
                actions.put("cancelAttendance", url(base + "/cancel-attendance"));
            }
            actions.put("addNote", url(base + "/notes"));
        } else if (coachee) {
            actions.put("reattend", url(base + "/reattend"));
        }
        out.put("_actions", actions);
        JSONObject links = new JSONObject();
        if (form != null) {
            links.put("form", new JSONObject().put("href", base + "/form"));
        }
        links.put("notes", new JSONObject().put("href", base + "/notes"));
        JSONObject last = lastSession(request.store, session);
        if (last != null) {
            links.put("lastSession", new JSONObject().put("href", "api/v2/coaching/academies/" + academy(request) + "/sessions/" + last.optLong("id")));
        }
        out.put("_links", links);
        return Response.ok(out);
    }

    /** The latest session of the same coach and coachee that starts before this one, or null. */
    static JSONObject lastSession(Store store, JSONObject session) {
        JSONObject last = null;
        for (JSONObject other : store.where("coachingSessions", "coacheeId", session.optLong("coacheeId"))) {
            if (other.optLong("coachId") == session.optLong("coachId") && other.optLong("academyId") == session.optLong("academyId")
                    && other.optString("start").compareTo(session.optString("start")) < 0
                    && (last == null || other.optString("start").compareTo(last.optString("start")) > 0)) {
                last = other;
            }
        }
        return last;
    }

    static Response update(Request request) throws JSONException {
        request.user();
        JSONObject session = session(request);
        if (session == null) {
            return Response.error(404, "Session not found");
        }
        JSONObject body = request.jsonObject();
        JSONObject fields = new JSONObject();
        for (String key : new String[]{"topicId", "formId", "description", "rateType", "location", "customFieldValues"}) {
            if (body.has(key)) {
                fields.put(key, body.get(key));
            }
        }
        JSONObject event = body.optJSONObject("event");
        Long start = event == null ? null : millis(event.optString("start"));
        Long end = event == null ? null : millis(event.optString("end"));
        for (JSONObject one : scoped(request, session)) {
            if (event != null && one.optLong("id") == session.optLong("id")) {
                fields.put("start", event.optString("start"));
                fields.put("end", event.optString("end"));
            } else if (start != null && end != null) {
                // The other sessions of the scope keep their day: their times move as this one's did.
                fields.put("start", shifted(one.optString("start"), start - millis(session.optString("start"))));
                fields.put("end", shifted(one.optString("end"), end - millis(session.optString("end"))));
            }
            request.store.update("coachingSessions", one.optLong("id"), fields);
        }
        return Response.ok(new JSONObject().put("id", session.optLong("id")));
    }

    static Response delete(Request request) throws JSONException {
        request.user();
        JSONObject session = session(request);
        if (session == null) {
            return Response.error(404, "Session not found");
        }
        for (JSONObject one : scoped(request, session)) {
            request.store.delete("coachingNotes", "sessionId", one.optLong("id"));
            request.store.delete("coachingSessions", "id", one.optLong("id"));
        }
        return Response.ok(new JSONObject());
    }

    /**
     * The sessions a change of this one reaches, by the call's scope: a session of a series ("recurrenceId")
     * with scope=thisAndFuture, itself and the series' later ones; scope=all, the whole series; otherwise itself.
     */
    static List<JSONObject> scoped(Request request, JSONObject session) {
        String scope = request.param("scope", "specific");
        List<JSONObject> out = new ArrayList<>();
        if (!session.has("recurrenceId") || "specific".equals(scope)) {
            out.add(session);
            return out;
        }
        long from = millis(session.optString("start"));
        for (JSONObject one : request.store.where("coachingSessions", "recurrenceId", session.optLong("recurrenceId"))) {
            if ("all".equals(scope) || millis(one.optString("start")) >= from) {
                out.add(one);
            }
        }
        return out;
    }

    /** An ISO date-time moved by this many milliseconds, in UTC as the seeds write it. */
    static String shifted(String time, long millis) {
        return OffsetDateTime.ofInstant(java.time.Instant.ofEpochMilli(millis(time) + millis), ZoneOffset.UTC)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx"));
    }

    static Response setField(Request request, String field, int value, String reason) throws JSONException {
        request.user();
        JSONObject session = session(request);
        if (session == null) {
            return Response.error(404, "Session not found");
        }
        JSONObject fields = new JSONObject().put(field, value);
        if (reason != null) {
            fields.put("declineReason", reason);
        }
        request.store.update("coachingSessions", session.optLong("id"), fields);
        return Response.ok(new JSONObject());
    }

    /** One form item of a session as the form and the item calls answer it: its attachments (none) and actions, not its outcome. */
    static JSONObject formItemJson(long academyId, long sessionId, JSONObject item) throws JSONException {
        String base = "api/v2/coaching/academies/" + academyId + "/sessions/" + sessionId + "/form-items/" + item.optLong("id");
        return new JSONObject().put("id", item.optLong("id"))
                .put("_embedded", new JSONObject().put("attachments", new JSONArray()))
                .put("_actions", new JSONObject().put("putOutcome", url(base + "/outcome")).put("addAttachment", url(base + "/attachments")));
    }

    static Response form(Request request) throws JSONException {
        request.user();
        JSONObject session = session(request);
        JSONObject form = session == null ? null : request.store.byId("coachingForms", session.optLong("formId", 0));
        if (form == null) {
            return Response.error(404, "Form not found");
        }
        JSONArray body = new JSONArray();
        JSONArray items = new JSONArray();
        JSONObject section = null;
        for (JSONObject item : request.store.where("coachingFormItems", "formId", form.optLong("id"))) {
            if (section == null || !section.optString("title").equals(item.optString("section"))) {
                section = new JSONObject().put("title", item.optString("section")).put("sectionItems", new JSONArray());
                body.put(new JSONObject().put("section", section));
            }
            JSONObject text = new JSONObject().put("formItemId", item.optLong("id")).put("type", item.optInt("type", 1))
                    .put("text", item.optString("text")).put("choices", item.optJSONArray("choices") == null ? new JSONArray() : item.getJSONArray("choices"));
            section.getJSONArray("sectionItems").put(new JSONObject().put("textFormItem", text));
            JSONObject row = formItemJson(academy(request), session.optLong("id"), item);
            JSONObject outcome = outcome(request.store, session.optLong("id"), item.optLong("id"));
            if (outcome != null) {
                JSONObject actions = row.getJSONObject("_actions");
                row.getJSONObject("_embedded").put("outcome", new JSONObject().put("formItemId", item.optLong("id"))
                        .put("textFormItemOutcome", new JSONObject().put("state", outcome.optInt("state")).put("openEnded", outcome.optString("openEnded"))
                                .put("closeEnded", outcome.optInt("closeEnded")).put("closeEndedId", outcome.optInt("closeEnded")))
                        .put("_actions", new JSONObject().put("update", actions.get("putOutcome")).put("addAttachment", actions.get("addAttachment"))));
            }
            items.put(row);
        }
        JSONObject embedded = new JSONObject().put("body", body)
                .put("formItems", new JSONObject().put("_embedded", new JSONObject().put("formItems", items)));
        return Response.ok(new JSONObject().put("title", form.optString("title")).put("description", form.optString("description"))
                .put("type", 1).put("_embedded", embedded));
    }

    static Response formItem(Request request) throws JSONException {
        request.user();
        JSONObject item = request.store.byId("coachingFormItems", Long.parseLong(request.pathParams.get("i")));
        if (item == null || !request.pathParams.get("f").equals(item.optString("formId"))) {
            return Response.error(404, "Form item not found");
        }
        return Response.ok(formItemJson(academy(request), request.longParam("sessionId", 0), item));
    }

    static JSONObject noteJson(Request request, JSONObject note) throws JSONException {
        String url = base(request) + "/notes/" + note.optLong("id");
        return new JSONObject().put("id", note.optLong("id")).put("text", note.optString("text"))
                .put("creationTime", note.optString("creationTime"))
                .put("_actions", new JSONObject().put("update", url(url)).put("delete", url(url)));
    }

    static Response notes(Request request) throws JSONException {
        request.user();
        JSONObject session = session(request);
        if (session == null) {
            return Response.error(404, "Session not found");
        }
        JSONArray notes = new JSONArray();
        for (JSONObject note : request.store.where("coachingNotes", "sessionId", session.optLong("id"))) {
            notes.put(noteJson(request, note));
        }
        return Response.ok(new JSONObject().put("_embedded", new JSONObject().put("sessionNotes", notes))
                .put("_actions", new JSONObject().put("create", url(base(request) + "/notes"))).put("more", false));
    }

    static Response addNote(Request request) throws JSONException {
        request.user();
        JSONObject session = session(request);
        String text = request.param("text", "");
        if (session == null || text.isEmpty()) {
            return Response.error(session == null ? 404 : 400, session == null ? "Session not found" : "text is required");
        }
        JSONObject note = request.store.insert("coachingNotes", new JSONObject().put("sessionId", session.optLong("id"))
                .put("text", text).put("creationTime", OffsetDateTime.now(ZoneOffset.UTC).withNano(0).toString()));
        return Response.ok(noteJson(request, note));
    }

    static JSONObject findNote(Request request) {
        JSONObject session = session(request);
        JSONObject note = request.store.byId("coachingNotes", Long.parseLong(request.pathParams.get("n")));
        return session == null || note == null || note.optLong("sessionId") != session.optLong("id") ? null : note;
    }

    static Response note(Request request) throws JSONException {
        request.user();
        JSONObject note = findNote(request);
        return note == null ? Response.error(404, "Note not found") : Response.ok(noteJson(request, note));
    }

    static Response updateNote(Request request) throws JSONException {
        request.user();
        JSONObject note = findNote(request);
        String text = request.param("text", "");
        if (note == null || text.isEmpty()) {
            return Response.error(note == null ? 404 : 400, note == null ? "Note not found" : "text is required");
        }
        return Response.ok(noteJson(request, request.store.update("coachingNotes", note.optLong("id"), new JSONObject().put("text", text))));
    }
}

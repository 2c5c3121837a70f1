/*
 * Answers the event, calendar, waiting-list, message and check-in requests from the JSON
 * collections in request.store, reading them and changing them only through store calls. Every
 * handler calls request.user() before anything else. The small helpers registration, registered
 * and seatsLeft count a user's or an event's rows in "eventRegistrations", and the list, details,
 * register and bundle handlers share them, so seat counts and the register or wait choice agree. A
 * seat limit of zero or less makes seatsLeft return -1, which never equals 0, so such an event
 * never puts anyone on the waiting list. The list tells a bundle from an event only by its having
 * an "image" key, and a bundle counts as registered when any one of its sessions has the user's
 * registration.
 */
package server.routes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.Request;
import server.Response;
import server.Router;
import server.Routes;

/**
 * Stand-in routes of the back end for events: the list, the month calendar, the event card (tabs,
 * details, agenda, supplemental materials, equivalencies, register and cancel), the waiting list, contacting
 * the instructors, check-in by QR code and event bundles, over seed/events.json ("events", each with its
 * "ownerId", "instructorIds", the events it is equivalent to in "equivalentIds" and, for a session of a
 * bundle, its "bundleId"; "eventBundles"; "eventMaterials" {eventId, langId (of "materialLanguages", seed/courses.json),
 * name, description, url, fileUrl, fileName, fileType, thumbnail, downloadable}; "eventRegistrations" {eventId, userId,
 * status registered|waiting}; "eventAttendance" {eventId, userId, attendance, score};
 * "eventMessages" {eventId, senderId, receiverIds, message}; the calendar block of academy 501's home
 * page in "homeBlocks"). Every call is the signed-in user's (Bearer token); an event with materials gets
 * the supplemental tab, one with equivalent events the equivalencies tab, one with polls (seed/announce_polls.json
 * "polls" with its "eventId") the polls tab, an event's instructors its manage tab. A bundle's equivalent events are
 * those that it names in its own "equivalentIds" and those that name it.
 * <ul>
 * <li>POST academies/panel/event/live/get_event_elements.php form start, q, mine: {"items": [...]},
 * pages of 10, a bundle as one item (its sessions left out); mine=1 only the user's registrations.</li>
 * <li>GET academies/getCalEvents.php?action=getCalEvents&amp;currentMonth=M&amp;currentYear=Y:
 * {"events": [...], "colors": {...}}, the events starting in that month.</li>
 * <li>GET mobile/events.php?action=getBasicInfo | getDetailedInfo | getAgenda &amp;eventId=E:
 * {"event": {...}}; register | cancel store or drop the user's registration, a full event puts
 * the user on the waiting list.</li>
 * <li>GET academies/panel/event/all/actions.php?action=getMaterialsForEventPage&amp;eventId=E[&amp;langId=L (0: all)]:
 * {"data": [the event's materials], "more": false}.</li>
 * <li>POST the same, action=getMaterialFilters, eventId: {"filters": {"languages": {show, options [{id, name}]: all,
 * then the "materialLanguages" that the event's materials use}}}.</li>
 * <li>POST academies/ajax/eventEquivalent.php?action=getEventEquivalentsForEventCard form eventId: {"status": 0,
 * "events": [{id, title, picture, link, context iltEvents|vcEvents, isBundle, timeData}]}, the events that
 * the event (or bundle) names as equivalent and those that name it.</li>
 * <li>POST mobile/events.php?action=qr_code_attend_user JSON {userId, eventId, attendance, score}:
 * stores the attendance of a registered user, {"error": "Success"}; else {"error": "..."}.</li>
 * <li>POST academies/panel/event/live|virtual/actions.php action=getWaitListUsers, masterId, start,
 * search, reverse: {"members": [...]}, by name, pages of 10; action=removeUserFromWaitList, userId, eventId (refuse=1 to decline):
 * {"status": "0"}; action=massApprove|massDecline, masterId, search: the same for every waiting
 * member matched; action=getInstructorListing, eventId: {"receivers": [{id, name}]};
 * action=sendMessage, eventId, receivers[i], message: stores it, {"status": 0}.</li>
 * <li>GET mobile/events.php?action=get_bundle_landing_page&amp;masterId=B&amp;offset=N: the bundle
 * with its sessions; hasEquivalents when it has equivalent events.</li>
 * </ul>
 */
public class EventsRoutes implements Routes {

    static final int PAGE = 10;

    @Override
    public void register(Router router) {
        router.post("/academies/panel/event/live/get_event_elements.php", EventsRoutes::list);
        router.get("/academies/getCalEvents.php?action=getCalEvents", EventsRoutes::calendar);
        router.get("/mobile/events.php?action=getBasicInfo", EventsRoutes::basicInfo);
        router.get("/mobile/events.php?action=getDetailedInfo", EventsRoutes::details);
        router.get("/mobile/events.php?action=getAgenda", EventsRoutes::agenda);
        router.get("/academies/panel/event/all/actions.php?action=getMaterialsForEventPage", EventsRoutes::materials);
        router.post("/academies/panel/event/all/actions.php?action=getMaterialFilters", EventsRoutes::materialFilters);
        router.post("/academies/ajax/eventEquivalent.php?action=getEventEquivalentsForEventCard", EventsRoutes::equivalents);
        router.get("/mobile/events.php?action=register", EventsRoutes::registerUser);
        router.get("/mobile/events.php?action=cancel", EventsRoutes::cancel);
        router.post("/mobile/events.php?action=qr_code_attend_user", EventsRoutes::attend);
        for (String kind : new String[]{"live", "virtual"}) {
            router.post("/academies/panel/event/" + kind + "/actions.php?action=getWaitListUsers", EventsRoutes::waitList);
            router.post("/academies/panel/event/" + kind + "/actions.php?action=removeUserFromWaitList", EventsRoutes::resolveWaiting);
            router.post("/academies/panel/event/" + kind + "/actions.php?action=massApprove", EventsRoutes::resolveAllWaiting);
            router.post("/academies/panel/event/" + kind + "/actions.php?action=massDecline", EventsRoutes::resolveAllWaiting);
            router.post("/academies/panel/event/" + kind + "/actions.php?action=getInstructorListing", EventsRoutes::instructors);
            router.post("/academies/panel/event/" + kind + "/actions.php?action=sendMessage", EventsRoutes::sendMessage);
        }
        router.get("/mobile/events.php?action=get_bundle_landing_page", EventsRoutes::bundle);
    }

    static JSONObject registration(Request request, long eventId, long userId) {
        for (JSONObject r : request.store.where("eventRegistrations", "eventId", eventId)) {
            if (r.optLong("userId") == userId) {
                return r;
            }
        }
        return null;
    }

    static int registered(Request request, long eventId) {
        int n = 0;
        for (JSONObject r : request.store.where("eventRegistrations", "eventId", eventId)) {
            if ("registered".equals(r.optString("status"))) {
                n++;
            }
        }
        return n;
    }

    /** Free seats; -1 when the event has no seat limit. */
    static int seatsLeft(Request request, JSONObject event) {
        int seats = event.optInt("seats");
        return seats <= 0 ? -1 : Math.max(0, seats - registered(request, event.optLong("id")));
    }

    static boolean isInstructor(JSONObject event, long userId) {
        return OjtRoutes.contains(event.optJSONArray("instructorIds"), userId);
    }

    /** The events equivalent to this one: those that it names in its "equivalentIds" and those that name it. */
    static java.util.List<JSONObject> equivalentEvents(Request request, JSONObject event) {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        for (JSONObject other : request.store.list("events")) {
            if (other.optLong("id") != event.optLong("id") && (OjtRoutes.contains(event.optJSONArray("equivalentIds"), other.optLong("id"))
                    || OjtRoutes.contains(other.optJSONArray("equivalentIds"), event.optLong("id")))) {
                out.add(other);
            }
        }
        return out;
    }

    static String fullName(Request request, long userId) {
        return WallRoutes.name(request.store, userId);
    }

    static JSONObject timeData(JSONObject e) throws JSONException {
        return new JSONObject().put("startTime", e.optLong("startTime")).put("endTime", e.optLong("endTime"))
                .put("sameDate", true).put("showHour", true);
    }

    static Response list(Request request) throws JSONException {
        long userId = request.user().getLong("id");
        int start = (int) request.longParam("start", 0);
        String q = request.param("q", "").toLowerCase();
        boolean mine = "1".equals(request.param("mine", ""));
        JSONArray items = new JSONArray();
        int matched = 0;
        java.util.List<JSONObject> entries = new java.util.ArrayList<>();
        for (JSONObject e : request.store.list("events")) {
            if (e.optLong("bundleId") == 0) {
                entries.add(e);
            }
        }
        entries.addAll(request.store.list("eventBundles"));
        for (JSONObject e : entries) {
            boolean bundle = e.has("image");
            java.util.List<JSONObject> sessions = request.store.where("events", "bundleId", e.getLong("id"));
            JSONObject r = null;
            for (JSONObject one : bundle ? sessions : java.util.List.of(e)) {
                r = r != null ? r : registration(request, one.getLong("id"), userId);
            }
            if (!e.optString("title").toLowerCase().contains(q) || (mine && r == null)) {
                continue;
            }
            if (matched++ < start || items.length() >= PAGE) {
                continue;
            }
            int left = bundle ? -1 : seatsLeft(request, e);
            JSONObject item = new JSONObject().put("id", e.getLong("id")).put("title", e.optString("title"))
                    .put("description", e.optString("description")).put("type", e.optString("type"))
                    .put("location", e.optString("location")).put("attendees", bundle ? 0 : registered(request, e.getLong("id")))
                    .put("image", bundle ? e.optString("image") : e.optString("picture"))
                    .put("showSeats", left >= 0).put("seatsAvailable", Math.max(left, 0))
                    .put("user_response", r == null ? "" : "registered".equals(r.optString("status")) ? "YES" : "PENDING")
                    .put("timeData", timeData(e));
            if (bundle) {
                item.put("bundleId", e.getLong("id")).put("bundle_offers", sessions.size());
            }
            items.put(item);
        }
        return Response.ok(new JSONObject().put("items", items));
    }

    static Response calendar(Request request) throws JSONException {
        request.user();
        int month = (int) request.longParam("currentMonth", 0);
        int year = (int) request.longParam("currentYear", 0);
        JSONArray events = new JSONArray();
        JSONObject colors = new JSONObject();
        for (JSONObject e : request.store.list("events")) {
            java.time.LocalDate d = java.time.Instant.ofEpochSecond(e.optLong("startTime")).atZone(java.time.ZoneOffset.UTC).toLocalDate();
            if (d.getMonthValue() != month || d.getYear() != year) {
                continue;
            }
            events.put(new JSONObject().put("id", e.getLong("id")).put("type", "event")
                    .put("subType", "ilt_event".equals(e.optString("type")) ? "iltEvent" : "vcEvent")
                    .put("link", "{server}/academies/event/" + e.getLong("id"))
                    .put("title", e.optString("title")).put("description", e.optString("description"))
                    .put("start", e.optLong("startTime")).put("end", e.optLong("endTime"))
                    .put("location", e.optString("location")).put("color", e.optString("color"))
                    .put("textColor", e.optString("textColor")).put("timeData", timeData(e)));
            colors.put(e.optString("type"), new JSONObject().put("id", e.optString("type"))
                    .put("title", "ilt_event".equals(e.optString("type")) ? "Instructor-led" : "Virtual")
                    .put("visible", true).put("color_text", e.optString("textColor")).put("color_bg", e.optString("color")));
        }
        return Response.ok(new JSONObject().put("events", events).put("colors", colors));
    }

    static JSONObject event(Request request) {
        return request.store.byId("events", request.longParam("eventId", 0));
    }

    static Response basicInfo(Request request) throws JSONException {
        long userId = request.user().getLong("id");
        JSONObject e = event(request);
        if (e == null) {
            return Response.ok(new JSONObject().put("status", 404).put("message", "Event not found"));
        }
        boolean instructor = isInstructor(e, userId);
        JSONArray tabs = new JSONArray()
                .put(new JSONObject().put("id", "details").put("title", "Details"))
                .put(new JSONObject().put("id", "agenda").put("title", "Agenda"));
        if (!request.store.where("eventMaterials", "eventId", e.getLong("id")).isEmpty()) {
            tabs.put(new JSONObject().put("id", "supplemental").put("title", "Supplemental Materials"));
        }
        if (!request.store.where("polls", "eventId", e.getLong("id")).isEmpty()) {
            tabs.put(new JSONObject().put("id", "polls").put("title", "Polls"));
        }
        if (!equivalentEvents(request, e).isEmpty()) {
            tabs.put(new JSONObject().put("id", "equivalencies").put("title", "Equivalencies"));
        }
        if (instructor) {
            tabs.put(new JSONObject().put("id", "manage").put("title", "Manage"));
        }
        return Response.ok(new JSONObject().put("event", new JSONObject().put("list", tabs)
                .put("type", e.optString("type")).put("title", e.optString("title")).put("picture", e.optString("picture"))
                .put("canSeeWaitingList", instructor).put("canMarkUsersAsAttended", instructor)));
    }

    static Response details(Request request) throws JSONException {
        long userId = request.user().getLong("id");
        JSONObject e = event(request);
        if (e == null) {
            return Response.ok(new JSONObject().put("error", "Event not found"));
        }
        JSONObject r = registration(request, e.getLong("id"), userId);
        String status = r == null ? "" : r.optString("status");
        int left = seatsLeft(request, e);
        JSONObject buttons = new JSONObject()
                .put("register", r == null && left != 0)
                .put("reserveSeat", r == null && left == 0)
                .put("cancel", r != null);
        String label = "registered".equals(status) ? "You are registered" : "waiting".equals(status) ? "You are on the waiting list" : "false";
        JSONObject panel = new JSONObject().put("buttons", buttons)
                .put("label", new JSONObject().put("text", label).put("class", ""))
                .put("text", "").put("textLink", "").put("courseId", 0);
        JSONObject qr = new JSONObject().put("qrCodeEnabledAsEmployee", "registered".equals(status))
                .put("qrCodeEnabledAsInstructor", isInstructor(e, userId))
                .put("qrCodeInfo", new JSONObject().put("eventId", e.getLong("id")).put("userId", userId)
                        .put("duration", e.optInt("qrDuration")).put("passingScore", e.optInt("qrPassingScore")));
        JSONArray instructors = new JSONArray();
        JSONArray ids = e.optJSONArray("instructorIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            instructors.put(fullName(request, ids.optLong(i)));
        }
        JSONObject out = new JSONObject().put("id", e.getLong("id")).put("description", e.optString("description"))
                .put("ownerName", fullName(request, e.optLong("ownerId"))).put("showAvailableSeats", left >= 0)
                .put("seatsAvailable", Math.max(left, 0)).put("attendees", registered(request, e.getLong("id")))
                .put("pollsNum", 0).put("venueTitle", e.optString("location")).put("venueRoom", "").put("venueInfo", "")
                .put("showMaps", false).put("eventAddress", e.optString("location"))
                .put("buttons", panel).put("qrCode", qr)
                .put("customFields", e.optJSONArray("customFields") == null ? new JSONArray() : e.getJSONArray("customFields"))
                .put("instructors", instructors);
        return Response.ok(new JSONObject().put("event", out));
    }

    static Response agenda(Request request) throws JSONException {
        request.user();
        JSONObject e = event(request);
        if (e == null) {
            return Response.ok(new JSONObject().put("error", "Event not found"));
        }
        JSONArray days = new JSONArray();
        JSONArray agenda = e.optJSONArray("agenda");
        for (int i = 0; agenda != null && i < agenda.length(); i++) {
            JSONObject d = agenda.getJSONObject(i);
            JSONArray segments = new JSONArray();
            JSONArray src = d.optJSONArray("segments");
            for (int j = 0; src != null && j < src.length(); j++) {
                JSONObject s = src.getJSONObject(j);
                segments.put(new JSONObject().put("title", s.optString("title")).put("from", s.optString("from"))
                        .put("to", s.optString("to")).put("from_timestamp", e.optLong("startTime")).put("to_timestamp", e.optLong("endTime"))
                        .put("upcoming", 1).put("in_progress", 0).put("completed", 0));
            }
            days.put(new JSONObject().put("dateUTC", d.optString("date")).put("from", d.optString("from")).put("to", d.optString("to"))
                    .put("topic", d.optString("topic")).put("from_timestamp", e.optLong("startTime")).put("to_timestamp", e.optLong("endTime"))
                    .put("upcoming", 1).put("in_progress", 0).put("completed", 0).put("segments", segments));
        }
        return Response.ok(new JSONObject().put("event", new JSONObject().put("eventName", e.optString("title"))
                .put("timeOffset", "+00:00").put("iCalUrl", "").put("fileExtension", "ics").put("location", e.optString("location"))
                .put("calendarStart", e.optLong("startTime")).put("calendarEnd", e.optLong("endTime"))
                .put("calendarDescription", e.optString("description")).put("showAddToCalendar", true).put("days", days)));
    }

    static Response materials(Request request) throws JSONException {
        request.user();
        long langId = request.longParam("langId", 0);
        JSONArray data = new JSONArray();
        for (JSONObject m : request.store.where("eventMaterials", "eventId", request.longParam("eventId", 0))) {
            if (langId == 0 || m.optLong("langId") == langId) {
                data.put(m);
            }
        }
        return Response.ok(new JSONObject().put("data", data).put("more", false));
    }

    static Response materialFilters(Request request) throws JSONException {
        request.user();
        JSONObject filters = new JSONObject().put("languages",
                CoursesRoutes.languageFilter(request.store, request.store.where("eventMaterials", "eventId", request.longParam("eventId", 0))));
        return Response.ok(new JSONObject().put("filters", filters));
    }

    static Response equivalents(Request request) throws JSONException {
        request.user();
        JSONObject e = event(request);
        if (e == null) e = request.store.byId("eventBundles", request.longParam("eventId", 0)); // a bundle's, by its master id
        if (e == null) {
            return Response.ok(new JSONObject().put("status", 404).put("errorMsg", "Event not found"));
        }
        JSONArray events = new JSONArray();
        for (JSONObject other : equivalentEvents(request, e)) {
            events.put(new JSONObject().put("id", other.getLong("id")).put("title", other.optString("title"))
                    .put("picture", other.optString("picture")).put("link", "{server}/academies/event/" + other.getLong("id"))
                    .put("context", "ilt_event".equals(other.optString("type")) ? "iltEvents" : "vcEvents")
                    .put("isBundle", false).put("timeData", timeData(other)));
        }
        return Response.ok(new JSONObject().put("status", 0).put("events", events));
    }

    static Response registerUser(Request request) throws JSONException {
        long userId = request.user().getLong("id");
        JSONObject e = event(request);
        if (e == null) {
            return Response.error(404, "Event not found");
        }
        if (registration(request, e.getLong("id"), userId) == null) {
            String status = seatsLeft(request, e) == 0 ? "waiting" : "registered";
            request.store.insert("eventRegistrations", new JSONObject().put("eventId", e.getLong("id")).put("userId", userId).put("status", status));
        }
        return Response.ok(new JSONObject().put("success", true));
    }

    static Response cancel(Request request) throws JSONException {
        long userId = request.user().getLong("id");
        JSONObject e = event(request);
        if (e == null) {
            return Response.error(404, "Event not found");
        }
        JSONObject r = registration(request, e.getLong("id"), userId);
        if (r != null) {
            request.store.delete("eventRegistrations", "id", r.get("id"));
        }
        return Response.ok(new JSONObject().put("success", true));
    }

    static Response attend(Request request) throws JSONException {
        request.user();
        JSONObject body = request.jsonObject();
        long eventId = body.optLong("eventId");
        long attendee = body.optLong("userId");
        JSONObject r = registration(request, eventId, attendee);
        if (r == null || !"registered".equals(r.optString("status"))) {
            return Response.ok(new JSONObject().put("error", "User is not registered"));
        }
        for (JSONObject a : request.store.where("eventAttendance", "eventId", eventId)) {
            if (a.optLong("userId") == attendee) {
                return Response.ok(new JSONObject().put("error", "Already attended"));
            }
        }
        request.store.insert("eventAttendance", new JSONObject().put("eventId", eventId).put("userId", attendee)
                .put("attendance", body.optInt("attendance")).put("score", body.optInt("score")));
        return Response.ok(new JSONObject().put("error", "Success"));
    }

    static Response waitList(Request request) throws JSONException {
        request.user();
        long eventId = request.longParam("masterId", 0);
        String search = request.param("search", "").toLowerCase();
        int start = (int) request.longParam("start", 0);
        JSONObject e = request.store.byId("events", eventId);
        java.util.List<JSONObject> matched = new java.util.ArrayList<>();
        for (JSONObject r : request.store.where("eventRegistrations", "eventId", eventId)) {
            if ("waiting".equals(r.optString("status")) && fullName(request, r.optLong("userId")).toLowerCase().contains(search)) {
                matched.add(r);
            }
        }
        matched.sort((a, b) -> fullName(request, a.optLong("userId")).compareToIgnoreCase(fullName(request, b.optLong("userId"))));
        if ("true".equals(request.param("reverse", ""))) {
            java.util.Collections.reverse(matched);
        }
        JSONArray members = new JSONArray();
        for (int i = start; i < matched.size() && i < start + PAGE; i++) {
            JSONObject r = matched.get(i);
            JSONObject u = request.store.byId("users", r.optLong("userId"));
            members.put(new JSONObject().put("id", r.getLong("id")).put("userId", r.optLong("userId")).put("eventId", eventId)
                    .put("firstname", u == null ? "" : u.optString("firstName")).put("lastname", u == null ? "" : u.optString("lastName"))
                    .put("middlename", "").put("thumb", "{server}/images/avatar.png")
                    .put("showApprove", true).put("canAddUserToEvent", true)
                    .put("eventTitle", e == null ? "" : e.optString("title"))
                    .put("startTime", e == null ? 0 : e.optLong("startTime")).put("endTime", e == null ? 0 : e.optLong("endTime")));
        }
        return Response.ok(new JSONObject().put("members", members));
    }

    static Response resolveWaiting(Request request) throws JSONException {
        request.user();
        long eventId = request.longParam("eventId", 0);
        JSONObject r = registration(request, eventId, request.longParam("userId", 0));
        if (r == null || !"waiting".equals(r.optString("status"))) {
            return Response.ok(new JSONObject().put("status", "1"));
        }
        if ("1".equals(request.param("refuse", ""))) {
            request.store.delete("eventRegistrations", "id", r.get("id"));
        } else {
            request.store.update("eventRegistrations", r.get("id"), new JSONObject().put("status", "registered"));
        }
        return Response.ok(new JSONObject().put("status", "0"));
    }

    static Response resolveAllWaiting(Request request) throws JSONException {
        request.user();
        long eventId = request.longParam("masterId", 0);
        String search = request.param("search", "").toLowerCase();
        boolean approve = "massApprove".equals(request.param("action", ""));
        for (JSONObject r : request.store.where("eventRegistrations", "eventId", eventId)) {
            if (!"waiting".equals(r.optString("status")) || !fullName(request, r.optLong("userId")).toLowerCase().contains(search)) {
                continue;
            }
            if (approve) {
                request.store.update("eventRegistrations", r.get("id"), new JSONObject().put("status", "registered"));
            } else {
                request.store.delete("eventRegistrations", "id", r.get("id"));
            }
        }
        return Response.ok(new JSONObject().put("status", "0"));
    }

    static Response instructors(Request request) throws JSONException {
        request.user();
        JSONObject e = request.store.byId("events", request.longParam("eventId", 0));
        JSONArray receivers = new JSONArray();
        JSONArray ids = e == null ? null : e.optJSONArray("instructorIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            receivers.put(new JSONObject().put("id", ids.optLong(i)).put("name", fullName(request, ids.optLong(i))));
        }
        return Response.ok(new JSONObject().put("receivers", receivers));
    }

    static Response sendMessage(Request request) throws JSONException {
        long userId = request.user().getLong("id");
        JSONObject e = request.store.byId("events", request.longParam("eventId", 0));
        JSONArray receivers = new JSONArray();
        for (int i = 0; !request.param("receivers[" + i + "]", "").isEmpty(); i++) {
            long id = Long.parseLong(request.param("receivers[" + i + "]", ""));
            if (e == null || !isInstructor(e, id)) {
                return Response.ok(new JSONObject().put("status", 1).put("message", "Not an instructor of the event"));
            }
            receivers.put(id);
        }
        if (e == null || receivers.length() == 0 || request.param("message", "").isEmpty()) {
            return Response.ok(new JSONObject().put("status", 1).put("message", "Nothing to send"));
        }
        request.store.insert("eventMessages", new JSONObject().put("eventId", e.getLong("id")).put("senderId", userId)
                .put("receiverIds", receivers).put("message", request.param("message", "")));
        return Response.ok(new JSONObject().put("status", 0).put("message", "Message sent"));
    }

    static Response bundle(Request request) throws JSONException {
        long userId = request.user().getLong("id");
        JSONObject b = request.store.byId("eventBundles", request.longParam("masterId", 0));
        if (b == null) {
            return Response.ok(new JSONObject().put("error", "Bundle not found"));
        }
        JSONArray events = new JSONArray();
        for (JSONObject s : request.store.where("events", "bundleId", b.getLong("id"))) {
            JSONObject r = registration(request, s.getLong("id"), userId);
            int left = seatsLeft(request, s);
            events.put(new JSONObject().put("id", s.getLong("id")).put("title", s.optString("title"))
                    .put("from", s.optString("from")).put("to", s.optString("to")).put("location", s.optString("location"))
                    .put("isRegistered", r != null).put("isRejected", false).put("hasReserved", false)
                    .put("isMaxed", left == 0).put("isAvailable", left != 0).put("notAvailableYet", false)
                    .put("startTime", s.optLong("startTime")).put("endTime", s.optLong("endTime")).put("sameDate", true)
                    .put("seatsNr", Math.max(left, 0)));
        }
        return Response.ok(new JSONObject().put("autoApproved", true).put("deleted", false).put("isCreator", false)
                .put("previewMode", false).put("description", b.optString("description")).put("image", b.optString("image"))
                .put("title", b.optString("title")).put("hasEquivalents", !equivalentEvents(request, b).isEmpty()).put("hasMore", false).put("events", events));
    }
}

package server.routes;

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
 * Profiles, friendships and credit requests, over seed/profile.json ("profiles" one per user id
 * with headline, photo, bio, country, preferred name, languagesInfo, educations, experiences,
 * customFields, unitsJobs, accomplishments and certifications; "profileFriendships" {userId,
 * friendId, status friends|pending, a pending one sent by userId}; "creditTypes"; "creditRequests"
 * {acadId, userId, type, source, credits, earnedAt, accepted, comment, filename, fileUrl}) and the users of
 * seed/start.json. "userId" in a query is the profile looked at; the viewer is the signed-in user.
 * <ul>
 * <li>GET mobile/profile.php?action=init_profile: names, headline, photo, canMessage, tabs.</li>
 * <li>GET mobile/profile.php?action=check_viewing_permission: whether the viewer may see a member's profile (see viewingPermission).</li>
 * <li>GET action=get_about_me: bio, basicInfo, country (id 0 when none), interactions (friendship state seen by the
 * viewer), languagesInfo, experiences, educations, unitsJobs, customFields, permissions.</li>
 * <li>GET action=get_accomplishments | get_my_certifications (status 0; each section's first
 * CERTIFICATES, paging when it holds more) | get_contacts | get_credits (the pending requests) |
 * get_edit_permissions.</li>
 * <li>GET action=get_course_certifications | get_curriculum_… | get_event_… | get_external_… |
 * get_external_course_certifications &amp;offset&amp;limit&amp;userId: {paging, certifications}, a page
 * of that section of the profile's certifications.</li>
 * <li>POST action=save_basic_info | save_bio | save_languages | save_custom_fields |
 * save_educations | save_experiences, JSON body: stored on the viewer's profile;
 * {"result":"success"}.</li>
 * <li>POST action=add_friend&amp;userId=N, JSON body {message, academyId}: a pending request to N with
 * the message, {"result":"success"};
 * action=accept_friend&amp;userId=N: N's request becomes a friendship, {"status":"ok"}; POST
 * academies/ajax/friends.php form action=deleteFriend, deleteId: the friendship is removed.</li>
 * <li>GET mobile/credits.php?action=get_member_requests&amp;acadId&amp;userId&amp;offset: a page
 * of that member's credit requests, {"data":{requests, hasMore}}; POST action=accept_request |
 * decline_request | revoke_request form requestId, comment: accepted, removed or back to
 * pending, {"status":0}.</li>
 * <li>POST profile/ajax/actions.php action=cancelPendingCredit form sourceId: the user's own
 * pending request is withdrawn, {"status":0}.</li>
 * <li>Badges ("awardBadges", "badgeAwards" {badgeId, userId, by}): GET
 * badges/ajax/badge.php?action=getAwardableBadges {"badges":[{id, title, urlImage, details}]};
 * POST action=openBadge&amp;badge_id&amp;user_id: the badge with its award count and buttons;
 * POST badges/ajax/award.php?action=awardBadge and revoke.php?action=revokeBadge: [].</li>
 * <li>GET mobile/friendships.php?action=accept_request | decline_cancel_request &amp;requestId: the
 * pending friendship becomes one or is removed; {"success":true}, else {"error"}.</li>
 * <li>GET academies/ajax/members.php?action=getAcadMembers | friends.php?action=getAcadFriends
 * &amp;userId&amp;acadId&amp;offset&amp;search: {"data":[{id, name, image, email, acadId, canSend}], more}.</li>
 * <li>GET mobile/profile.php?action=get_badges_games&amp;userId&amp;acadId and GET
 * gamification/actions/index.php?action=credits&amp;gameId&amp;academyId: the member's level in each
 * game of seed/leaderboard.json ("games", "gameLevels", "gamePoints"), with "gameActivities".</li>
 * <li>POST profile/ajax/actions.php action=uploadUserCredits: a pending external credit request;
 * POST academies/panel/ajax/actions.php?action=getPendingUsersByAcademy: members with pending
 * requests, with the unit and job dropdowns of seed/filters.json.</li>
 * <li>POST academies/panel/organize/actions.php?action=getAll&amp;page=assignPage&amp;type=badges:
 * the badges of a kind ("awardBadges" kind); getExtraData / postAssign &amp;type=badge: the badge
 * awarded to members[i].</li>
 * <li>get_credits pages the requests by offset and computes the "creditRules" completion from the
 * accepted requests; saved languages take their names from "profileLanguages", a saved country
 * (basicInfo countryId) from "profileCountries".</li>
 * </ul>
 */
public class ProfileRoutes implements Routes {

    static final int PAGE = 20;
    /** Friends and team members that the Connections tab shows before "View More". */
    static final int PREVIEW = 6;
    /** Certifications that each section of the Certificates tab shows before "View More". */
    static final int CERTIFICATES = 5;
    static final String[] CERTIFICATION_KINDS = {"course", "curriculum", "event", "external", "externalCourse"};

    @Override
    public void register(Router router) {
        router.get("/mobile/profile.php?action=init_profile", ProfileRoutes::initProfile);
        router.get("/mobile/profile.php?action=check_viewing_permission", ProfileRoutes::viewingPermission);
        router.get("/mobile/profile.php?action=get_about_me", ProfileRoutes::aboutMe);
        router.get("/mobile/profile.php?action=get_accomplishments", r -> section(r, "accomplishments", 200));
        router.get("/mobile/profile.php?action=get_my_certifications", r -> section(r, "certifications", 0));
        for (String kind : CERTIFICATION_KINDS) {
            String action = "get_" + ("externalCourse".equals(kind) ? "external_course" : kind) + "_certifications";
            router.get("/mobile/profile.php?action=" + action, r -> certificationPage(r, kind));
        }
        router.get("/mobile/profile.php?action=get_contacts", ProfileRoutes::contacts);
        router.get("/mobile/profile.php?action=get_credits", ProfileRoutes::credits);
        router.get("/mobile/profile.php?action=get_edit_permissions", ProfileRoutes::editPermissions);
        router.get("/mobile/profile.php?action=get_badges_system", ProfileRoutes::systemBadges);
        router.get("/mobile/friendships.php?action=get_requests", ProfileRoutes::friendRequests);
        router.post("/mobile/profile.php?action=save_basic_info", ProfileRoutes::saveBasicInfo);
        for (String field : new String[]{"bio", "languages", "customFields", "educations", "experiences"}) {
            String action = "save_" + ("customFields".equals(field) ? "custom_fields" : field);
            router.post("/mobile/profile.php?action=" + action, r -> saveField(r, field));
        }
        router.post("/mobile/profile.php?action=add_friend", ProfileRoutes::addFriend);
        router.post("/mobile/profile.php?action=accept_friend", ProfileRoutes::acceptFriend);
        router.post("/academies/ajax/friends.php?action=deleteFriend", ProfileRoutes::deleteFriend);
        router.get("/mobile/credits.php?action=get_member_requests", ProfileRoutes::memberRequests);
        router.post("/mobile/credits.php?action=accept_request", r -> decide(r, "accept"));
        router.post("/mobile/credits.php?action=decline_request", r -> decide(r, "decline"));
        router.post("/mobile/credits.php?action=revoke_request", r -> decide(r, "revoke"));
        router.post("/profile/ajax/actions.php?action=cancelPendingCredit", ProfileRoutes::cancelCredit);
        router.get("/badges/ajax/badge.php?action=getAwardableBadges", ProfileRoutes::awardableBadges);
        router.post("/badges/ajax/badge.php?action=openBadge", ProfileRoutes::openBadge);
        router.post("/badges/ajax/award.php?action=awardBadge", r -> award(r, 1));
        router.post("/badges/ajax/revoke.php?action=revokeBadge", r -> award(r, -1));
        router.get("/mobile/friendships.php?action=accept_request", r -> answerRequest(r, true));
        router.get("/mobile/friendships.php?action=decline_cancel_request", r -> answerRequest(r, false));
        router.get("/academies/ajax/members.php?action=getAcadMembers", r -> academyPeople(r, false));
        router.get("/academies/ajax/friends.php?action=getAcadFriends", r -> academyPeople(r, true));
        router.get("/mobile/profile.php?action=get_badges_games", ProfileRoutes::gameBadges);
        router.get("/gamification/actions/index.php?action=credits", ProfileRoutes::howToEarn);
        router.post("/profile/ajax/actions.php?action=uploadUserCredits", ProfileRoutes::addCredits);
        router.post("/academies/panel/ajax/actions.php?action=getPendingUsersByAcademy", ProfileRoutes::pendingUsers);
        router.post("/academies/panel/organize/actions.php?action=getAll&page=assignPage&type=badges", ProfileRoutes::assignableBadges);
        router.post("/academies/panel/organize/actions.php?action=getExtraData&page=individual&type=badge", ProfileRoutes::badgeExtraData);
        router.post("/academies/panel/organize/actions.php?action=postAssign&page=individual&type=badge", ProfileRoutes::awardToMembers);
    }

    /** The viewer answers a pending friendship requestId: accept (sent to the viewer) or decline/cancel (either side). */
    static Response answerRequest(Request request, boolean accept) throws JSONException {
        long me = request.user().getLong("id");
        JSONObject f = request.store.byId("profileFriendships", request.longParam("requestId", 0));
        boolean mine = f != null && "pending".equals(f.optString("status"))
                && (f.optLong("friendId") == me || (!accept && f.optLong("userId") == me));
        if (!mine) {
            return Response.ok(new JSONObject().put("error", "This request is no longer pending"));
        }
        if (accept) {
            request.store.update("profileFriendships", f.get("id"), new JSONObject().put("status", "friends"));
        } else {
            request.store.delete("profileFriendships", "id", f.get("id"));
        }
        return Response.ok(new JSONObject().put("success", true));
    }

    /** A page (offset, PAGE) of the academy's members, or of userId's friends there, whose name holds search. */
    static Response academyPeople(Request request, boolean friendsOnly) throws JSONException {
        long me = request.user().getLong("id");
        long id = target(request, me);
        long acadId = request.longParam("acadId", 0);
        String search = request.param("search", "").trim().toLowerCase(java.util.Locale.ROOT);
        int offset = (int) request.longParam("offset", 0);
        List<JSONObject> found = new java.util.ArrayList<>();
        for (JSONObject user : request.store.list("users")) {
            long other = user.optLong("id");
            JSONObject f = friendship(request.store, id, other);
            boolean inAcademy = user.optLong("currentAcademyId") == acadId || String.valueOf(user.optJSONArray("academyIds")).matches(".*\\b" + acadId + "\\b.*");
            boolean friend = f != null && "friends".equals(f.optString("status"));
            if (other == id || !inAcademy || (friendsOnly && !friend)
                    || !(user.optString("firstName") + " " + user.optString("lastName")).toLowerCase(java.util.Locale.ROOT).contains(search)) {
                continue;
            }
            found.add(person(user).put("acadId", acadId).put("email", user.optString("email")).put("canSend", other == me ? 0 : 1));
        }
        JSONArray page = new JSONArray();
        for (int i = offset; i < found.size() && i < offset + PAGE; i++) {
            page.put(found.get(i));
        }
        return Response.ok(new JSONObject().put("data", page).put("more", offset + PAGE < found.size()));
    }

    /** userId's level in each game of acadId (seed/leaderboard.json's "games", "gameLevels", "gamePoints"). */
    static Response gameBadges(Request request) throws JSONException {
        long me = request.user().getLong("id");
        long id = target(request, me);
        JSONArray out = new JSONArray();
        for (JSONObject game : request.store.where("games", "academyId", request.longParam("acadId", 0))) {
            out.put(gameLevel(request.store, game, id));
        }
        return Response.ok(out);
    }

    /** The user's points in the game, the level they reach (the highest whose points they hold) and the next one. */
    static JSONObject gameLevel(Store store, JSONObject game, long userId) throws JSONException {
        int points = 0;
        for (JSONObject p : store.where("gamePoints", "gameId", game.opt("id"))) {
            points += p.optLong("userId") == userId ? p.optInt("points") : 0;
        }
        List<JSONObject> levels = store.where("gameLevels", "gameId", game.opt("id"));
        levels.sort(java.util.Comparator.comparingInt(l -> l.optInt("points")));
        JSONArray badges = new JSONArray();
        int reached = -1;
        for (int i = 0; i < levels.size(); i++) {
            JSONObject l = levels.get(i);
            badges.put(new JSONObject().put("level", l.optInt("level")).put("name", l.optString("title")).put("badge", l.optString("title"))
                    .put("photo", l.optString("image")).put("points", l.optInt("points")).put("icon", game.optString("icon")));
            reached = l.optInt("points") <= points ? i : reached;
        }
        JSONObject next = reached + 1 < badges.length() ? badges.getJSONObject(reached + 1) : null;
        return new JSONObject().put("gameId", game.optLong("id")).put("title", game.optString("title"))
                .put("icon", game.optString("icon")).put("currentPoints", points).put("badges", badges)
                .put("pointsNeeded", next == null ? 0 : next.optInt("points") - points)
                .put("currentBadge", reached < 0 ? JSONObject.NULL : badges.getJSONObject(reached))
                .put("nextBadge", next == null ? JSONObject.NULL : next)
                .put("isMaxLevel", next == null).put("hasNoLevel", reached < 0);
    }

    /**
     * How the viewer earns points in gameId: its activities ("gameActivities"), its levels and the
     * viewer's own (myBadge: target the points still needed for the next level, badge and nextBadge
     * the images of the level reached and the next one). The app reads roles[gameId] when the viewer has more than one of the academy's
     * roles (as start.json gives them, membership over academy), roles[0] otherwise: the game's
     * entry sits there, the places before it empty.
     */
    static Response howToEarn(Request request) throws JSONException {
        JSONObject user = request.user();
        long me = user.getLong("id");
        JSONArray roles = new JSONArray();
        JSONObject game = request.store.byId("games", request.longParam("gameId", 0));
        if (game != null && game.optLong("academyId") == request.longParam("academyId", 0)) {
            JSONObject held = StartRoutes.asMember(request.store, user, request.store.byId("academies", game.opt("academyId"))).optJSONObject("roles");
            int count = 0;
            for (String role : new String[]{"admin", "training_manager", "content_manager", "professional_instructor", "hr_manager", "coach"}) {
                count += held != null && held.optBoolean(role) ? 1 : 0;
            }
            for (int i = 0; count > 1 && i < game.optInt("id"); i++) {
                roles.put(new JSONObject());
            }
            JSONObject level = gameLevel(request.store, game, me);
            JSONObject current = level.optJSONObject("currentBadge");
            JSONObject next = level.optJSONObject("nextBadge");
            roles.put(new JSONObject().put("activities", new JSONArray(request.store.where("gameActivities", "gameId", game.opt("id"))))
                    .put("badges", new JSONObject().put("name", game.optString("title")).put("badges", level.getJSONArray("badges")))
                    .put("myBadge", new JSONObject().put("points", level.optInt("currentPoints"))
                            .put("level", current == null ? 0 : current.optInt("level")).put("maxLvl", level.getJSONArray("badges").length())
                            .put("target", next == null ? 0 : level.optInt("pointsNeeded")).put("badge", current == null ? "" : current.optString("photo"))
                            .put("nextBadge", next == null ? "" : next.optString("photo")).put("photo", current == null ? "" : current.optString("photo"))));
        }
        return Response.ok(new JSONObject().put("data", new JSONObject().put("roles", roles)));
    }

    /** The user's new external credits, pending; {"status":0,"data":{"requests": the user's requests in the academy}}. */
    static Response addCredits(Request request) throws JSONException {
        long me = request.user().getLong("id");
        long acadId = request.longParam("academyId", 0);
        long userId = request.longParam("userId", me);
        JSONObject type = request.store.byId("creditTypes", request.param("typeId", ""));
        String credits = request.param("credits", "");
        if (type == null || credits.isEmpty() || request.param("source", "").trim().isEmpty()) {
            return Response.ok(new JSONObject().put("status", 1).put("message", "Type, source and credits are required"));
        }
        request.store.insert("creditRequests", new JSONObject().put("acadId", acadId).put("userId", userId)
                .put("type", type.optString("name")).put("typeId", type.optString("id")).put("credits", credits)
                .put("source", request.param("source")).put("earnedAt", request.param("earnedAt", "")).put("accepted", false)
                .put("comment", "").put("filename", request.param("filename", "")).put("fileUrl", request.param("original", "")));
        JSONArray requests = new JSONArray();
        for (JSONObject r : request.store.where("creditRequests", "userId", userId)) {
            if (r.optLong("acadId") == acadId) {
                requests.put(r);
            }
        }
        return Response.ok(new JSONObject().put("status", 0).put("data", new JSONObject().put("requests", requests)));
    }

    /**
     * The academy's members with pending credit requests (status 3), filtered by dropdowns[sUnit] /
     * dropdowns[sJob] (their profile's orgUnitId / orgJobId) and key, a page from offset; with the
     * academy's unit and job dropdowns ("orgUnits", "orgJobs").
     */
    static Response pendingUsers(Request request) throws JSONException {
        request.user();
        long acadId = request.longParam("academyId", 0);
        long unit = request.longParam("dropdowns[sUnit]", 0);
        long job = request.longParam("dropdowns[sJob]", 0);
        String key = request.param("key", "").trim().toLowerCase(java.util.Locale.ROOT);
        int offset = (int) request.longParam("offset", 0);
        List<JSONObject> found = new java.util.ArrayList<>();
        for (JSONObject user : request.store.list("users")) {
            int pending = 0;
            int accepted = 0;
            for (JSONObject r : request.store.where("creditRequests", "userId", user.optLong("id"))) {
                if (r.optLong("acadId") == acadId) {
                    if (r.optBoolean("accepted")) accepted++; else pending++;
                }
            }
            JSONObject profile = profile(request.store, user.optLong("id"));
            String name = user.optString("firstName") + " " + user.optString("lastName");
            if (pending == 0 || (unit > 0 && profile.optLong("orgUnitId") != unit) || (job > 0 && profile.optLong("orgJobId") != job)
                    || !name.toLowerCase(java.util.Locale.ROOT).contains(key)) {
                continue;
            }
            found.add(person(user).put("name", name).put("pendingRequests", pending).put("acceptedRequests", accepted));
        }
        JSONArray page = new JSONArray();
        for (int i = offset; i < found.size() && i < offset + PAGE; i++) {
            page.put(found.get(i));
        }
        JSONArray units = new JSONArray().put(new JSONObject().put("id", 0).put("name", "All"));
        for (JSONObject u : request.store.where("orgUnits", "academyId", acadId)) {
            units.put(new JSONObject().put("id", u.optLong("id")).put("name", u.optString("name")));
        }
        JSONArray jobs = new JSONArray().put(new JSONObject().put("id", 0).put("name", "All"));
        for (JSONObject j : request.store.where("orgJobs", "academyId", acadId)) {
            jobs.put(new JSONObject().put("id", j.optLong("id")).put("name", j.optString("name")));
        }
        return Response.ok(new JSONObject().put("showMessage", false)
                .put("data", new JSONObject().put("users", new JSONObject().put("data", page).put("more", offset + PAGE < found.size())))
                .put("dropdowns", new JSONObject().put("unit", units).put("job", jobs)));
    }

    /** The badges of one kind (typeDropdown: 1 system, 2 academy, 3 group) whose title holds search, PAGE from start. */
    static Response assignableBadges(Request request) throws JSONException {
        request.user();
        long kind = request.longParam("typeDropdown", 2);
        String search = request.param("search", "").trim().toLowerCase(java.util.Locale.ROOT);
        int start = (int) request.longParam("start", 0);
        List<JSONObject> found = new java.util.ArrayList<>();
        for (JSONObject b : request.store.list("awardBadges")) {
            if (b.optLong("kind", 2) == kind && b.optString("title").toLowerCase(java.util.Locale.ROOT).contains(search)) {
                found.add(new JSONObject().put("id", b.optLong("id")).put("name", b.optString("title")).put("photo", b.optString("thumb")));
            }
        }
        JSONArray page = new JSONArray();
        for (int i = start; i < found.size() && i < start + PAGE; i++) {
            page.put(found.get(i));
        }
        return Response.ok(new JSONObject().put("badges", page).put("next", start + PAGE < found.size() ? start + PAGE : 0));
    }

    /** Awarding a badge takes no message or attachments. */
    static Response badgeExtraData(Request request) throws JSONException {
        request.user();
        return Response.ok(new JSONObject().put("extraData", new JSONObject().put("showAttachment", false).put("blocks", new JSONObject())));
    }

    /** Badge id is awarded by the viewer to each of members[i]; no body when there is no badge or member. */
    static Response awardToMembers(Request request) throws JSONException {
        long me = request.user().getLong("id");
        long badge = request.longParam("id", 0);
        if (request.store.byId("awardBadges", badge) == null || request.param("members[0]") == null) {
            return Response.json(400, null);
        }
        for (int i = 0; request.param("members[" + i + "]") != null; i++) {
            request.store.insert("badgeAwards", new JSONObject().put("badgeId", badge)
                    .put("userId", Long.parseLong(request.param("members[" + i + "]"))).put("by", me));
        }
        return Response.ok(new JSONObject().put("alert", "").put("ruledUsers", new JSONArray()).put("tpUsers", new JSONArray()));
    }

    /** The viewer's pending friendships: "received" (sent to the viewer) and "sent", each {id, user {id, fullname, photo}, text, timestamp}. */
    static Response friendRequests(Request request) throws JSONException {
        long me = request.user().getLong("id");
        JSONArray received = new JSONArray();
        JSONArray sent = new JSONArray();
        for (JSONObject f : request.store.list("profileFriendships")) {
            if (!"pending".equals(f.optString("status"))) {
                continue;
            }
            boolean toMe = f.optLong("friendId") == me;
            if (!toMe && f.optLong("userId") != me) {
                continue;
            }
            JSONObject other = request.store.byId("users", toMe ? f.optLong("userId") : f.optLong("friendId"));
            if (other == null) {
                continue;
            }
            JSONObject item = new JSONObject().put("id", f.opt("id")).put("text", f.optString("message")).put("timestamp", f.optLong("timestamp", 0))
                    .put("user", new JSONObject().put("id", other.optLong("id"))
                            .put("fullname", other.optString("firstName") + " " + other.optString("lastName"))
                            .put("photo", other.optString("image").isEmpty() ? "{server}/images/avatar.png" : other.optString("image")));
            (toMe ? received : sent).put(item);
        }
        return Response.ok(new JSONObject().put("received", received).put("sent", sent));
    }

    /** The system badge levels of the profile looked at: its "systemBadges" (role, points, current and next badge). */
    static Response systemBadges(Request request) throws JSONException {
        long me = request.user().getLong("id");
        JSONArray levels = profile(request.store, target(request, me)).optJSONArray("systemBadges");
        return Response.ok(levels == null ? new JSONArray() : levels);
    }

    /** The user's own pending credit request sourceId is withdrawn. */
    static Response cancelCredit(Request request) throws JSONException {
        long me = request.user().getLong("id");
        JSONObject stored = request.store.byId("creditRequests", request.longParam("sourceId", 0));
        if (stored == null || stored.optLong("userId") != me || stored.optBoolean("accepted")) {
            return Response.ok(new JSONObject().put("status", -1));
        }
        request.store.delete("creditRequests", "id", stored.get("id"));
        return Response.ok(new JSONObject().put("status", 0));
    }

    static Response awardableBadges(Request request) throws JSONException {
        request.user();
        JSONArray badges = new JSONArray();
        for (JSONObject b : request.store.list("awardBadges")) {
            badges.put(new JSONObject().put("id", b.optInt("id")).put("title", b.optString("title"))
                    .put("urlImage", b.optString("thumb")).put("details", b.optString("description")));
        }
        return Response.ok(new JSONObject().put("badges", badges));
    }

    /** The badge as user_id has it: how often it was awarded, and whether it may be awarded or revoked. */
    static Response openBadge(Request request) throws JSONException {
        long me = request.user().getLong("id");
        JSONObject badge = request.store.byId("awardBadges", request.longParam("badge_id", 0));
        if (badge == null) {
            return Response.ok(new JSONObject().put("error", "Badge not found"));
        }
        long user = request.longParam("user_id", 0);
        int byMe = 0;
        int total = 0;
        for (JSONObject a : request.store.where("badgeAwards", "badgeId", badge.get("id"))) {
            total++;
            if (a.optLong("userId") == user && a.optLong("by") == me) {
                byMe++;
            }
        }
        return Response.ok(new JSONObject().put("title", badge.optString("title")).put("description", badge.optString("description"))
                .put("thumb", badge.optString("thumb")).put("NumOfAwards", total).put("NumOfAwardsByUser", byMe)
                .put("canAwarded", user != me).put("showAwardButton", user != me && byMe == 0)
                .put("showRevokeButton", byMe > 0)
                .put("awardable", user != me ? 1 : 0));
    }

    /** +1 awards badge_id to user_id, -1 revokes the signed-in user's award; answers a JSON array. */
    static Response award(Request request, int change) throws JSONException {
        long me = request.user().getLong("id");
        long badge = request.longParam("badge_id", 0);
        long user = request.longParam("user_id", 0);
        if (request.store.byId("awardBadges", badge) == null) {
            return Response.ok(new JSONObject().put("error", "Badge not found"));
        }
        if (change > 0) {
            request.store.insert("badgeAwards", new JSONObject().put("badgeId", badge).put("userId", user).put("by", me));
        } else {
            for (JSONObject a : request.store.where("badgeAwards", "badgeId", badge)) {
                if (a.optLong("userId") == user && a.optLong("by") == me) {
                    request.store.delete("badgeAwards", "id", a.get("id"));
                }
            }
        }
        return Response.ok(new JSONArray());
    }

    /** The profile looked at: "userId" of the query, else the viewer's own. */
    static long target(Request request, long me) {
        long id = request.longParam("userId", 0);
        return id > 0 ? id : me;
    }

    static JSONObject profile(Store store, long userId) throws JSONException {
        JSONObject profile = store.byId("profiles", userId);
        return profile == null ? new JSONObject().put("id", userId) : profile;
    }

    static JSONObject reply(int status, Object data) throws JSONException {
        return new JSONObject().put("status", status).put("message", "").put("data", data);
    }

    static Response initProfile(Request request) throws JSONException {
        long me = request.user().getLong("id");
        long id = target(request, me);
        JSONObject user = request.store.byId("users", id);
        if (user == null) {
            return Response.ok(reply(404, JSONObject.NULL));
        }
        JSONObject profile = profile(request.store, id);
        JSONObject data = new JSONObject()
                .put("firstName", user.optString("firstName"))
                .put("lastName", user.optString("lastName"))
                .put("headline", profile.optString("headline"))
                .put("photo", profile.optString("photo"))
                // The server always answers a large photo URL: the user's photo, else the default avatar.
                .put("photoBig", profile.optString("photo").isEmpty() ? "{server}/images/avatar.png" : profile.optString("photo"))
                .put("displayName", profile.optString("displayName"))
                .put("canMessage", id != me)
                .put("tabs", profile.optJSONArray("tabs") == null ? new JSONArray() : profile.getJSONArray("tabs"));
        return Response.ok(reply(200, data));
    }

    /**
     * GET mobile/profile.php?action=check_viewing_permission&amp;acadId&amp;userId: when that user is
     * of the academy (acadId, else the viewer's current one) and so is the viewer, {"data": {"userData":
     * {firstname, lastname, photo}}}; else {"data": {"error"}}.
     */
    static Response viewingPermission(Request request) throws JSONException {
        JSONObject me = request.user();
        long academy = request.longParam("acadId", 0) > 0 ? request.longParam("acadId", 0) : me.optLong("currentAcademyId");
        JSONObject user = request.store.byId("users", request.longParam("userId", 0));
        if (user == null || !OjtRoutes.contains(user.optJSONArray("academyIds"), academy)
                || !OjtRoutes.contains(me.optJSONArray("academyIds"), academy))
            return Response.ok(new JSONObject().put("data", new JSONObject().put("error", "No access to this profile")));
        return Response.ok(new JSONObject().put("data", new JSONObject().put("userData", new JSONObject()
                .put("firstname", user.optString("firstName")).put("lastname", user.optString("lastName"))
                .put("photo", WallRoutes.photo(request.store, user.opt("id"))))));
    }

    /** The friendship between a and b, either way round, or null. */
    static JSONObject friendship(Store store, long a, long b) {
        for (JSONObject f : store.list("profileFriendships")) {
            long u = f.optLong("userId");
            long v = f.optLong("friendId");
            if ((u == a && v == b) || (u == b && v == a)) {
                return f;
            }
        }
        return null;
    }

    static Response aboutMe(Request request) throws JSONException {
        long me = request.user().getLong("id");
        long id = target(request, me);
        JSONObject user = request.store.byId("users", id);
        if (user == null) {
            return Response.ok(reply(404, JSONObject.NULL));
        }
        JSONObject profile = profile(request.store, id);
        JSONObject friendship = friendship(request.store, me, id);
        boolean friends = friendship != null && "friends".equals(friendship.optString("status"));
        boolean pending = friendship != null && "pending".equals(friendship.optString("status"));
        JSONObject interactions = new JSONObject()
                .put("acceptFriend", pending && friendship.optLong("friendId") == me)
                .put("pendingRequest", pending && friendship.optLong("userId") == me)
                .put("addFriend", id != me && friendship == null)
                .put("removeFriend", friends)
                .put("awardBadge", id != me);
        JSONObject basicInfo = new JSONObject()
                .put("id", id)
                .put("firstname", user.optString("firstName"))
                .put("lastname", user.optString("lastName"))
                .put("email", user.optString("email"))
                .put("displayName", user.optString("firstName") + " " + user.optString("lastName"))
                .put("usePreferred", profile.optBoolean("usePreferred"))
                .put("preferred", profile.optString("preferred"));
        JSONObject data = new JSONObject()
                .put("bio", profile.optString("bio"))
                .put("canEdit", id == me)
                .put("country", profile.optJSONObject("country") == null ? new JSONObject().put("id", 0).put("name", "") : profile.getJSONObject("country"))
                .put("basicInfo", basicInfo)
                .put("interactions", interactions)
                .put("permissions", new JSONObject()
                        .put("canShowBio", true).put("canShowLanguages", profile.has("languagesInfo")).put("canShowExperiences", profile.has("experiences") || id == me)
                        .put("canShowEducations", profile.has("educations") || id == me).put("canShowUnitsJobs", true).put("canShowAbout", true)
                        .put("canEditPreferredName", id == me).put("canChooseDisplayName", id == me));
        for (String key : new String[]{"languagesInfo", "experiences", "educations", "unitsJobs", "customFields"}) {
            if (profile.has(key)) {
                data.put(key, profile.get(key));
            }
        }
        // A language's label is the name of its level, looked up by the level id.
        JSONObject languagesInfo = data.optJSONObject("languagesInfo");
        JSONArray languages = languagesInfo == null ? null : languagesInfo.optJSONArray("languages");
        JSONArray levels = languagesInfo == null ? null : languagesInfo.optJSONArray("levels");
        for (int i = 0; languages != null && levels != null && i < languages.length(); i++) {
            for (int j = 0; j < levels.length(); j++) {
                if (levels.getJSONObject(j).optInt("id") == languages.getJSONObject(i).optInt("level")) {
                    languages.getJSONObject(i).put("label", levels.getJSONObject(j).optString("name"));
                }
            }
        }
        // The own profile lists its education and experience sections, empty ones too, to add to them.
        for (String key : new String[]{"experiences", "educations"}) {
            if (!data.has(key) && id == me) {
                data.put(key, new JSONArray());
            }
        }
        return Response.ok(reply(200, data));
    }

    static Response section(Request request, String key, int okStatus) throws JSONException {
        long me = request.user().getLong("id");
        JSONObject profile = profile(request.store, target(request, me));
        JSONObject data = profile.optJSONObject(key) == null ? new JSONObject() : profile.getJSONObject(key);
        if ("accomplishments".equals(key)) {
            data.put("badges", awardedBadges(request.store, target(request, me)));
        }
        if ("certifications".equals(key)) {
            for (String kind : CERTIFICATION_KINDS) {
                data.put(kind, certifications(data, kind, 0, CERTIFICATES));
            }
            data.put("types", new JSONArray(request.store.list("creditTypes")));
            data.put("canAddCertificates", target(request, me) == me);
        }
        return Response.ok(reply(okStatus, data));
    }

    /** The section's stored certifications from offset, at most limit, with paging when more follow. */
    static JSONObject certifications(JSONObject stored, String kind, int offset, int limit) throws JSONException {
        JSONObject section = stored.optJSONObject(kind);
        JSONArray all = section == null || section.optJSONArray("certifications") == null ? new JSONArray() : section.getJSONArray("certifications");
        JSONArray page = new JSONArray();
        for (int i = offset; i < all.length() && i < offset + limit; i++) {
            page.put(all.get(i));
        }
        return new JSONObject().put("paging", offset + limit < all.length()).put("certifications", page);
    }

    /** GET get_&lt;kind&gt;_certifications&amp;offset&amp;limit&amp;userId: a page of that section, {paging, certifications}. */
    static Response certificationPage(Request request, String kind) throws JSONException {
        long me = request.user().getLong("id");
        JSONObject stored = profile(request.store, target(request, me)).optJSONObject("certifications");
        return Response.ok(certifications(stored == null ? new JSONObject() : stored, kind,
                (int) request.longParam("offset", 0), (int) request.longParam("limit", PAGE)));
    }

    /** The badges awarded to the user ("badgeAwards"), one entry per badge with its count. */
    static JSONArray awardedBadges(Store store, long userId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject badge : store.list("awardBadges")) {
            int count = 0;
            for (JSONObject a : store.where("badgeAwards", "badgeId", badge.opt("id"))) {
                count += a.optLong("userId") == userId ? 1 : 0;
            }
            if (count > 0) {
                out.put(new JSONObject().put("id", badge.opt("id")).put("name", badge.optString("description"))
                        .put("title", badge.optString("title")).put("image", badge.optString("thumb")).put("count", count));
            }
        }
        return out;
    }

    static Response contacts(Request request) throws JSONException {
        long me = request.user().getLong("id");
        long id = target(request, me);
        Store store = request.store;
        JSONArray friends = new JSONArray();
        for (JSONObject f : store.list("profileFriendships")) {
            if (!"friends".equals(f.optString("status"))) {
                continue;
            }
            long other = f.optLong("userId") == id ? f.optLong("friendId") : f.optLong("friendId") == id ? f.optLong("userId") : 0;
            JSONObject user = other == 0 ? null : store.byId("users", other);
            if (user != null) {
                friends.put(person(user));
            }
        }
        JSONObject owner = store.byId("users", id);
        JSONArray team = new JSONArray();
        for (JSONObject user : store.list("users")) {
            if (owner != null && user.optLong("id") != id
                    && user.optLong("currentAcademyId") == owner.optLong("currentAcademyId")) {
                team.put(person(user));
            }
        }
        JSONObject data = new JSONObject()
                .put("friendsEnabled", true).put("friendsVisible", true).put("teamMembersEnabled", true)
                .put("friendsCount", friends.length()).put("hasMoreFriends", friends.length() > PREVIEW)
                .put("hasMoreTeamMembers", team.length() > PREVIEW)
                .put("friends", first(friends, PREVIEW)).put("teamMembers", first(team, PREVIEW));
        return Response.ok(reply(200, data));
    }

    /** The first n items of a. */
    static JSONArray first(JSONArray a, int n) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < a.length() && i < n; i++) {
            out.put(a.opt(i));
        }
        return out;
    }

    static JSONObject person(JSONObject user) throws JSONException {
        return new JSONObject().put("id", user.optLong("id")).put("firstname", user.optString("firstName"))
                .put("lastname", user.optString("lastName")).put("image", user.optString("image").isEmpty() ? "{server}/images/avatar.png" : user.optString("image"))
                .put("name", user.optString("firstName") + " " + user.optString("lastName"));
    }

    static Response credits(Request request) throws JSONException {
        long me = request.user().getLong("id");
        long id = target(request, me);
        long acadId = request.longParam("acadId", 0);
        int offset = (int) request.longParam("offset", 0);
        List<JSONObject> all = request.store.where("creditRequests", "userId", id);
        all.removeIf(r -> r.optLong("acadId") != acadId || r.optBoolean("accepted"));
        JSONArray requests = new JSONArray();
        for (int i = offset; i < all.size() && i < offset + PAGE; i++) {
            JSONObject r = all.get(i);
            requests.put(new JSONObject().put("id", String.valueOf(r.optLong("id"))).put("source", r.optString("source"))
                    .put("type", r.optString("type")).put("dateUTC", r.optString("earnedAt"))
                    .put("points", r.optString("credits")).put("download", r.optString("fileUrl").isEmpty() ? "false" : r.optString("fileUrl")).put("key", r.optString("filename")));
        }
        JSONObject data = new JSONObject().put("types", new JSONArray(request.store.list("creditTypes")))
                .put("rules", rules(request.store, id, acadId, request.longParam("cycle", 0) == 0)).put("requests", requests)
                .put("hasMore", offset + PAGE < all.size()).put("requestsCount", all.size()).put("showAddCredits", id == me);
        return Response.ok(reply(200, data));
    }

    /**
     * The academy's credit rules ("creditRules" {acadId, typeId, required, job, category, above,
     * period {id, name, cycle, from, to}}) with the user's completion: accepted credits of the rule's
     * type, earned within the period for the current one, over the required credits, in percent.
     */
    static JSONArray rules(Store store, long userId, long acadId, boolean currentPeriod) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject rule : store.where("creditRules", "acadId", acadId)) {
            JSONObject period = rule.getJSONObject("period");
            double earned = 0;
            for (JSONObject r : store.where("creditRequests", "userId", userId)) {
                String at = r.optString("earnedAt");
                if (r.optLong("acadId") == acadId && r.optBoolean("accepted") && r.optString("typeId").equals(rule.optString("typeId"))
                        && (!currentPeriod || (at.compareTo(period.optString("from")) >= 0 && at.compareTo(period.optString("to")) <= 0))) {
                    earned += Double.parseDouble(r.optString("credits", "0"));
                }
            }
            JSONObject type = store.byId("creditTypes", rule.optString("typeId"));
            out.put(new JSONObject().put("id", rule.opt("id"))
                    .put("credits", rule.optInt("required") + " " + (type == null ? "" : type.optString("name")) + " credits")
                    .put("above", rule.opt("above")).put("category", rule.opt("category")).put("job", rule.opt("job"))
                    .put("period", period)
                    .put("completion", new JSONObject().put("value", String.valueOf(Math.min(100.0, 100.0 * earned / rule.optInt("required", 1))))));
        }
        return out;
    }

    static Response editPermissions(Request request) throws JSONException {
        long me = request.user().getLong("id");
        boolean own = target(request, me) == me;
        JSONObject out = new JSONObject();
        for (String key : new String[]{"canEditName", "canEditCountry", "canEditLanguage", "canEditBio",
                "canEditEducation", "canEditExperience", "canUploadPhoto", "canDeletePhoto"}) {
            out.put(key, own);
        }
        return Response.ok(out);
    }

    static JSONObject body(Request request) throws JSONException {
        return request.body == null || request.body.isEmpty() ? new JSONObject() : new JSONObject(request.body);
    }

    static void saveProfile(Store store, long id, JSONObject fields) throws JSONException {
        if (store.byId("profiles", id) == null) {
            store.insert("profiles", new JSONObject().put("id", id));
        }
        store.update("profiles", id, fields);
    }

    static Response saveBasicInfo(Request request) throws JSONException {
        long me = request.user().getLong("id");
        JSONObject info = body(request).optJSONObject("basicInfo");
        if (info == null) {
            return Response.ok(new JSONObject().put("result", "error"));
        }
        request.store.update("users", me, new JSONObject().put("firstName", info.optString("firstname"))
                .put("lastName", info.optString("lastname")));
        JSONObject country = request.store.byId("profileCountries", info.optLong("countryId"));
        saveProfile(request.store, me, new JSONObject().put("preferred", info.optString("preferred"))
                .put("usePreferred", info.optBoolean("usePreferred"))
                .put("country", country == null ? new JSONObject().put("id", 0).put("name", "") : new JSONObject().put("id", country.getLong("id")).put("name", country.optString("name"))));
        return Response.ok(new JSONObject().put("result", "success"));
    }

    /** Stores one field of the body on the viewer's profile (languages merge into languagesInfo). */
    static Response saveField(Request request, String field) throws JSONException {
        long me = request.user().getLong("id");
        JSONObject body = body(request);
        if (!body.has(field)) {
            return Response.ok(new JSONObject().put("result", "error"));
        }
        Object value = body.get(field);
        if ("languages".equals(field)) {
            JSONObject info = profile(request.store, me).optJSONObject("languagesInfo");
            info = info == null ? new JSONObject().put("levels", new JSONArray()) : info;
            JSONArray stored = new JSONArray();
            JSONArray sent = (JSONArray) value;
            for (int i = 0; i < sent.length(); i++) {
                JSONObject l = sent.getJSONObject(i);
                stored.put(new JSONObject().put("id", l.optInt("id")).put("level", l.optInt("level"))
                        .put("isprimary", Boolean.parseBoolean(l.optString("isprimary")))
                        .put("language", language(request.store, l.optInt("id"))));
            }
            saveProfile(request.store, me, new JSONObject().put("languagesInfo", info.put("languages", stored)));
        } else if ("customFields".equals(field)) {
            JSONArray fields = profile(request.store, me).optJSONArray("customFields");
            JSONArray sent = (JSONArray) value;
            for (int i = 0; fields != null && i < fields.length(); i++) {
                for (int j = 0; j < sent.length(); j++) {
                    if (fields.getJSONObject(i).optInt("id") == sent.getJSONObject(j).optInt("id")) {
                        fields.getJSONObject(i).put("value", sent.getJSONObject(j).optString("value"));
                    }
                }
            }
            saveProfile(request.store, me, new JSONObject().put("customFields", fields == null ? new JSONArray() : fields));
        } else if ("experiences".equals(field)) {
            // The app sends each date as day, month and year and reads it back as a timestamp (an end only when not present).
            JSONArray sent = (JSONArray) value;
            for (int i = 0; i < sent.length(); i++) {
                JSONObject e = sent.getJSONObject(i);
                e.put("startTimestamp", java.time.LocalDate.of(e.optInt("startYear"), e.optInt("startMonth"), e.optInt("startDay"))
                        .atStartOfDay(java.time.ZoneOffset.UTC).toEpochSecond());
                if (!e.optBoolean("present")) {
                    e.put("endTimestamp", java.time.LocalDate.of(e.optInt("endYear"), e.optInt("endMonth"), e.optInt("endDay"))
                            .atStartOfDay(java.time.ZoneOffset.UTC).toEpochSecond());
                }
            }
            saveProfile(request.store, me, new JSONObject().put(field, sent));
        } else {
            saveProfile(request.store, me, new JSONObject().put(field, value));
        }
        return Response.ok(new JSONObject().put("result", "success"));
    }

    /** The name of language id in the "profileLanguages" catalog (the list the app picks from). */
    static String language(Store store, int id) {
        JSONObject known = store.byId("profileLanguages", id);
        return known == null ? "" : known.optString("name");
    }

    static Response addFriend(Request request) throws JSONException {
        long me = request.user().getLong("id");
        long id = request.longParam("userId", 0);
        if (id == me || request.store.byId("users", id) == null || friendship(request.store, me, id) != null) {
            return Response.ok(new JSONObject().put("result", "error"));
        }
        request.store.insert("profileFriendships", new JSONObject().put("userId", me).put("friendId", id)
                .put("status", "pending").put("timestamp", System.currentTimeMillis() / 1000).put("message", body(request).optString("message")));
        return Response.ok(new JSONObject().put("result", "success"));
    }

    static Response acceptFriend(Request request) throws JSONException {
        long me = request.user().getLong("id");
        JSONObject f = friendship(request.store, me, request.longParam("userId", 0));
        if (f == null || f.optLong("friendId") != me || !"pending".equals(f.optString("status"))) {
            return Response.ok(new JSONObject().put("status", "error"));
        }
        request.store.update("profileFriendships", f.get("id"), new JSONObject().put("status", "friends"));
        return Response.ok(new JSONObject().put("status", "ok"));
    }

    static Response deleteFriend(Request request) throws JSONException {
        long me = request.user().getLong("id");
        JSONObject f = friendship(request.store, me, request.longParam("deleteId", 0));
        if (f == null) {
            return Response.ok(new JSONObject().put("status", "error"));
        }
        request.store.delete("profileFriendships", "id", f.get("id"));
        return Response.ok(new JSONObject().put("status", "ok"));
    }

    static Response memberRequests(Request request) throws JSONException {
        request.user();
        long acadId = request.longParam("acadId", 0);
        long member = request.longParam("userId", 0);
        int offset = (int) request.longParam("offset", 0);
        JSONArray page = new JSONArray();
        List<JSONObject> all = request.store.where("creditRequests", "userId", member);
        all.removeIf(r -> r.optLong("acadId") != acadId);
        for (int i = offset; i < all.size() && i < offset + PAGE; i++) {
            page.put(all.get(i));
        }
        return Response.ok(reply(0, new JSONObject().put("requests", page).put("hasMore", offset + PAGE < all.size())));
    }

    static Response decide(Request request, String decision) throws JSONException {
        request.user();
        long id = request.longParam("requestId", 0);
        JSONObject stored = request.store.byId("creditRequests", id);
        if (stored == null) {
            return Response.ok(new JSONObject().put("status", -1).put("message", "Request not found"));
        }
        if ("decline".equals(decision)) {
            request.store.delete("creditRequests", "id", id);
        } else {
            request.store.update("creditRequests", id, new JSONObject().put("accepted", "accept".equals(decision))
                    .put("comment", request.param("comment", "")));
        }
        return Response.ok(new JSONObject().put("status", 0));
    }
}

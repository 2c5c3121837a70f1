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
 * {acadId, userId, type, credits, earnedAt, accepted, comment, filename, fileUrl}) and the users of
 * seed/start.json. "userId" in a query is the profile looked at; the viewer is the signed-in user.
 * <ul>
 * <li>GET mobile/profile.php?action=init_profile: names, headline, photo, canMessage, tabs.</li>
 * <li>GET action=get_about_me: bio, basicInfo, country, interactions (friendship state seen by the
 * viewer), languagesInfo, experiences, educations, unitsJobs, customFields, permissions.</li>
 * <li>GET action=get_accomplishments | get_my_certifications (status 0) | get_contacts |
 * get_credits | get_edit_permissions.</li>
 * <li>POST action=save_basic_info | save_bio | save_languages | save_custom_fields |
 * save_educations | save_experiences, JSON body: stored on the viewer's profile;
 * {"result":"success"}.</li>
 * <li>POST action=add_friend&amp;userId=N: a pending request to N, {"result":"success"};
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
 * </ul>
 */
public class ProfileRoutes implements Routes {

    static final int PAGE = 20;

    @Override
    public void register(Router router) {
        router.get("/mobile/profile.php?action=init_profile", ProfileRoutes::initProfile);
        router.get("/mobile/profile.php?action=get_about_me", ProfileRoutes::aboutMe);
        router.get("/mobile/profile.php?action=get_accomplishments", r -> section(r, "accomplishments", 200));
        router.get("/mobile/profile.php?action=get_my_certifications", r -> section(r, "certifications", 0));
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
            JSONObject item = new JSONObject().put("id", f.opt("id")).put("text", "").put("timestamp", f.optLong("timestamp", 0))
                    .put("user", new JSONObject().put("id", other.optLong("id"))
                            .put("fullname", other.optString("firstName") + " " + other.optString("lastName"))
                            .put("photo", other.optString("image").isEmpty() ? "https://files.example.com/avatars/default.png" : other.optString("image")));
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
                .put("photoBig", profile.optString("photo").isEmpty() ? "https://files.example.com/avatars/default.png" : profile.optString("photo"))
                .put("displayName", profile.optString("displayName"))
                .put("canMessage", id != me)
                .put("tabs", profile.optJSONArray("tabs") == null ? new JSONArray() : profile.getJSONArray("tabs"));
        return Response.ok(reply(200, data));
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
                .put("country", profile.optJSONObject("country") == null ? new JSONObject() : profile.getJSONObject("country"))
                .put("basicInfo", basicInfo)
                .put("interactions", interactions)
                .put("permissions", new JSONObject()
                        .put("canShowBio", true).put("canShowLanguages", true).put("canShowExperiences", true)
                        .put("canShowEducations", true).put("canShowUnitsJobs", true).put("canShowAbout", true)
                        .put("canEditPreferredName", id == me).put("canChooseDisplayName", id == me));
        for (String key : new String[]{"languagesInfo", "experiences", "educations", "unitsJobs", "customFields"}) {
            if (profile.has(key)) {
                data.put(key, profile.get(key));
            }
        }
        return Response.ok(reply(200, data));
    }

    static Response section(Request request, String key, int okStatus) throws JSONException {
        long me = request.user().getLong("id");
        JSONObject profile = profile(request.store, target(request, me));
        JSONObject data = profile.optJSONObject(key) == null ? new JSONObject() : profile.getJSONObject(key);
        if ("certifications".equals(key)) {
            data.put("types", new JSONArray(request.store.list("creditTypes")));
            data.put("canAddCertificates", target(request, me) == me);
        }
        return Response.ok(reply(okStatus, data));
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
                .put("friendsCount", friends.length()).put("hasMoreFriends", false).put("hasMoreTeamMembers", false)
                .put("friends", friends).put("teamMembers", team);
        return Response.ok(reply(200, data));
    }

    static JSONObject person(JSONObject user) throws JSONException {
        return new JSONObject().put("id", user.optLong("id")).put("firstname", user.optString("firstName"))
                .put("lastname", user.optString("lastName")).put("image", user.optString("image"))
                .put("name", user.optString("firstName") + " " + user.optString("lastName"));
    }

    static Response credits(Request request) throws JSONException {
        long me = request.user().getLong("id");
        long id = target(request, me);
        JSONArray requests = new JSONArray();
        for (JSONObject r : request.store.where("creditRequests", "userId", id)) {
            requests.put(new JSONObject().put("id", String.valueOf(r.optLong("id"))).put("source", r.optString("earnedAt"))
                    .put("type", r.optString("type")).put("dateUTC", r.optString("earnedAt"))
                    .put("points", r.optString("credits")).put("download", r.optString("fileUrl")).put("key", r.optString("filename")));
        }
        JSONObject data = new JSONObject().put("types", new JSONArray(request.store.list("creditTypes")))
                .put("rules", new JSONArray()).put("requests", requests).put("hasMore", false)
                .put("requestsCount", requests.length()).put("showAddCredits", id == me);
        return Response.ok(reply(200, data));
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
        saveProfile(request.store, me, new JSONObject().put("preferred", info.optString("preferred"))
                .put("usePreferred", info.optBoolean("usePreferred")));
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
                        .put("language", language(info, l.optInt("id"))));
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
        } else {
            saveProfile(request.store, me, new JSONObject().put(field, value));
        }
        return Response.ok(new JSONObject().put("result", "success"));
    }

    static String language(JSONObject info, int id) {
        JSONArray known = info.optJSONArray("languages");
        for (int i = 0; known != null && i < known.length(); i++) {
            if (known.optJSONObject(i).optInt("id") == id) {
                return known.optJSONObject(i).optString("language");
            }
        }
        return "";
    }

    static Response addFriend(Request request) throws JSONException {
        long me = request.user().getLong("id");
        long id = request.longParam("userId", 0);
        if (id == me || request.store.byId("users", id) == null || friendship(request.store, me, id) != null) {
            return Response.ok(new JSONObject().put("result", "error"));
        }
        request.store.insert("profileFriendships", new JSONObject().put("userId", me).put("friendId", id)
                .put("status", "pending").put("message", request.body == null ? "" : request.body));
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

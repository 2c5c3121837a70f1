package server.routes;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.Request;
import server.Response;
import server.Router;
import server.Routes;
import server.Store;

/**
 * Sign-in and start calls, over the seed/start.json entries "users", "academies", "memberships" and "sessions".
 * <ul>
 * <li>POST api/v1/token/ grant_type=password (username = e-mail or user name, password): a new
 * session, {"token", "refresh_token"}; a wrong pair gets 401 {"code":401,"message":"Invalid
 * credentials."}, whose message ApiService.sendLoginRequest throws for the sign-in screen.</li>
 * <li>POST api/v1/token/ grant_type=refresh_token: a new token for that session, same shape.</li>
 * <li>DELETE api/v1/token/ with JSON {"token", "refresh_token"}: ends the session (revokeTokens).</li>
 * <li>GET mobile/login.php?action=get_academies[&amp;acadId=N]: the signed-in user's data as the app
 * keeps it under the "newAcademiesJson" preference ("academy", "academiesList", "language_code",
 * "hasUnreadNotifications", plus "user", "userId", "mustAcceptTerms", and "brasarioAttributes", the
 * user's seed/sdk.json "pxProfiles" entry, when there is one); an acadId of one of the
 * user's academies becomes the current academy for later calls.</li>
 * <li>GET mobile/login.php?action=accept_myschoox_terms: records the acceptance (TermsAcceptTask).</li>
 * <li>An academy in these answers is as the user sees it: the user's "memberships" entry for it
 * (roles, administration menu) over the academy's fields, "canCreateCourse" for an admin or content
 * manager, the help widget as "melnoVik".</li>
 * <li>GET mobile/login.php?action=get_academy_administration_menu (see {@link #administrationMenu}).</li>
 * <li>GET api/v2/academies/{id}?embed=loginErrors: the academy with _embedded.loginErrors
 * (Activity_ChangeAcademy checks it before switching).</li>
 * <li>GET api/v2/academies?domain=D: {"_embedded": {"academies": [{id, domain}]}}, the user's
 * academies with that "domain" (none: an empty list).</li>
 * </ul>
 */
public class StartRoutes implements Routes {

    @Override
    public void register(Router router) {
        router.post("/api/v1/token?grant_type=password", StartRoutes::passwordToken);
        router.post("/api/v1/token?grant_type=refresh_token", StartRoutes::refreshToken);
        router.delete("/api/v1/token", StartRoutes::revoke);
        router.get("/mobile/login.php?action=get_academies", StartRoutes::academies);
        router.get("/mobile/login.php?action=accept_myschoox_terms", StartRoutes::acceptTerms);
        router.get("/api/v2/academies/{id}", StartRoutes::academy);
        router.get("/api/v2/academies", StartRoutes::academiesByDomain);
        router.get("/mobile/login.php?action=get_academy_administration_menu", StartRoutes::administrationMenu);
    }

    /** The user's membership of the academy ("memberships": userId, academyId), or null. */
    private static JSONObject membership(Store store, JSONObject user, Object academyId) {
        for (JSONObject member : store.where("memberships", "userId", user.opt("id"))) {
            if (String.valueOf(member.opt("academyId")).equals(String.valueOf(academyId))) {
                return member;
            }
        }
        return null;
    }

    /**
     * The academy as this user sees it: the membership's "academy" fields (roles, administration
     * menu) over the academy's own, "canCreateCourse" for an admin or content manager, and the help widget (seed/settings.json "helpWidget") as
     * "melnoVik" when the academy has "helpWidget": true.
     */
    static JSONObject asMember(Store store, JSONObject user, JSONObject academy) throws JSONException {
        JSONObject member = membership(store, user, academy.opt("id"));
        JSONObject own = member == null ? null : member.optJSONObject("academy");
        for (java.util.Iterator<String> keys = own == null ? null : own.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            academy.put(key, own.get(key));
        }
        // The roles that manage courses may create them from the course list.
        JSONObject roles = academy.optJSONObject("roles");
        academy.put("canCreateCourse", roles != null && (roles.optBoolean("admin") || roles.optBoolean("content_manager")));
        if (academy.optBoolean("helpWidget", false)) {
            academy.put("melnoVik", store.get("helpWidget"));
        }
        return academy;
    }

    /**
     * GET mobile/login.php?action=get_academy_administration_menu&amp;acadId=N: the administration
     * sections the user may open in that academy, {"status": 1 (0 when the user is no member),
     * "data":{"adminMenuData":{...}}} from the membership's "adminMenuData" (every flag false without one).
     */
    static Response administrationMenu(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONObject member = membership(request.store, user, request.param("acadId", ""));
        JSONObject menu = member == null ? null : member.optJSONObject("adminMenuData");
        JSONObject data = new JSONObject().put("adminMenuData", menu == null ? new JSONObject() : menu);
        return Response.ok(new JSONObject().put("status", member == null ? 0 : 1).put("data", data));
    }

    static Response academiesByDomain(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONArray ids = user.optJSONArray("academyIds");
        JSONArray found = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject academy = request.store.byId("academies", ids.opt(i));
            if (academy != null && academy.has("domain") && academy.optString("domain").equalsIgnoreCase(request.param("domain", "")))
                found.put(new JSONObject().put("id", academy.get("id")).put("domain", academy.optString("domain")));
        }
        return Response.ok(new JSONObject().put("_embedded", new JSONObject().put("academies", found)));
    }

    static Response passwordToken(Request request) throws JSONException {
        String login = request.param("username", "");
        String password = request.param("password", "");
        for (JSONObject user : request.store.list("users")) {
            boolean named = login.equalsIgnoreCase(user.optString("email")) || login.equals(user.optString("username"));
            if (named && password.equals(user.optString("password"))) {
                JSONObject session = new JSONObject();
                session.put("userId", user.get("id"));
                session.put("deviceId", request.param("deviceId", ""));
                session.put("token", newToken(user));
                session.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
                session = request.store.insert("sessions", session);
                return Response.ok(tokenPair(session));
            }
        }
        return Response.error(401, "Invalid credentials.");
    }

    static Response refreshToken(Request request) throws JSONException {
        Store store = request.store;
        JSONObject session = store.first("sessions", "refresh_token", request.param("refresh_token", ""));
        JSONObject user = session == null ? null : store.byId("users", session.opt("userId"));
        if (user == null) {
            return Response.error(401, "JWT Refresh Token Not Found");
        }
        JSONObject fields = new JSONObject();
        fields.put("token", newToken(user));
        return Response.ok(tokenPair(store.update("sessions", session.get("id"), fields)));
    }

    static Response revoke(Request request) {
        String token = request.param("token");
        int removed = token == null ? 0 : request.store.delete("sessions", "token", token);
        return removed > 0 ? Response.ok(new JSONObject()) : Response.error(401, "Invalid JWT Token");
    }

    static Response academies(Request request) throws JSONException {
        Store store = request.store;
        JSONObject user = request.user();
        JSONArray ids = user.optJSONArray("academyIds");
        JSONArray list = new JSONArray();
        JSONObject current = null;
        long wanted = request.longParam("acadId", user.optLong("currentAcademyId", -1));
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject academy = store.byId("academies", ids.opt(i));
            if (academy == null) {
                continue;
            }
            academy.remove("loginErrors");
            academy = asMember(store, user, academy);
            list.put(academy);
            if (current == null || academy.optLong("id") == wanted) {
                current = academy;
            }
        }
        if (current != null && current.optLong("id") != user.optLong("currentAcademyId", -1)) {
            JSONObject fields = new JSONObject();
            fields.put("currentAcademyId", current.get("id"));
            user = store.update("users", user.get("id"), fields);
        }
        JSONObject out = new JSONObject();
        out.put("userId", user.get("id"));
        out.put("user", publicUser(user));
        out.put("academy", current == null ? new JSONObject() : current);
        out.put("academiesList", list);
        out.put("language_code", user.optString("language_code", "en_US"));
        out.put("hasUnreadNotifications", user.optBoolean("hasUnreadNotifications", false));
        out.put("mustAcceptTerms", !user.optBoolean("acceptedTerms", false));
        out.put("mfaRequired", SigninRoutes.mfaRequired(request));
        JSONObject px = store.byId("pxProfiles", user.get("id"));
        if (px != null) out.put("brasarioAttributes", px);
        return Response.ok(out);
    }

    static Response acceptTerms(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONObject fields = new JSONObject();
        fields.put("acceptedTerms", true);
        request.store.update("users", user.get("id"), fields);
        JSONObject out = new JSONObject();
        out.put("success", true);
        return Response.ok(out);
    }

    static Response academy(Request request) throws JSONException {
        request.user();
        JSONObject academy = request.store.byId("academies", request.param("id"));
        if (academy == null) {
            return Response.error(404, "Academy not found");
        }
        JSONArray errors = academy.optJSONArray("loginErrors");
        academy.remove("loginErrors");
        if (request.param("embed", "").contains("loginErrors")) {
            JSONObject embedded = new JSONObject();
            embedded.put("loginErrors", errors == null ? new JSONArray() : errors);
            academy.put("_embedded", embedded);
        }
        return Response.ok(academy);
    }

    private static JSONObject tokenPair(JSONObject session) throws JSONException {
        JSONObject out = new JSONObject();
        out.put("token", session.getString("token"));
        out.put("refresh_token", session.getString("refresh_token"));
        return out;
    }

    private static JSONObject publicUser(JSONObject user) {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"id", "email", "username", "firstName", "lastName", "role", "status", "image"}) {
            try {
                out.putOpt(key, user.opt(key));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    /** A JWT-shaped token (unsigned) naming the user, unique per call. */
    private static String newToken(JSONObject user) throws JSONException {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        JSONObject payload = new JSONObject();
        payload.put("sub", user.optString("email"));
        payload.put("userId", user.opt("id"));
        payload.put("iat", System.currentTimeMillis() / 1000);
        payload.put("exp", System.currentTimeMillis() / 1000 + 3600);
        payload.put("jti", UUID.randomUUID().toString());
        return b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
    }
}

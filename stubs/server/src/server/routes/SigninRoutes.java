package server.routes;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.Request;
import server.Response;
import server.Router;
import server.Routes;
import server.Store;

/**
 * Sign-in part calls, over seed/signin.json ("mfaUsers", "webLogins", "recoveryQuestions", "emailConfirmations",
 * "recoveryAnswers", "academyInvitations") and start's "users", "sessions", "academies".
 * <ul>
 * <li>Two-factor (Activity_MFAInput through twofactor/*Task): GET api/v2/two-factor-authentication/options
 * gives the step's relative URLs (send-email, settings, validate-code, trusted-devices); GET the settings
 * URL gives which methods the user has; POST send-email keeps a new six-digit code for the user
 * ({"message":"", "blocked":false}); POST validate-code checks {code, externalUse (authenticator
 * app), isMobileAppVerification (answer to a web sign-in, the one that its push's address names as
 * ?webLogin=id; code "0" denies it)}: a right code marks the session verified, five wrong ones block;
 * POST trusted-devices keeps {deviceId, deviceName}.</li>
 * <li>{@link #mfaRequired}: what get_academies reports as "mfaRequired" for a session.</li>
 * <li>Password recovery: POST ajax/questions/actions.php?action=getPasswordRecoveryQuestions (the pool and
 * the user's three chosen questions, the pool's first three when none are saved) and
 * action=saveUserPasswordRecoveryAnswers ({status, message}; a wrong current password is status 1).</li>
 * <li>Join an academy from an invitation: GET mobile.php?action=get_academy_info&amp;acadId=N and
 * action=join_academy&amp;acadId=N&amp;linker=L (the academy joins the user's list).</li>
 * <li>E-mail confirmation from the link (no session): GET mobile/confirm.php?action=confirm_user&amp;hash&amp;email&amp;userId:
 * the "emailConfirmations" entry with that hash, user and e-mail is marked confirmed, {"status": 1, "message":
 * "Confirmed"}; any other: {"status": 0, "message": "Error: ..."}.</li>
 * </ul>
 */
public class SigninRoutes implements Routes {

    static final String MFA = "/api/v2/two-factor-authentication";
    private static final int MAX_ATTEMPTS = 5;
    private static final Random RANDOM = new Random();

    @Override
    public void register(Router router) {
        router.get(MFA + "/options", SigninRoutes::mfaOptions);
        router.get(MFA + "/settings", SigninRoutes::mfaSettings);
        router.post(MFA + "/send-email", SigninRoutes::mfaSendEmail);
        router.post(MFA + "/validate-code", SigninRoutes::mfaValidate);
        router.post(MFA + "/trusted-devices", SigninRoutes::mfaTrustDevice);
        router.post("/ajax/questions/actions.php?action=getPasswordRecoveryQuestions", SigninRoutes::recoveryQuestions);
        router.post("/ajax/questions/actions.php?action=saveUserPasswordRecoveryAnswers", SigninRoutes::saveRecoveryAnswers);
        router.get("/mobile.php?action=get_academy_info", SigninRoutes::academyInfo);
        router.get("/mobile.php?action=join_academy", SigninRoutes::joinAcademy);
        router.get("/mobile/confirm.php?action=confirm_user", SigninRoutes::confirmUser);
    }

    static Response confirmUser(Request request) throws JSONException {
        JSONObject entry = request.store.first("emailConfirmations", "hash", request.param("hash", ""));
        if (entry == null || !String.valueOf(entry.opt("userId")).equals(request.param("userId", ""))
                || !entry.optString("email").equalsIgnoreCase(request.param("email", "")))
            return Response.ok(new JSONObject().put("status", 0).put("message", "Error: this confirmation link is not valid"));
        request.store.update("emailConfirmations", entry.get("id"), new JSONObject().put("confirmed", true));
        return Response.ok(new JSONObject().put("status", 1).put("message", "Confirmed"));
    }

    /** The user's two-factor entry ("mfaUsers", id = user id), or null when two-factor is off for the user. */
    private static JSONObject mfaUser(Store store, Object userId) {
        JSONObject entry = store.byId("mfaUsers", userId);
        return entry != null && entry.optBoolean("enabled", false) ? entry : null;
    }

    /**
     * True when the session's user has two-factor on, the session is not verified yet and its
     * device (the token request's deviceId) is not a trusted one.
     */
    public static boolean mfaRequired(Request request) {
        JSONObject session = request.store.first("sessions", "token", request.bearer());
        if (session == null || session.optBoolean("mfaVerified", false)) {
            return false;
        }
        JSONObject entry = mfaUser(request.store, session.opt("userId"));
        if (entry == null) {
            return false;
        }
        JSONArray devices = entry.optJSONArray("trustedDevices");
        for (int i = 0; devices != null && i < devices.length(); i++) {
            JSONObject device = devices.optJSONObject(i);
            if (device != null && device.optString("deviceId").equals(session.optString("deviceId", "\u0000"))) {
                return false;
            }
        }
        return true;
    }

    static Response mfaOptions(Request request) throws JSONException {
        request.user();
        String base = MFA.substring(1);
        JSONObject embedded = new JSONObject();
        embedded.put("notifications", new JSONObject().put("_actions",
                new JSONObject().put("send-email", new JSONObject().put("url", base + "/send-email"))));
        embedded.put("settings", new JSONObject().put("_links",
                new JSONObject().put("show", new JSONObject().put("href", base + "/settings"))));
        embedded.put("code", new JSONObject().put("_actions",
                new JSONObject().put("validate-code", new JSONObject().put("url", base + "/validate-code"))));
        embedded.put("trusted-devices", new JSONObject().put("_actions",
                new JSONObject().put("store", new JSONObject().put("url", base + "/trusted-devices"))));
        return Response.ok(new JSONObject().put("_embedded", embedded));
    }

    static Response mfaSettings(Request request) throws JSONException {
        JSONObject entry = mfaUser(request.store, request.user().get("id"));
        JSONObject out = new JSONObject();
        out.put("authenticatorAppMethodStatus", entry != null && entry.has("authenticatorCode"));
        out.put("emailMethodStatus", entry != null && entry.optBoolean("email", false));
        return Response.ok(out);
    }

    static Response mfaSendEmail(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONObject entry = mfaUser(request.store, user.get("id"));
        if (entry == null || !entry.optBoolean("email", false)) {
            return Response.ok(new JSONObject().put("message", "Email verification is not enabled.").put("blocked", true));
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        request.store.update("mfaUsers", entry.get("id"), new JSONObject().put("emailCode", code));
        return Response.ok(new JSONObject().put("message", "").put("blocked", false));
    }

    static Response mfaValidate(Request request) throws JSONException {
        JSONObject user = request.user();
        Store store = request.store;
        String code = request.param("code", "");
        if (Boolean.parseBoolean(request.param("isMobileAppVerification", "false"))) {
            return answerWebLogin(store, user, request.param("webLogin", ""), code);
        }
        JSONObject entry = mfaUser(store, user.get("id"));
        if (entry == null) {
            return Response.ok(new JSONObject().put("valid", false).put("blocked", false));
        }
        int attempts = entry.optInt("failedAttempts", 0);
        if (attempts >= MAX_ATTEMPTS) {
            return Response.ok(new JSONObject().put("valid", false).put("blocked", true));
        }
        boolean app = Boolean.parseBoolean(request.param("externalUse", "false"));
        String expected = app ? entry.optString("authenticatorCode", null) : entry.optString("emailCode", null);
        boolean valid = expected != null && !expected.isEmpty() && expected.equals(code);
        JSONObject fields = new JSONObject();
        if (valid) {
            fields.put("failedAttempts", 0);
            fields.put("emailCode", "");
            JSONObject session = store.first("sessions", "token", request.bearer());
            store.update("sessions", session.get("id"), new JSONObject().put("mfaVerified", true));
        } else {
            fields.put("failedAttempts", attempts + 1);
        }
        store.update("mfaUsers", entry.get("id"), fields);
        return Response.ok(new JSONObject().put("valid", valid).put("blocked", !valid && attempts + 1 >= MAX_ATTEMPTS));
    }

    /**
     * A pending web sign-in of the user answered from the phone, the one (id) that the address of its
     * push names: its code approves it, "0" denies it.
     */
    private static Response answerWebLogin(Store store, JSONObject user, String id, String code) throws JSONException {
        for (JSONObject login : store.where("webLogins", "userId", user.get("id"))) {
            if (!"pending".equals(login.optString("status")) || !String.valueOf(login.opt("id")).equals(id)) {
                continue;
            }
            if ("0".equals(code)) {
                store.update("webLogins", login.get("id"), new JSONObject().put("status", "denied"));
                return Response.ok(new JSONObject().put("valid", true).put("blocked", false));
            }
            if (login.optString("code").equals(code)) {
                store.update("webLogins", login.get("id"), new JSONObject().put("status", "approved"));
                return Response.ok(new JSONObject().put("valid", true).put("blocked", false));
            }
        }
        return Response.ok(new JSONObject().put("message", "This sign-in request is no longer valid.").put("valid", false).put("blocked", false));
    }

    static Response mfaTrustDevice(Request request) throws JSONException {
        JSONObject entry = mfaUser(request.store, request.user().get("id"));
        if (entry == null) {
            return Response.error(404, "Two-factor authentication is not enabled.");
        }
        JSONArray devices = entry.optJSONArray("trustedDevices");
        if (devices == null) {
            devices = new JSONArray();
        }
        devices.put(new JSONObject().put("deviceId", request.param("deviceId", "")).put("deviceName", request.param("deviceName", "")));
        request.store.update("mfaUsers", entry.get("id"), new JSONObject().put("trustedDevices", devices));
        return Response.ok(new JSONObject().put("success", true));
    }

    static Response recoveryQuestions(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONArray pool = new JSONArray();
        for (JSONObject question : request.store.list("recoveryQuestions")) {
            pool.put(question);
        }
        JSONArray selected = new JSONArray();
        JSONObject answers = request.store.byId("recoveryAnswers", user.get("id"));
        JSONArray chosen = answers == null ? null : answers.optJSONArray("questions");
        for (int i = 0; chosen != null && i < chosen.length(); i++) {
            JSONObject question = request.store.byId("recoveryQuestions", chosen.getJSONObject(i).opt("question"));
            if (question != null) {
                selected.put(question);
            }
        }
        // A user without answers gets the first three questions proposed (the screen fills three rows).
        for (int i = 0; chosen == null && i < 3 && i < pool.length(); i++) {
            selected.put(pool.get(i));
        }
        return Response.ok(new JSONObject().put("data", new JSONObject().put("pool", pool).put("selected", selected)));
    }

    static Response saveRecoveryAnswers(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONObject body = request.jsonObject();
        if (body.has("password") && !body.optString("password").equals(user.optString("password"))) {
            return Response.ok(new JSONObject().put("status", 1).put("message", "Your current password is incorrect."));
        }
        JSONArray questions = body.optJSONArray("questions");
        if (questions == null || questions.length() < 3) {
            return Response.ok(new JSONObject().put("status", 2).put("message", "Please answer three questions."));
        }
        JSONArray kept = new JSONArray();
        for (int i = 0; i < questions.length(); i++) {
            JSONObject answer = questions.getJSONObject(i);
            if (request.store.byId("recoveryQuestions", answer.opt("question")) == null
                    || answer.optString("answer").trim().isEmpty()) {
                return Response.ok(new JSONObject().put("status", 2).put("message", "Please answer three questions."));
            }
            kept.put(new JSONObject().put("question", answer.opt("question")).put("answer", answer.optString("answer")));
        }
        JSONObject record = new JSONObject().put("questions", kept);
        if (request.store.byId("recoveryAnswers", user.get("id")) == null) {
            request.store.insert("recoveryAnswers", record.put("id", user.get("id")));
        } else {
            request.store.update("recoveryAnswers", user.get("id"), record);
        }
        return Response.ok(new JSONObject().put("status", 0).put("message", "Saved"));
    }

    static Response academyInfo(Request request) throws JSONException {
        request.user();
        JSONObject invitation = request.store.byId("academyInvitations", request.param("acadId"));
        JSONObject academy = request.store.byId("academies", request.param("acadId"));
        if (invitation == null || academy == null) {
            return Response.error(404, "Academy not found");
        }
        JSONObject out = new JSONObject();
        out.put("id", academy.get("id"));
        out.put("name", academy.optString("name"));
        out.put("profile_image", academy.optString("logo"));
        out.put("role", invitation.optString("role"));
        return Response.ok(out);
    }

    static Response joinAcademy(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONObject invitation = request.store.byId("academyInvitations", request.param("acadId"));
        if (invitation == null || !invitation.optString("linker").equals(request.param("linker", ""))) {
            return Response.error(404, "Invitation not found");
        }
        JSONArray ids = user.optJSONArray("academyIds");
        if (ids == null) {
            ids = new JSONArray();
        }
        boolean member = false;
        for (int i = 0; i < ids.length(); i++) {
            member |= String.valueOf(ids.opt(i)).equals(String.valueOf(invitation.get("id")));
        }
        if (!member) {
            ids.put(invitation.getLong("id"));
            request.store.update("users", user.get("id"), new JSONObject().put("academyIds", ids));
        }
        return Response.ok(new JSONObject().put("success", true));
    }
}

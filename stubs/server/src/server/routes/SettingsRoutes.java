/*
 * Serves settings, help and support calls from the in-process store: every handler first resolves
 * the signed-in user through request.user(), then reads or updates rows of that user in store
 * tables such as "users", "dateFormats", "languages", "privacySettings", "supportTickets" and
 * "ticketImages". The three privacy handlers share userPrivacy, which on a user's first call
 * inserts a row built from the id-0 entry under the user's id, so any of them can come first. A
 * saved ticket image can be referenced by a later ticket through its file value.
 */
package server.routes;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.Request;
import server.Response;
import server.Router;
import server.Routes;

/**
 * Settings, help and support, rating: over seed/settings.json ("dateFormats", "languages",
 * "privacySettings" one per user id, "supportTickets", "ticketImages", "accessibilityFeedback",
 * "appFeedback") and the users of seed/start.json (dateFormatId, language_code, currentAcademyId).
 * <ul>
 * <li>GET api/v2/auth/me?embed=dateFormat: the signed-in user with _embedded.dateFormat.</li>
 * <li>GET api/v2/date-formats[?fields=a,b]: {"_embedded":{"date-formats":[...]}} (DateFormatOption.parseList),
 * each format cut to the named fields when fields is given.</li>
 * <li>POST api/v2/user-settings/date-format JSON {userId, dateFormatId}: stores the user's format.</li>
 * <li>GET mobile/language.php?action=get_languages: {"languages":[{title, code}]};
 * action=set_language&amp;language_code=X: {"language_code": X}, or {"error":"already selected
 * language"} when it is the user's language already; get_academies then answers the new code.</li>
 * <li>GET mobile/login.php?action=change_landing_page&amp;acadId=N: the user's default academy
 * (currentAcademyId), {"success": true}; an academy not of the user gets {"error"}.</li>
 * <li>POST user/settings/ajax/actions.php action=getPrivacySettings | saveAnonymous |
 * saveLeaderboard | savePrivacySetting (settingId, val): the user's privacy settings.</li>
 * <li>POST mobile/account.php?action=delete_account: marks the user deleted.</li>
 * <li>POST api/v2/tickets[?academyId=N] JSON {attachment, email, message, name, origin, subject}:
 * a stored ticket (SupportTicket.fromJson); an empty message or e-mail gets 400.</li>
 * <li>POST common/upload/saveimages.php form {file, source, type}: a stored image {id, file, src,
 * source, type} (ImageAttachment.fromJson); source groups, sourceId G (its admin): the uploaded object named file
 * becomes group G's image, and "file" is its address.</li>
 * <li>POST api/v2/help-widget/accessibility-feedback-form JSON: stored, {"succeed": true}.</li>
 * <li>POST mobile/upl_support.php action=send_feedback: stored, {"status":"success"}.</li>
 * </ul>
 */
public class SettingsRoutes implements Routes {

    @Override
    public void register(Router router) {
        router.get("/api/v2/auth/me?embed=dateFormat", SettingsRoutes::me);
        router.get("/api/v2/date-formats", SettingsRoutes::dateFormats);
        router.post("/api/v2/user-settings/date-format", SettingsRoutes::setDateFormat);
        router.get("/mobile/language.php?action=get_languages", SettingsRoutes::languages);
        router.get("/mobile/language.php?action=set_language", SettingsRoutes::setLanguage);
        router.get("/mobile/login.php?action=change_landing_page", SettingsRoutes::changeLandingPage);
        router.post("/user/settings/ajax/actions.php?action=getPrivacySettings", SettingsRoutes::privacySettings);
        router.post("/user/settings/ajax/actions.php?action=saveAnonymous", r -> savePrivacyFlag(r, "isanonymous"));
        router.post("/user/settings/ajax/actions.php?action=saveLeaderboard", r -> savePrivacyFlag(r, "leaderboard"));
        router.post("/user/settings/ajax/actions.php?action=savePrivacySetting", SettingsRoutes::savePrivacySetting);
        router.post("/mobile/account.php?action=delete_account", SettingsRoutes::deleteAccount);
        router.post("/api/v2/tickets", SettingsRoutes::ticket);
        router.post("/common/upload/saveimages.php", SettingsRoutes::saveImage);
        router.post("/api/v2/help-widget/accessibility-feedback-form", SettingsRoutes::accessibilityFeedback);
        router.post("/mobile/upl_support.php?action=send_feedback", SettingsRoutes::appFeedback);
    }

    static Response me(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONObject out = new JSONObject();
        for (String key : new String[]{"id", "email", "username", "firstName", "lastName", "language_code"}) {
            out.putOpt(key, user.opt(key));
        }
        out.put("academyId", user.opt("currentAcademyId"));
        out.put("dateFormatId", user.optInt("dateFormatId", 1));
        JSONObject embedded = new JSONObject();
        embedded.put("dateFormat", request.store.byId("dateFormats", user.optInt("dateFormatId", 1)));
        out.put("_embedded", embedded);
        return Response.ok(out);
    }

    static Response dateFormats(Request request) throws JSONException {
        request.user();
        JSONArray formats = new JSONArray();
        String fields = request.param("fields", "");
        for (JSONObject format : request.store.list("dateFormats")) {
            formats.put(fields.isEmpty() ? format : new JSONObject(format, fields.split(",")));
        }
        JSONObject embedded = new JSONObject();
        embedded.put("date-formats", formats);
        JSONObject out = new JSONObject();
        out.put("_embedded", embedded);
        return Response.ok(out);
    }

    static Response setDateFormat(Request request) throws JSONException {
        JSONObject user = request.user();
        long id = request.longParam("dateFormatId", -1);
        if (request.store.byId("dateFormats", id) == null) {
            return Response.error(400, "Unknown date format");
        }
        if (request.longParam("userId", -1) != user.optLong("id")) {
            return Response.error(403, "Not your settings");
        }
        JSONObject fields = new JSONObject();
        fields.put("dateFormatId", id);
        request.store.update("users", user.get("id"), fields);
        JSONObject out = new JSONObject();
        out.put("userId", user.get("id"));
        out.put("dateFormatId", id);
        return Response.ok(out);
    }

    static Response languages(Request request) throws JSONException {
        request.user();
        JSONObject out = new JSONObject();
        out.put("languages", new JSONArray(request.store.list("languages")));
        return Response.ok(out);
    }

    static Response setLanguage(Request request) throws JSONException {
        JSONObject user = request.user();
        String code = request.param("language_code", "");
        JSONObject out = new JSONObject();
        if (request.store.first("languages", "code", code) == null) {
            out.put("error", "unknown language");
        } else if (code.equals(user.optString("language_code"))) {
            out.put("error", "already selected language");
        } else {
            JSONObject fields = new JSONObject();
            fields.put("language_code", code);
            request.store.update("users", user.get("id"), fields);
            out.put("language_code", code);
        }
        return Response.ok(out);
    }

    static Response changeLandingPage(Request request) throws JSONException {
        JSONObject user = request.user();
        long acadId = request.longParam("acadId", -1);
        JSONArray ids = user.optJSONArray("academyIds");
        JSONObject out = new JSONObject();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optLong(i) == acadId) {
                JSONObject fields = new JSONObject();
                fields.put("currentAcademyId", acadId);
                request.store.update("users", user.get("id"), fields);
                out.put("success", true);
                return Response.ok(out);
            }
        }
        out.put("error", "Not a member of this academy");
        return Response.ok(out);
    }

    /** The user's privacy settings as DashboardSettings.fromJson reads them. */
    static Response privacySettings(Request request) {
        JSONObject settings = userPrivacy(request);
        settings.remove("id");
        return Response.ok(settings);
    }

    static Response savePrivacyFlag(Request request, String field) throws JSONException {
        JSONObject settings = userPrivacy(request);
        JSONObject fields = new JSONObject();
        fields.put(field, Boolean.parseBoolean(request.param("val", "false")));
        request.store.update("privacySettings", settings.get("id"), fields);
        JSONObject out = new JSONObject();
        out.put("success", true);
        return Response.ok(out);
    }

    /** Sets the option (its "label": "1" everyone, "3" friends, "4" only me) of one setting item. */
    static Response savePrivacySetting(Request request) throws JSONException {
        JSONObject settings = userPrivacy(request);
        long settingId = request.longParam("settingId", -1);
        String value = request.param("val", "");
        JSONArray blocks = settings.optJSONArray("blocks");
        for (int b = 0; blocks != null && b < blocks.length(); b++) {
            JSONArray groups = blocks.getJSONObject(b).optJSONArray("sub_blocks");
            for (int g = 0; groups != null && g < groups.length(); g++) {
                JSONArray items = groups.getJSONObject(g).optJSONArray("settings");
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (item.optLong("id") == settingId) {
                        item.put("label", value);
                        JSONObject fields = new JSONObject();
                        fields.put("blocks", blocks);
                        request.store.update("privacySettings", settings.get("id"), fields);
                        JSONObject out = new JSONObject();
                        out.put("success", true);
                        return Response.ok(out);
                    }
                }
            }
        }
        return Response.error(404, "Setting not found");
    }

    static Response deleteAccount(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONObject fields = new JSONObject();
        fields.put("status", "deleted");
        request.store.update("users", user.get("id"), fields);
        request.store.delete("sessions", "userId", user.get("id"));
        JSONObject out = new JSONObject();
        out.put("success", true);
        return Response.ok(out);
    }

    static Response ticket(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONObject body = request.jsonObject();
        if (body.optString("message").trim().isEmpty() || body.optString("email").trim().isEmpty()) {
            return Response.error(400, "E-mail and message are required");
        }
        JSONObject ticket = new JSONObject();
        ticket.put("userId", user.get("id"));
        ticket.put("academyId", request.longParam("academyId", 0));
        ticket.put("name", body.optString("name"));
        ticket.put("email", body.optString("email"));
        ticket.put("subject", body.optString("subject"));
        ticket.put("comment", body.optString("message"));
        ticket.put("origin", body.optString("origin"));
        String attachment = body.optString("attachment");
        JSONObject image = attachment.isEmpty() ? null : request.store.first("ticketImages", "file", attachment);
        ticket.put("filename", image == null ? "" : image.optString("file"));
        ticket = request.store.insert("supportTickets", ticket);
        ticket.put("ticketId", 70000 + ticket.getLong("id"));
        request.store.update("supportTickets", ticket.get("id"), new JSONObject().put("ticketId", ticket.get("ticketId")));
        return Response.json(201, ticket);
    }

    static Response saveImage(Request request) throws JSONException {
        JSONObject user = request.user();
        String file = request.param("file", "");
        if (file.isEmpty()) {
            return Response.error(400, "No file");
        }
        JSONObject image = new JSONObject();
        image.put("file", file);
        image.put("source", request.param("source", ""));
        image.put("type", request.longParam("type", 0));
        image = request.store.insert("ticketImages", image);
        image.put("src", "/uploads/" + image.optString("source") + "/" + image.get("id") + "/" + file);
        request.store.update("ticketImages", image.get("id"), new JSONObject().put("src", image.get("src")));
        if ("groups".equals(image.optString("source"))) {
            // a group's logo: the uploaded object becomes the group's image, answered as "file" (the address the card loads)
            JSONObject object = request.store.first("s3Objects", "key", file);
            JSONObject mine = GroupsRoutes.membership(request.store, request.longParam("sourceId", 0), user.optLong("id"));
            if (object == null || mine == null || !mine.optBoolean("isAdmin"))
                return Response.error(403, "No uploaded file or not an admin of this group");
            image.put("file", "{server}/" + object.optString("bucket") + "/" + file);
            request.store.update("groups", request.longParam("sourceId", 0), new JSONObject().put("image", image.get("file")));
        }
        return Response.ok(image);
    }

    static Response accessibilityFeedback(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONObject body = request.jsonObject();
        JSONObject out = new JSONObject();
        if (body.optString("message").trim().isEmpty()) {
            out.put("succeed", false);
            return Response.ok(out);
        }
        JSONObject stored = new JSONObject();
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            stored.put(key, body.get(key));
        }
        stored.put("userId", user.get("id"));
        request.store.insert("accessibilityFeedback", stored);
        out.put("succeed", true);
        return Response.ok(out);
    }

    static Response appFeedback(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONObject out = new JSONObject();
        String comment = request.param("comment", "");
        if (comment.trim().isEmpty()) {
            out.put("status", "error");
            out.put("message", "Empty comment");
            return Response.ok(out);
        }
        JSONObject stored = new JSONObject();
        stored.put("userId", user.get("id"));
        stored.put("acadId", request.longParam("acadId", 0));
        stored.put("comment", comment);
        stored.put("shouldContact", "1".equals(request.param("shouldContact")));
        stored.put("email", request.param("email", ""));
        stored.put("deviceInfo", request.param("deviceInfo", ""));
        request.store.insert("appFeedback", stored);
        out.put("status", "success");
        return Response.ok(out);
    }

    /** The stored privacy settings of the signed-in user (its "id" is the user id); a copy of the defaults when none. */
    private static JSONObject userPrivacy(Request request) {
        JSONObject user = request.user();
        JSONObject settings = request.store.byId("privacySettings", user.opt("id"));
        if (settings == null) {
            JSONObject defaults = request.store.byId("privacySettings", 0);
            try {
                defaults.put("id", user.get("id"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            settings = request.store.insert("privacySettings", defaults);
        }
        return settings;
    }
}

package server.routes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.Request;
import server.Response;
import server.Router;
import server.Routes;
import server.Store;

/**
 * The content library, over seed/library.json ("libraryItems": id, academyId, groupId (0 = the
 * academy's library), categoryId, title, description, image, url, view_class, fileKey (a file's key in
 * seed/s3.json's "s3Objects", served by S3Routes; a web link has none), file_size, ownerId;
 * "libraryFilesInProcess": id, academyId, groupId, ownerId, title, thumb, status 0 completed,
 * 1 converting, 3 failed, percent) and the users of seed/start.json. Every call is the signed-in
 * user's (Bearer token).
 * <ul>
 * <li>GET library/ajax/v2/get_elements.php ?acad_id=A | &amp;type=groups&amp;group_id=G,
 * &amp;category_id=C, &amp;lang=L (a language id, 0: any), &amp;q=text, &amp;start=N, &amp;limit=L (10): {"items": [...]} in the
 * shape the app's media item parser reads (a group's: its own and those shared with it; download_url: the address of its stored file, empty for none), title order; &amp;id=E: that item alone (with acad_id 0 or -1: of any academy).</li>
 * <li>GET library/ajax/v2/delete_elements.php?element_ids[]=E: the user's own item goes;
 * {"message": ...}.</li>
 * <li>GET mobile/library.php?action=getUploadStatus &amp;acadId=A | &amp;groupId=G: {"completed":
 * files ready to save, "pending": files converting}.</li>
 * <li>GET mobile/library.php?action=getFilesInProcess &amp;acadId | &amp;groupId: {"files": the
 * user's files in process}.</li>
 * <li>GET mobile/library.php?action=retryFile&amp;id=F: a failed file converts again; {"status": 0}.</li>
 * <li>GET mobile/convertion.php?action=notifyConvertion&amp;keys[0]=K&amp;source=academy|group
 * &amp;sourceId=S: the object K stored in S3 (seed/s3.json's "s3Objects") becomes the user's file in
 * process of that academy or group, converting; {"status": 0}; no such object: 404.</li>
 * <li>GET uploader/ajax/delete.php?pending_id=F: the file in process goes; {"status": 0}.</li>
 * <li>POST ajax/uploader/actions.php?action=saveUploader, JSON body pending_id, title,
 * description: a completed file becomes a library item; {"status": 200, "data": {"save": true}}.</li>
 * <li>POST tools/bookmark/save.php form title, description, url, thumb: a web link becomes a
 * library item of the user's current academy (no thumb: the default cover picture); {"status": 0}.</li>
 * <li>GET mobile/library.php?action=getElement&amp;elementId=E: {"items": [the item for its card,
 * with the user's favourite mark ("libraryFavorites": userId, elementId) and, for its owner, the
 * manage rights, the user's own rating as user_rating and view_count (what the card pre-selects)]};
 * an unknown id gives {"items": []}. Items carry file_size as shown ("1 MB"), file_extension,
 * duration (seconds), language, uploadDateUTC, rating (the average of "libraryRatings") and
 * categoriesLabel (the category's name; none for an item with no category).</li>
 * <li>GET mobile/library.php?action=getComments&amp;elementId=E&amp;offset=N: the item's comments ("libraryComments":
 * id, elementId, userId, comment, time), 10 from offset counted from the newest, each page oldest first: {"status": 0, "data": [{id, user_id, user, url,
 * photo, comment, delete (the user's own), when}], "more"}. GET library/ajax/v2/add_comment.php?id=E&amp;comment=T: the
 * user's comment stored, answered as one of those rows; GET library/ajax/v2/delete_comment.php?comment_id=C&amp;id=E: the
 * user's own comment goes; {"status": 0}, someone else's: {"status": 403}.</li>
 * <li>GET categorization/ajax/get_categories.php?type=library, mobile/library.php?action=getElementCategories,
 * library/ajax/v2/set_rating.php, mobile/library.php?action=getHistory (edits and expiry dates are
 * logged in "libraryHistory"): see below.</li>
 * <li>GET (the card) or POST (the home page's form, acad_id) library/ajax/v2/actions.php?action=toggleFavorite&amp;id=E&amp;isFavorite=true|false: the
 * user's mark is set or cleared; {"status": 200, "data": {"isFavorite": ...}}.</li>
 * <li>POST library/ajax/v2/actions.php?action=getAllBlocks&amp;limit=L form acad_id: the blocks of the
 * academy's library home page (academy hasContentHomePage), see below.</li>
 * <li>GET mobile/library.php?action=fetchUrl&amp;url=U&amp;acadId=A: what the server read from the
 * page U ("webPages": url, title, description, images) and the academy's library categories
 * ("libraryCategories": id, academyId, name): {"info": {"fetch": {url, title, description,
 * images}, "categories": [{id, name}]}}; another http(s) address: its host and path as the title, no description or
 * images; text that is no web address: {"error": ...}.</li>
 * <li>POST tools/selection/actions.php?action=getList form data1 (academy, 0 = any), id, key,
 * offset: {"members": [{id, name, surname, photo, already}]}, the other users of that academy
 * whose name holds key, 10 from offset, "already" when the item was shared with them (no photo:
 * the default avatar's URL).</li>
 * <li>POST sharing/share2.php?data1=A&amp;id=E form lists[friends][i][id], lists[message]: one
 * "libraryShares" row (elementId, fromUserId, toUserId, message) per member; {"status": 0}.</li>
 * <li>POST academies/panel/organize/actions.php?action=getMain&amp;page=groups&amp;type=share form academyId, id
 * (the item), offset: the academy's groups (seed/groups.json), title order, 20 from offset: {"groups": [{id, name,
 * photo, already: the item was shared with it}], "hasMore"}.</li>
 * <li>POST sharing/share2.php?action=postAssign&amp;page=groups form id (the item), shareGroups[i], message: one
 * "libraryGroupShares" row (elementId, groupId, fromUserId, message) per group of the academy; {"status": 0,
 * "message": how many groups it was shared with}; an unknown item: {"status": 404}.</li>
 * <li>GET mobile/library.php?action=getDestinations&amp;type=academies: the user's academies
 * (logo, or the default picture); &amp;type=academy&amp;academyId=A: that academy's library
 * categories; &amp;type=courses|curricula&amp;academyId=A&amp;search=S: that academy's courses
 * ("courseCards") or curricula whose title holds S, 10 from offset; {"status": 0, "data":
 * {"destinations": [{id, type, name, image, selectable}], "more": ...}}.</li>
 * <li>POST ajax/uploader/mobile/actions.php JSON action=shareLibraryItemToMultipleUploaderDestinations,
 * acadId, id and one list: categoryIdsToAddTo gives the item a copy in each category of that
 * academy ("libraryItems" with categoryId and copiedFrom); courseIdsToAddAsLecture,
 * courseIdsToAddAsMaterial or tpIdsToAddAsMaterial add it to those courses or curricula
 * ("libraryAttachments": elementId, as (the list's name), targetId); {"status": 0, "data":
 * {"save": true}}; an unknown target: {"status": 400}.</li>
 * <li>GET library/ajax/v2/put_elements.php?action=copy|move&amp;element_ids[]=E
 * &amp;target_category_ids[i]=C[&amp;original_category_id=O]: copy puts a copy of the item in each
 * category ("copiedFrom"), move sets the item's category (the first target); {"success": 1};
 * an unknown item or category: {"success": 0}.</li>
 * <li>POST ajax/language/languages.php [prependSelect]: {"data": {"languages": [{id, code, name}]}}
 * from seed/settings.json's "languages", a "Select" entry with an empty id first when asked.</li>
 * <li>POST library/ajax/v2/put_element.php?id=E form title, description, langId, tags[i] (or an
 * empty tags): the owner's item takes them; {"status": 0}; someone else's: {"status": 403}.</li>
 * <li>POST academies/ajax/actions.php?action=changeExpirationDate form element_id,
 * expirationDate (yyyy-MM-dd or empty), deleteExpired: stored on the owner's item; {"status": 0}.</li>
 * </ul>
 */
public class LibraryRoutes implements Routes {

    static final int PAGE = 10;
    /** The picture a user without one gets, as the site's default avatar. */
    static final String DEFAULT_PHOTO = "{server}/images/avatar.png";

    @Override
    public void register(Router router) {
        router.get("/library/ajax/v2/get_elements.php", LibraryRoutes::elements);
        router.get("/library/ajax/v2/delete_elements.php", LibraryRoutes::deleteElements);
        router.get("/mobile/library.php?action=getUploadStatus", LibraryRoutes::uploadStatus);
        router.get("/mobile/library.php?action=getFilesInProcess", LibraryRoutes::filesInProcess);
        router.get("/mobile/library.php?action=retryFile", LibraryRoutes::retryFile);
        router.get("/mobile/convertion.php?action=notifyConvertion", LibraryRoutes::notifyConversion);
        router.get("/uploader/ajax/delete.php", LibraryRoutes::deletePending);
        router.post("/ajax/uploader/actions.php?action=saveUploader", LibraryRoutes::saveUploader);
        router.post("/tools/bookmark/save.php", LibraryRoutes::saveBookmark);
        router.post("/ajax/filters/actions.php", LibraryRoutes::filterSettings);
        router.get("/mobile/library.php?action=getElement", LibraryRoutes::element);
        router.get("/mobile/library.php?action=getComments", LibraryRoutes::comments);
        router.get("/library/ajax/v2/add_comment.php", LibraryRoutes::addComment);
        router.get("/library/ajax/v2/delete_comment.php", LibraryRoutes::deleteComment);
        router.get("/library/ajax/v2/actions.php?action=toggleFavorite", LibraryRoutes::toggleFavorite);
        router.post("/library/ajax/v2/actions.php?action=toggleFavorite", LibraryRoutes::toggleFavorite);
        router.post("/library/ajax/v2/actions.php?action=getAllBlocks", LibraryRoutes::blocks);
        router.post("/ajax/language/languages.php", LibraryRoutes::languages);
        router.get("/mobile/library.php?action=fetchUrl", LibraryRoutes::fetchUrl);
        router.post("/tools/selection/actions.php?action=getList", LibraryRoutes::shareCandidates);
        router.post("/sharing/share2.php", LibraryRoutes::share);
        router.post("/academies/panel/organize/actions.php?action=getMain&page=groups&type=share", LibraryRoutes::shareGroups);
        router.post("/sharing/share2.php?action=postAssign&page=groups", LibraryRoutes::shareWithGroups);
        router.get("/mobile/library.php?action=getDestinations", LibraryRoutes::destinations);
        router.get("/library/ajax/v2/put_elements.php", LibraryRoutes::putElements);
        router.post("/ajax/uploader/mobile/actions.php?action=shareLibraryItemToMultipleUploaderDestinations", LibraryRoutes::addToDestinations);
        router.post("/library/ajax/v2/put_element.php", LibraryRoutes::putElement);
        router.post("/academies/ajax/actions.php?action=changeExpirationDate", LibraryRoutes::changeExpirationDate);
        router.get("/categorization/ajax/get_categories.php?type=library", LibraryRoutes::categoryBlocks);
        router.get("/mobile/library.php?action=getElementCategories", LibraryRoutes::elementCategories);
        router.get("/library/ajax/v2/set_rating.php", LibraryRoutes::rate);
        router.get("/mobile/library.php?action=getHistory", LibraryRoutes::history);
    }

    /** Whether a library row or file belongs to the library the request names. */
    static boolean inScope(Request request, JSONObject row) {
        long group = request.longParam("group_id", request.longParam("groupId", 0));
        if (group > 0)
            return row.optLong("groupId") == group;
        String academy = request.param("acad_id", request.param("acadId", ""));
        return row.optLong("groupId") == 0 && (academy.isEmpty() || academy.equals(String.valueOf(row.optLong("academyId"))));
    }

    /**
     * POST ajax/filters/actions.php action=getFiltersSettings, type, acadId, category_id, lang: for the
     * library (type library, or groups: the groups' libraries) a "lang" dropdown, All ("0") and the
     * languages of the academy's items there (in the category when one is sent), lang the value sent;
     * other types: no filter choices offered, none chosen.
     */
    static Response filterSettings(Request request) throws JSONException {
        request.user();
        String type = request.param("type", "");
        JSONArray list = new JSONArray();
        JSONObject values = new JSONObject();
        if (type.equals("library") || type.equals("groups")) {
            long category = request.longParam("category_id", 0);
            JSONArray options = new JSONArray().put(new JSONObject().put("id", "0").put("name", "All"));
            for (JSONObject language : request.store.list("languages")) {
                for (JSONObject item : request.store.where("libraryItems", "languageId", language.opt("id"))) {
                    if (String.valueOf(item.optLong("academyId")).equals(request.param("acadId")) && (item.optLong("groupId") > 0) == type.equals("groups")
                            && (category <= 0 || item.optLong("categoryId") == category)) {
                        options.put(new JSONObject().put("id", String.valueOf(language.opt("id"))).put("name", language.optString("title")));
                        break;
                    }
                }
            }
            list.put(new JSONObject().put("id", "lang").put("name", "Language").put("type", "dropdown").put("options", options));
            values.put("lang", request.param("lang", "0"));
        }
        return Response.ok(new JSONObject().put("message", "").put("data", new JSONObject()
                .put("type", type).put("filters", new JSONObject().put("values", values).put("list", list))));
    }

    static Response elements(Request request) throws JSONException {
        request.user();
        long category = request.longParam("category_id", 0);
        long language = request.longParam("lang", 0);
        String q = request.param("q", "").toLowerCase(Locale.ROOT);
        long id = request.longParam("id", 0);
        long group = request.longParam("group_id", 0);
        // one item (an e-mail link's, a notification's): an acad_id of 0 or below names no academy
        boolean anyAcademy = id > 0 && request.longParam("acad_id", 0) <= 0;
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : request.store.list("libraryItems")) {
            if (id > 0 && item.optLong("id") != id)
                continue;
            if (!(anyAcademy || inScope(request, item) || sharedWith(request.store, item.optLong("id"), group)) || (category > 0 && item.optLong("categoryId") != category)
                    || (language > 0 && item.optLong("languageId") != language))
                continue;
            if (!q.isEmpty() && !item.optString("title").toLowerCase(Locale.ROOT).contains(q))
                continue;
            found.add(item);
        }
        found.sort((a, b) -> a.optString("title").compareToIgnoreCase(b.optString("title")));
        int start = (int) request.longParam("start", 0);
        int limit = (int) request.longParam("limit", PAGE);
        JSONArray items = new JSONArray();
        for (int i = start; i < found.size() && i < start + limit; i++)
            items.put(render(request.store, found.get(i)));
        return Response.ok(new JSONObject().put("items", items));
    }

    static JSONObject render(Store store, JSONObject item) throws JSONException {
        JSONObject owner = store.byId("users", item.opt("ownerId"));
        JSONObject user = new JSONObject().put("id", String.valueOf(item.opt("ownerId")))
                .put("firstname", owner == null ? "" : owner.optString("firstName"))
                .put("lastname", owner == null ? "" : owner.optString("lastName")).put("image", WallRoutes.photo(store, item.opt("ownerId")));
        JSONObject language = store.byId("languages", item.opt("languageId"));
        JSONObject category = store.byId("libraryCategories", item.opt("categoryId"));
        JSONObject file = store.first("s3Objects", "key", item.optString("fileKey"));
        return new JSONObject().put("id", item.optInt("id")).put("title", item.optString("title"))
                .put("description", item.optString("description")).put("image", item.optString("image"))
                .put("url", item.optString("url")).put("view_class", item.optString("view_class"))
                .put("download_url", file == null ? "" : "{server}/" + file.optString("bucket") + "/" + file.optString("key"))
                .put("file_size", size(item.optLong("file_size"))).put("editable", 1).put("public", 1)
                .put("file_extension", item.optString("fileExtension")).put("duration", item.optInt("duration"))
                .put("uploadDateUTC", item.optString("uploadDateUTC")).put("rating", average(store, item.optLong("id")))
                .put("language", language == null ? null : new JSONObject().put("id", String.valueOf(language.opt("id")))
                        .put("code", language.optString("code")).put("name", language.optString("title")))
                .put("categoriesLabel", category == null ? null : category.optString("name"))
                .put("can_favorite", true).put("can_share", true).put("can_rate", true).put("playable", true)
                .put("canBeSavedInPersonalLibrary", true).put("user", user);
    }

    /** A size in bytes as the card shows it ("1 MB"); nothing for none. */
    static String size(long bytes) {
        if (bytes <= 0) return "";
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        double value = bytes;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return (value == Math.rint(value) ? String.valueOf((long) value) : String.format(Locale.US, "%.1f", value)) + " " + units[unit];
    }

    /** The average of the item's ratings ("libraryRatings": elementId, userId, rating), 0 when unrated. */
    static double average(Store store, long elementId) {
        List<JSONObject> ratings = store.where("libraryRatings", "elementId", elementId);
        double sum = 0;
        for (JSONObject r : ratings) sum += r.optInt("rating");
        return ratings.isEmpty() ? 0 : Math.round(sum / ratings.size() * 10) / 10.0;
    }

    static JSONObject rating(Request request, JSONObject user, long elementId) {
        for (JSONObject row : request.store.where("libraryRatings", "elementId", elementId))
            if (row.optLong("userId") == user.optLong("id"))
                return row;
        return null;
    }

    /** GET library/ajax/v2/set_rating.php?id=E&amp;rating=R (1-5): the user's rating is stored; {"avg": the new average}. */
    static Response rate(Request request) throws JSONException {
        JSONObject user = request.user();
        long id = request.longParam("id", -1);
        int value = (int) request.longParam("rating", 0);
        if (request.store.byId("libraryItems", id) == null || value < 1 || value > 5)
            return Response.error(400, "No such item or rating");
        JSONObject mine = rating(request, user, id);
        if (mine == null)
            request.store.insert("libraryRatings", new JSONObject().put("elementId", id).put("userId", user.opt("id")).put("rating", value));
        else
            request.store.update("libraryRatings", mine.opt("id"), new JSONObject().put("rating", value));
        return Response.ok(new JSONObject().put("avg", average(request.store, id)));
    }

    /**
     * GET categorization/ajax/get_categories.php?type=library, acad_id, [key, block_id], [mine=1]:
     * one block of the academy's library categories ("libraryCategories") with the count of items in
     * each (only the user's own with mine=1), those whose name holds key when key is sent;
     * {"data": {"blocks": [{id, name, type, write, search, multiple, categories: [{id, name, count,
     * settings: {isWritable}}]}]}}.
     */
    static Response categoryBlocks(Request request) throws JSONException {
        JSONObject user = request.user();
        long academy = request.longParam("acad_id", user.optLong("currentAcademyId"));
        boolean mine = "1".equals(request.param("mine"));
        String key = request.param("key", "").toLowerCase(Locale.ROOT);
        JSONArray categories = new JSONArray();
        for (JSONObject category : request.store.where("libraryCategories", "academyId", academy)) {
            if (!category.optString("name").toLowerCase(Locale.ROOT).contains(key))
                continue;
            int count = 0;
            for (JSONObject item : request.store.where("libraryItems", "categoryId", category.opt("id")))
                if (item.optLong("groupId") == 0 && (!mine || item.optLong("ownerId") == user.optLong("id")))
                    count++;
            categories.put(new JSONObject().put("id", category.optInt("id")).put("name", category.optString("name"))
                    .put("count", count).put("settings", new JSONObject().put("isWritable", true)));
        }
        JSONObject block = new JSONObject().put("id", 1).put("name", "Categories").put("type", "library").put("write", true)
                .put("alwaysOpen", true).put("academy_id", academy).put("search", true).put("multiple", true).put("more", false)
                .put("categories", categories);
        return Response.ok(new JSONObject().put("data", new JSONObject().put("blocks", new JSONArray().put(block))));
    }

    /**
     * GET mobile/library.php?action=getElementCategories&amp;elementId=E: the category the item is in;
     * {"data": {"countCategories", "categories": {"data": [{id, name, canDelete}]}}}, canDelete for
     * the item's owner.
     */
    static Response elementCategories(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONObject item = request.store.byId("libraryItems", request.longParam("elementId", -1));
        JSONArray data = new JSONArray();
        JSONObject category = item == null ? null : request.store.byId("libraryCategories", item.opt("categoryId"));
        if (category != null)
            data.put(new JSONObject().put("id", category.optInt("id")).put("name", category.optString("name"))
                    .put("canDelete", item.optLong("ownerId") == user.optLong("id")));
        return Response.ok(new JSONObject().put("data", new JSONObject().put("countCategories", data.length())
                .put("categories", new JSONObject().put("data", data))));
    }

    /** A change to an item, for its history ("libraryHistory": elementId, text, time_addedUTC). */
    static void logChange(Request request, Object elementId, String what) throws JSONException {
        JSONObject user = request.user();
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        request.store.insert("libraryHistory", new JSONObject().put("elementId", elementId)
                .put("text", "<b>" + user.optString("firstName") + " " + user.optString("lastName") + "</b> " + what)
                .put("time_addedUTC", utc.format(new java.util.Date())));
    }

    /**
     * GET mobile/library.php?action=getHistory&amp;elementId=E: the upload and the changes logged
     * since, newest first; {"items": [{text, time_addedUTC}]}.
     */
    static Response history(Request request) throws JSONException {
        request.user();
        JSONObject item = request.store.byId("libraryItems", request.longParam("elementId", -1));
        List<JSONObject> rows = new ArrayList<>();
        if (item != null) {
            rows.addAll(request.store.where("libraryHistory", "elementId", item.opt("id")));
            rows.sort((a, b) -> b.optString("time_addedUTC").compareTo(a.optString("time_addedUTC")));
            JSONObject owner = request.store.byId("users", item.opt("ownerId"));
            if (!item.optString("uploadDateUTC").isEmpty())
                rows.add(new JSONObject().put("text", "<b>" + (owner == null ? "" : owner.optString("firstName") + " " + owner.optString("lastName"))
                        + "</b> uploaded this item").put("time_addedUTC", item.optString("uploadDateUTC")));
        }
        JSONArray out = new JSONArray();
        for (JSONObject row : rows)
            out.put(new JSONObject().put("text", row.optString("text")).put("time_addedUTC", row.optString("time_addedUTC")));
        return Response.ok(new JSONObject().put("items", out));
    }

    static Response element(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONObject item = request.store.byId("libraryItems", request.longParam("elementId", -1));
        JSONArray items = new JSONArray();
        if (item != null) {
            boolean own = item.optLong("ownerId") == user.optLong("id");
            JSONObject mine = rating(request, user, item.optLong("id"));
            items.put(render(request.store, item).put("editable", own ? 1 : 0).put("can_favorite", true)
                    .put("isFavorite", favorite(request, user, item.optLong("id")) != null)
                    .put("perma_link", item.optString("url")).put("expirationDateUTC", item.optString("expirationDateUTC"))
                    .put("deleteExpired", item.optBoolean("deleteExpired")).put("canBeAddedToAcademy", own)
                    .put("canHaveExpirationDateEdited", own).put("canBeSharedWithGroupsOrMembers", true).put("canBeAddedTo", own)
                    .put("user_rating", mine == null ? 0 : mine.optInt("rating")).put("view_count", mine == null ? 0 : mine.optInt("rating"))
                    .put("canBeSharedWithGroups", true).put("canBeSharedWithMembers", true));
        }
        return Response.ok(new JSONObject().put("items", items));
    }

    static JSONObject commentJson(Store store, JSONObject user, JSONObject c) throws JSONException {
        return new JSONObject().put("id", c.optLong("id")).put("user_id", String.valueOf(c.optLong("userId")))
                .put("user", WallRoutes.name(store, c.optLong("userId")))
                .put("url", "").put("photo", WallRoutes.photo(store, c.optLong("userId"))).put("comment", c.optString("comment"))
                .put("delete", c.optLong("userId") == user.optLong("id")).put("when", c.optString("time"));
    }

    static Response comments(Request request) throws JSONException {
        JSONObject user = request.user();
        List<JSONObject> rows = new ArrayList<>(request.store.where("libraryComments", "elementId", request.longParam("elementId", -1)));
        // oldest first; comments of the same second keep the order they were posted in
        rows.sort((a, b) -> a.optString("time").compareTo(b.optString("time")));
        int offset = (int) request.longParam("offset", 0);
        JSONArray data = new JSONArray();
        for (int i = Math.max(0, rows.size() - offset - PAGE); i < rows.size() - offset; i++) {
            data.put(commentJson(request.store, user, rows.get(i)));
        }
        return Response.ok(new JSONObject().put("status", 0).put("data", data).put("more", offset + PAGE < rows.size()));
    }

    static Response addComment(Request request) throws JSONException {
        JSONObject user = request.user();
        long id = request.longParam("id", -1);
        if (request.store.byId("libraryItems", id) == null || request.param("comment", "").trim().isEmpty())
            return Response.ok(new JSONObject().put("status", "error"));
        JSONObject stored = request.store.insert("libraryComments", new JSONObject().put("elementId", id).put("userId", user.optLong("id"))
                .put("comment", request.param("comment", "").trim()).put("time", Store.now()));
        return Response.ok(commentJson(request.store, user, stored));
    }

    static Response deleteComment(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONObject c = request.store.byId("libraryComments", request.longParam("comment_id", -1));
        if (c == null || c.optLong("userId") != user.optLong("id"))
            return Response.ok(new JSONObject().put("status", 403));
        request.store.delete("libraryComments", "id", c.opt("id"));
        return Response.ok(new JSONObject().put("status", 0));
    }

    static JSONObject favorite(Request request, JSONObject user, long elementId) {
        for (JSONObject row : request.store.where("libraryFavorites", "elementId", elementId))
            if (row.optLong("userId") == user.optLong("id"))
                return row;
        return null;
    }

    static Response toggleFavorite(Request request) throws JSONException {
        JSONObject user = request.user();
        long id = request.longParam("id", -1);
        if (request.store.byId("libraryItems", id) == null)
            return Response.ok(new JSONObject().put("status", 404).put("message", "No such item"));
        boolean wanted = Boolean.parseBoolean(request.param("isFavorite", "false"));
        JSONObject row = favorite(request, user, id);
        if (wanted && row == null)
            request.store.insert("libraryFavorites", new JSONObject().put("userId", user.opt("id")).put("elementId", id));
        else if (!wanted && row != null)
            request.store.delete("libraryFavorites", "id", row.opt("id"));
        return Response.ok(new JSONObject().put("status", 200).put("data", new JSONObject().put("isFavorite", wanted)));
    }

    /**
     * The academy's home page blocks ("libraryBlocks": id, academyId, title, elementIds), each with
     * L of its items at most in the card's shape, the user's favourite mark (isFavorite) on each:
     * the Favorites block (id -3, as the app marks it) holds the user's favourites of that academy,
     * any other the items that it names; {"status": 200, "data": {"sections": [{id, title, list, more}]}}.
     */
    static Response blocks(Request request) throws JSONException {
        JSONObject user = request.user();
        long academy = request.longParam("acad_id", user.optLong("currentAcademyId"));
        int limit = (int) request.longParam("limit", 8);
        JSONArray sections = new JSONArray();
        for (JSONObject block : request.store.where("libraryBlocks", "academyId", academy)) {
            List<JSONObject> items = new ArrayList<>();
            JSONArray ids = block.optJSONArray("elementIds");
            if (block.optInt("id") == -3) {
                for (JSONObject row : request.store.where("libraryFavorites", "userId", user.opt("id")))
                    items.add(request.store.byId("libraryItems", row.opt("elementId")));
            } else {
                for (int i = 0; ids != null && i < ids.length(); i++)
                    items.add(request.store.byId("libraryItems", ids.opt(i)));
            }
            items.removeIf(item -> item == null || item.optLong("academyId") != academy || item.optLong("groupId") != 0);
            JSONArray list = new JSONArray();
            for (int i = 0; i < items.size() && i < limit; i++)
                list.put(render(request.store, items.get(i)).put("isFavorite", favorite(request, user, items.get(i).optLong("id")) != null));
            sections.put(new JSONObject().put("id", block.optInt("id")).put("title", block.optString("title"))
                    .put("list", list).put("more", items.size() > limit));
        }
        return Response.ok(new JSONObject().put("status", 200).put("message", "").put("data", new JSONObject().put("sections", sections)));
    }

    static Response fetchUrl(Request request) throws JSONException {
        request.user();
        JSONObject page = request.store.first("webPages", "url", request.param("url", ""));
        if (page == null)
            page = readAddress(request.param("url", ""));
        if (page == null)
            return Response.ok(new JSONObject().put("error", "The page could not be read"));
        JSONArray categories = new JSONArray();
        for (JSONObject category : request.store.where("libraryCategories", "academyId", request.longParam("acadId", 0)))
            categories.put(new JSONObject().put("id", category.optInt("id")).put("name", category.optString("name")));
        JSONObject fetch = new JSONObject().put("url", page.optString("url")).put("title", page.optString("title"))
                .put("description", page.optString("description")).put("images", page.optJSONArray("images"));
        return Response.ok(new JSONObject().put("info", new JSONObject().put("fetch", fetch).put("categories", categories)));
    }

    /** What an address not in "webPages" tells of its page (no page is fetched): its host and path as the title; null for one that is not a web address. */
    static JSONObject readAddress(String url) throws JSONException {
        try {
            java.net.URI uri = new java.net.URI(url.trim());
            if (uri.getHost() == null || !("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())))
                return null;
            String path = uri.getPath() == null || uri.getPath().equals("/") ? "" : uri.getPath();
            return new JSONObject().put("url", uri.toString()).put("title", uri.getHost() + path).put("description", "").put("images", new JSONArray());
        } catch (java.net.URISyntaxException notAnAddress) {
            return null;
        }
    }

    static boolean shared(Request request, long elementId, Object toUserId) {
        for (JSONObject row : request.store.where("libraryShares", "elementId", elementId))
            if (String.valueOf(row.opt("toUserId")).equals(String.valueOf(toUserId)))
                return true;
        return false;
    }

    static Response shareCandidates(Request request) throws JSONException {
        JSONObject user = request.user();
        long academy = request.longParam("data1", 0);
        String key = request.param("key", "").toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject other : request.store.list("users")) {
            JSONArray academies = other.optJSONArray("academyIds");
            boolean member = academy == 0;
            for (int i = 0; !member && academies != null && i < academies.length(); i++)
                member = academies.optLong(i) == academy;
            String name = (other.optString("firstName") + " " + other.optString("lastName")).toLowerCase(Locale.ROOT);
            if (member && other.optLong("id") != user.optLong("id") && name.contains(key))
                found.add(other);
        }
        int start = (int) request.longParam("offset", 0);
        JSONArray members = new JSONArray();
        for (int i = start; i < found.size() && i < start + PAGE; i++)
            members.put(new JSONObject().put("id", found.get(i).optLong("id")).put("name", found.get(i).optString("firstName"))
                    .put("surname", found.get(i).optString("lastName")).put("photo", found.get(i).optString("image").isEmpty() ? DEFAULT_PHOTO : found.get(i).optString("image"))
                    .put("already", shared(request, request.longParam("id", 0), found.get(i).opt("id"))));
        return Response.ok(new JSONObject().put("members", members).put("showMessage", false));
    }

    static Response share(Request request) throws JSONException {
        JSONObject user = request.user();
        long element = request.longParam("id", -1);
        if (request.store.byId("libraryItems", element) == null)
            return Response.ok(new JSONObject().put("status", 404).put("message", "No such item"));
        for (int i = 0; request.param("lists[friends][" + i + "][id]") != null; i++)
            request.store.insert("libraryShares", new JSONObject().put("elementId", element).put("fromUserId", user.opt("id"))
                    .put("toUserId", request.longParam("lists[friends][" + i + "][id]", 0))
                    .put("message", request.param("lists[message]", "")));
        return Response.ok(new JSONObject().put("status", 0));
    }

    static Response shareGroups(Request request) throws JSONException {
        JSONObject user = request.user();
        long academy = request.longParam("academyId", user.optLong("currentAcademyId"));
        long element = request.longParam("id", -1);
        List<JSONObject> groups = new ArrayList<>(request.store.where("groups", "academyId", academy));
        groups.sort((a, b) -> a.optString("title").compareTo(b.optString("title")));
        int start = (int) request.longParam("offset", 0);
        JSONArray out = new JSONArray();
        for (int i = start; i < groups.size() && i < start + GroupsRoutes.PAGE; i++) {
            JSONObject g = groups.get(i);
            out.put(new JSONObject().put("id", g.optLong("id")).put("name", g.optString("title")).put("photo", g.optString("image"))
                    .put("already", sharedWith(request.store, element, g.optLong("id"))));
        }
        return Response.ok(new JSONObject().put("groups", out).put("hasMore", start + GroupsRoutes.PAGE < groups.size()));
    }

    /** Whether the item was shared with the group ("libraryGroupShares"). */
    static boolean sharedWith(Store store, long elementId, long groupId) {
        for (JSONObject row : store.where("libraryGroupShares", "groupId", groupId))
            if (row.optLong("elementId") == elementId)
                return true;
        return false;
    }

    static Response shareWithGroups(Request request) throws JSONException {
        JSONObject user = request.user();
        long element = request.longParam("id", -1);
        if (request.store.byId("libraryItems", element) == null)
            return Response.ok(new JSONObject().put("status", 404).put("message", "No such item"));
        int shared = 0;
        for (int i = 0; request.param("shareGroups[" + i + "]") != null; i++) {
            JSONObject group = request.store.byId("groups", request.longParam("shareGroups[" + i + "]", 0));
            if (group == null || group.optLong("academyId") != request.longParam("academyId", user.optLong("currentAcademyId"))) continue;
            request.store.insert("libraryGroupShares", new JSONObject().put("elementId", element).put("groupId", group.optLong("id"))
                    .put("fromUserId", user.opt("id")).put("message", request.param("message", "")));
            shared++;
        }
        return Response.ok(new JSONObject().put("status", 0).put("message", "Shared with " + shared + (shared == 1 ? " group" : " groups")));
    }

    static Response destinations(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONArray out = new JSONArray();
        if ("academies".equals(request.param("type", ""))) {
            JSONArray ids = user.optJSONArray("academyIds");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject academy = request.store.byId("academies", ids.opt(i));
                if (academy != null)
                    out.put(new JSONObject().put("id", academy.optInt("id")).put("type", "academy").put("name", academy.optString("name"))
                            .put("image", academy.optString("logo").isEmpty() ? DEFAULT_PHOTO : academy.optString("logo")));
            }
        } else if ("courses".equals(request.param("type", "")) || "curricula".equals(request.param("type", ""))) {
            boolean courses = "courses".equals(request.param("type", ""));
            String q = request.param("search", "").toLowerCase(Locale.ROOT);
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject target : request.store.where(courses ? "courseCards" : "curricula", "academyId", request.longParam("academyId", 0)))
                if (target.optString("title").toLowerCase(Locale.ROOT).contains(q))
                    found.add(target);
            int start = (int) request.longParam("offset", 0);
            for (int i = start; i < found.size() && i < start + PAGE; i++)
                out.put(new JSONObject().put("id", found.get(i).optInt("id")).put("type", courses ? "course" : "curriculum")
                        .put("name", found.get(i).optString("title")).put("selectable", true)
                        .put("image", found.get(i).optString("image").isEmpty() ? DEFAULT_PHOTO : found.get(i).optString("image")));
            return Response.ok(new JSONObject().put("status", 0).put("data", new JSONObject().put("destinations", out)
                    .put("more", found.size() > start + PAGE)));
        } else {
            for (JSONObject category : request.store.where("libraryCategories", "academyId", request.longParam("academyId", 0)))
                out.put(new JSONObject().put("id", category.optInt("id")).put("type", "category").put("name", category.optString("name"))
                        .put("image", DEFAULT_PHOTO).put("selectable", true));
        }
        return Response.ok(new JSONObject().put("status", 0).put("data", new JSONObject().put("destinations", out).put("more", false)));
    }

    static Response addToDestinations(Request request) throws JSONException {
        request.user();
        JSONObject body = request.jsonObject();
        JSONObject item = request.store.byId("libraryItems", body.optLong("id", -1));
        for (String as : new String[] {"courseIdsToAddAsLecture", "courseIdsToAddAsMaterial", "tpIdsToAddAsMaterial"}) {
            JSONArray targets = body.optJSONArray(as);
            if (item == null || targets == null)
                continue;
            String collection = as.startsWith("tp") ? "curricula" : "courseCards";
            for (int i = 0; i < targets.length(); i++)
                if (request.store.byId(collection, targets.opt(i)) == null)
                    return Response.ok(new JSONObject().put("status", 400).put("message", "No such destination"));
            for (int i = 0; i < targets.length(); i++)
                request.store.insert("libraryAttachments", new JSONObject().put("elementId", item.opt("id")).put("as", as)
                        .put("targetId", targets.optLong(i)));
            return Response.ok(new JSONObject().put("status", 0).put("data", new JSONObject().put("save", true).put("pending", false)));
        }
        JSONArray categories = body.optJSONArray("categoryIdsToAddTo");
        if (item == null || categories == null || categories.length() == 0)
            return Response.ok(new JSONObject().put("status", 400).put("message", "Nothing to add"));
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = request.store.byId("libraryCategories", categories.opt(i));
            if (category == null || category.optLong("academyId") != body.optLong("acadId"))
                return Response.ok(new JSONObject().put("status", 400).put("message", "No such category"));
        }
        for (int i = 0; i < categories.length(); i++) {
            JSONObject copy = new JSONObject(item.toString());
            copy.remove("id");
            request.store.insert("libraryItems", copy.put("academyId", body.optLong("acadId")).put("groupId", 0)
                    .put("categoryId", categories.optLong(i)).put("copiedFrom", item.opt("id")));
        }
        return Response.ok(new JSONObject().put("status", 0).put("data", new JSONObject().put("save", true).put("pending", false)));
    }

    static Response putElements(Request request) throws JSONException {
        request.user();
        JSONObject item = request.store.byId("libraryItems", request.longParam("element_ids[]", -1));
        List<Long> targets = new ArrayList<>();
        for (int i = 0; request.param("target_category_ids[" + i + "]") != null; i++)
            targets.add(request.longParam("target_category_ids[" + i + "]", -1));
        String action = request.param("action", "");
        boolean known = item != null && !targets.isEmpty() && ("copy".equals(action) || "move".equals(action));
        for (long target : targets)
            known = known && request.store.byId("libraryCategories", target) != null;
        if (!known)
            return Response.ok(new JSONObject().put("success", 0));
        if ("move".equals(action)) {
            request.store.update("libraryItems", item.opt("id"), new JSONObject().put("categoryId", targets.get(0)));
        } else {
            for (long target : targets) {
                JSONObject copy = new JSONObject(item.toString());
                copy.remove("id");
                request.store.insert("libraryItems", copy.put("categoryId", target).put("copiedFrom", item.opt("id")));
            }
        }
        return Response.ok(new JSONObject().put("success", 1));
    }

    static Response languages(Request request) throws JSONException {
        request.user();
        JSONArray out = new JSONArray();
        if ("true".equals(request.param("prependSelect", "")))
            out.put(new JSONObject().put("id", "").put("code", "").put("name", "Select"));
        for (JSONObject language : request.store.list("languages"))
            out.put(new JSONObject().put("id", String.valueOf(language.opt("id"))).put("code", language.optString("code"))
                    .put("name", language.optString("title")));
        return Response.ok(new JSONObject().put("data", new JSONObject().put("languages", out)));
    }

    /** The signed-in user's own library item that the parameter names, else null. */
    static JSONObject ownItem(Request request, String param) {
        JSONObject user = request.user();
        JSONObject item = request.store.byId("libraryItems", request.longParam(param, -1));
        return item == null || item.optLong("ownerId") != user.optLong("id") ? null : item;
    }

    static Response putElement(Request request) throws JSONException {
        JSONObject item = ownItem(request, "id");
        if (item == null)
            return Response.ok(new JSONObject().put("status", 403).put("message", "You cannot edit this item"));
        JSONArray tags = new JSONArray();
        for (int i = 0; request.param("tags[" + i + "]") != null; i++)
            tags.put(request.param("tags[" + i + "]"));
        request.store.update("libraryItems", item.opt("id"), new JSONObject().put("title", request.param("title", item.optString("title")))
                .put("description", request.param("description", "")).put("languageId", request.param("langId", "")).put("tags", tags));
        logChange(request, item.opt("id"), "edited this item");
        return Response.ok(new JSONObject().put("status", 0));
    }

    static Response changeExpirationDate(Request request) throws JSONException {
        JSONObject item = ownItem(request, "element_id");
        if (item == null)
            return Response.ok(new JSONObject().put("status", 403).put("message", "You cannot edit this item"));
        String date = request.param("expirationDate", "");
        request.store.update("libraryItems", item.opt("id"), new JSONObject()
                .put("expirationDateUTC", date.isEmpty() ? "" : date + " 00:00:00")
                .put("deleteExpired", Boolean.parseBoolean(request.param("deleteExpired", "false"))));
        logChange(request, item.opt("id"), date.isEmpty() ? "removed the expiration date" : "set the expiration date to " + date);
        return Response.ok(new JSONObject().put("status", 0));
    }

    static Response deleteElements(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONObject item = request.store.byId("libraryItems", request.longParam("element_ids[]", -1));
        if (item == null || item.optLong("ownerId") != user.optLong("id"))
            return Response.ok(new JSONObject().put("error", "You cannot delete this item"));
        request.store.delete("libraryItems", "id", item.opt("id"));
        return Response.ok(new JSONObject().put("message", "The item has been deleted"));
    }

    static List<JSONObject> files(Request request, JSONObject user) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject file : request.store.where("libraryFilesInProcess", "ownerId", user.opt("id")))
            if (inScope(request, file))
                out.add(file);
        return out;
    }

    static Response uploadStatus(Request request) throws JSONException {
        JSONObject user = request.user();
        int completed = 0, pending = 0;
        for (JSONObject file : files(request, user)) {
            if (file.optInt("status") == 0)
                completed++;
            else if (file.optInt("status") == 1)
                pending++;
        }
        return Response.ok(new JSONObject().put("completed", completed).put("pending", pending));
    }

    static Response filesInProcess(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONArray out = new JSONArray();
        for (JSONObject file : files(request, user))
            out.put(file);
        return Response.ok(new JSONObject().put("files", out));
    }

    static JSONObject ownFile(Request request, JSONObject user, String idParam) {
        JSONObject file = request.store.byId("libraryFilesInProcess", request.longParam(idParam, -1));
        return file != null && file.optLong("ownerId") == user.optLong("id") ? file : null;
    }

    static Response notifyConversion(Request request) throws JSONException {
        JSONObject user = request.user();
        String key = request.param("keys[0]", "");
        if (request.store.first("s3Objects", "key", key) == null)
            return Response.error(404, "No stored file " + key);
        boolean group = "group".equals(request.param("source", ""));
        long sourceId = request.longParam("sourceId", 0);
        request.store.insert("libraryFilesInProcess", new JSONObject().put("academyId", group ? 0 : sourceId)
                .put("groupId", group ? sourceId : 0).put("ownerId", user.opt("id")).put("title", key)
                .put("thumb", "").put("status", 1).put("percent", 0));
        return Response.ok(new JSONObject().put("status", 0));
    }

    static Response retryFile(Request request) throws JSONException {
        JSONObject file = ownFile(request, request.user(), "id");
        if (file == null)
            return Response.error(404, "No such file");
        request.store.update("libraryFilesInProcess", file.opt("id"), new JSONObject().put("status", 1).put("percent", 0));
        return Response.ok(new JSONObject().put("status", 0));
    }

    static Response deletePending(Request request) throws JSONException {
        JSONObject file = ownFile(request, request.user(), "pending_id");
        if (file == null)
            return Response.error(404, "No such file");
        request.store.delete("libraryFilesInProcess", "id", file.opt("id"));
        return Response.ok(new JSONObject().put("status", 0));
    }

    static Response saveUploader(Request request) throws JSONException {
        JSONObject user = request.user();
        JSONObject body = request.jsonObject();
        JSONObject file = request.store.byId("libraryFilesInProcess", body.optLong("pending_id", -1));
        if (file == null || file.optLong("ownerId") != user.optLong("id") || file.optInt("status") != 0)
            return Response.ok(new JSONObject().put("status", 400).put("message", "The file is not ready"));
        request.store.insert("libraryItems", new JSONObject().put("academyId", file.opt("academyId"))
                .put("groupId", file.optLong("groupId")).put("categoryId", 0).put("ownerId", user.opt("id"))
                .put("title", body.optString("title", file.optString("title")))
                .put("description", body.optString("description")).put("image", file.optString("thumb"))
                .put("url", "").put("view_class", "file").put("file_size", "0"));
        request.store.delete("libraryFilesInProcess", "id", file.opt("id"));
        return Response.ok(new JSONObject().put("status", 200).put("message", "Saved")
                .put("data", new JSONObject().put("save", true).put("pending", false)));
    }

    static Response saveBookmark(Request request) throws JSONException {
        JSONObject user = request.user();
        String title = request.param("title", "");
        String thumb = request.param("thumb", "");
        if (title.trim().isEmpty())
            return Response.ok(new JSONObject().put("error", "A title is needed"));
        request.store.insert("libraryItems", new JSONObject().put("academyId", user.opt("currentAcademyId"))
                .put("groupId", 0).put("categoryId", 0).put("ownerId", user.opt("id")).put("title", title)
                .put("description", request.param("description", ""))
                .put("image", thumb.isEmpty() ? "{server}/images/cover.png" : thumb)
                .put("url", request.param("url", "")).put("view_class", "link").put("file_size", "0"));
        return Response.ok(new JSONObject().put("status", 0));
    }
}

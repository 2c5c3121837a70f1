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
 * academy's library), categoryId, title, description, image, url, view_class, file_size, ownerId;
 * "libraryFilesInProcess": id, academyId, groupId, ownerId, title, thumb, status 0 completed,
 * 1 converting, 3 failed, percent) and the users of seed/start.json. Every call is the signed-in
 * user's (Bearer token).
 * <ul>
 * <li>GET library/ajax/v2/get_elements.php ?acad_id=A | &amp;type=groups&amp;group_id=G,
 * &amp;category_id=C, &amp;q=text, &amp;start=N, &amp;limit=L (10): {"items": [...]} in the
 * shape the app's media item parser reads, title order.</li>
 * <li>GET library/ajax/v2/delete_elements.php?element_ids[]=E: the user's own item goes;
 * {"message": ...}.</li>
 * <li>GET mobile/library.php?action=getUploadStatus &amp;acadId=A | &amp;groupId=G: {"completed":
 * files ready to save, "pending": files converting}.</li>
 * <li>GET mobile/library.php?action=getFilesInProcess &amp;acadId | &amp;groupId: {"files": the
 * user's files in process}.</li>
 * <li>GET mobile/library.php?action=retryFile&amp;id=F: a failed file converts again; {"status": 0}.</li>
 * <li>GET uploader/ajax/delete.php?pending_id=F: the file in process goes; {"status": 0}.</li>
 * <li>POST ajax/uploader/actions.php?action=saveUploader, JSON body pending_id, title,
 * description: a completed file becomes a library item; {"status": 200, "data": {"save": true}}.</li>
 * <li>POST tools/bookmark/save.php form title, description, url, thumb: a web link becomes a
 * library item of the user's current academy; {"status": 0}.</li>
 * </ul>
 */
public class LibraryRoutes implements Routes {

    static final int PAGE = 10;

    @Override
    public void register(Router router) {
        router.get("/library/ajax/v2/get_elements.php", LibraryRoutes::elements);
        router.get("/library/ajax/v2/delete_elements.php", LibraryRoutes::deleteElements);
        router.get("/mobile/library.php?action=getUploadStatus", LibraryRoutes::uploadStatus);
        router.get("/mobile/library.php?action=getFilesInProcess", LibraryRoutes::filesInProcess);
        router.get("/mobile/library.php?action=retryFile", LibraryRoutes::retryFile);
        router.get("/uploader/ajax/delete.php", LibraryRoutes::deletePending);
        router.post("/ajax/uploader/actions.php?action=saveUploader", LibraryRoutes::saveUploader);
        router.post("/tools/bookmark/save.php", LibraryRoutes::saveBookmark);
        router.post("/ajax/filters/actions.php", LibraryRoutes::filterSettings);
    }

    /** Whether a library row or file belongs to the library the request names. */
    static boolean inScope(Request request, JSONObject row) {
        long group = request.longParam("group_id", request.longParam("groupId", 0));
        if (group > 0)
            return row.optLong("groupId") == group;
        String academy = request.param("acad_id", request.param("acadId", ""));
        return row.optLong("groupId") == 0 && (academy.isEmpty() || academy.equals(String.valueOf(row.optLong("academyId"))));
    }

    /** POST ajax/filters/actions.php action=getFiltersSettings, type: no filter choices offered, none chosen. */
    static Response filterSettings(Request request) throws JSONException {
        request.user();
        return Response.ok(new JSONObject().put("message", "").put("data", new JSONObject()
                .put("type", request.param("type", "")).put("filters", new JSONObject()
                        .put("values", new JSONObject()).put("list", new JSONArray()))));
    }

    static Response elements(Request request) throws JSONException {
        request.user();
        long category = request.longParam("category_id", 0);
        String q = request.param("q", "").toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : request.store.list("libraryItems")) {
            if (!inScope(request, item) || (category > 0 && item.optLong("categoryId") != category))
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
                .put("lastname", owner == null ? "" : owner.optString("lastName")).put("image", "");
        return new JSONObject().put("id", item.optInt("id")).put("title", item.optString("title"))
                .put("description", item.optString("description")).put("image", item.optString("image"))
                .put("url", item.optString("url")).put("view_class", item.optString("view_class"))
                .put("file_size", item.optString("file_size", "0")).put("editable", 1).put("public", 1)
                .put("can_favorite", true).put("can_share", true).put("can_rate", true).put("playable", true)
                .put("canBeSavedInPersonalLibrary", true).put("user", user);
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
        if (title.trim().isEmpty())
            return Response.ok(new JSONObject().put("error", "A title is needed"));
        request.store.insert("libraryItems", new JSONObject().put("academyId", user.opt("currentAcademyId"))
                .put("groupId", 0).put("categoryId", 0).put("ownerId", user.opt("id")).put("title", title)
                .put("description", request.param("description", "")).put("image", request.param("thumb", ""))
                .put("url", request.param("url", "")).put("view_class", "link").put("file_size", "0"));
        return Response.ok(new JSONObject().put("status", 0));
    }
}

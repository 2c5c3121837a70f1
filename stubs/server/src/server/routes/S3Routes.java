package server.routes;

import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import server.Request;
import server.Response;
import server.Router;
import server.Routes;

/**
 * S3 objects, addressed path-style as the AWS stand-in's client does when the system property
 * "s3.endpoint" names this server: &lt;endpoint&gt;/&lt;bucket&gt;/&lt;key&gt;, the key possibly holding
 * slashes. Over seed/s3.json ("s3Buckets": the bucket names; "s3Objects": id, bucket, key,
 * contentType, data = the bytes in Base64). Unsigned, as the stand-in sends them:
 * <ul>
 * <li>PUT /B/K, the object's bytes as the body: stores (or replaces) the object; 200.</li>
 * <li>GET /B/K: the object's bytes; 404 when there is none.</li>
 * <li>POST common/upload/savefiles.php (form) files[0][key|filename|size|mimetype|container],
 * source, academyId or groupId: registers a stored object as a file of that source ("files": id,
 * key, filename, size, mimetype, container, source, sourceId, userId); {"files": [file], "src":
 * [{filename, original, filepath (bucket/key), size, thumb}]}; 404 when
 * the container holds no such object.</li>
 * </ul>
 * A first segment that is no bucket answers as an unknown route.
 */
public class S3Routes implements Routes {

    @Override
    public void register(Router router) {
        router.put("/{bucket}/{key...}", S3Routes::putObject);
        router.get("/{bucket}/{key...}", S3Routes::getObject);
        router.post("/common/upload/savefiles.php", S3Routes::saveFiles);
    }

    static Response saveFiles(Request request) throws JSONException {
        JSONObject user = request.user();
        String key = request.param("files[0][key]", ""), bucket = request.param("files[0][container]", "");
        boolean stored = false;
        for (JSONObject object : request.store.where("s3Objects", "key", key))
            stored |= object.optString("bucket").equals(bucket);
        if (!stored)
            return Response.error(404, "No stored file " + key);
        JSONObject file = request.store.insert("files", new JSONObject().put("key", key).put("container", bucket)
                .put("filename", request.param("files[0][filename]", "")).put("size", request.longParam("files[0][size]", 0))
                .put("mimetype", request.param("files[0][mimetype]", "")).put("source", request.param("source", ""))
                .put("sourceId", request.param("groupId", request.param("academyId", ""))).put("userId", user.opt("id")));
        // "src": the stored file as the app's attachment parsers read it (filepath = bucket/key).
        JSONObject src = new JSONObject().put("filename", file.optString("filename")).put("original", request.param("files[0][originalPath]", file.optString("filename")))
                .put("filepath", bucket + "/" + key).put("size", file.optLong("size")).put("thumb", "");
        return Response.ok(new JSONObject().put("files", new JSONArray().put(file)).put("src", new JSONArray().put(src)));
    }

    /** A registered file's address: its object on this server. */
    static String address(JSONObject file) {
        return "{server}/" + file.optString("container") + "/" + file.optString("key");
    }

    static Response putObject(Request request) throws JSONException {
        if (!isBucket(request))
            return noRoute(request);
        JSONObject object = find(request);
        String type = request.header("Content-Type");
        JSONObject fields = new JSONObject().put("bucket", request.param("bucket")).put("key", request.param("key"))
                .put("contentType", type == null ? "application/octet-stream" : type)
                .put("data", Base64.getEncoder().encodeToString(request.bytes));
        if (object == null)
            request.store.insert("s3Objects", fields);
        else
            request.store.update("s3Objects", object.opt("id"), fields);
        return new Response(200, "", null);
    }

    static Response getObject(Request request) {
        if (!isBucket(request))
            return noRoute(request);
        JSONObject object = find(request);
        if (object == null)
            return Response.error(404, "NoSuchKey");
        return Response.binary(Base64.getDecoder().decode(object.optString("data")), object.optString("contentType", "application/octet-stream"));
    }

    /** The stored object at the request's bucket and key, or null. */
    static JSONObject find(Request request) {
        for (JSONObject object : request.store.where("s3Objects", "key", request.param("key")))
            if (object.optString("bucket").equals(request.param("bucket")))
                return object;
        return null;
    }

    private static boolean isBucket(Request request) {
        Object buckets = request.store.get("s3Buckets");
        if (buckets instanceof JSONArray)
            for (int i = 0; i < ((JSONArray) buckets).length(); i++)
                if (((JSONArray) buckets).optString(i).equals(request.param("bucket")))
                    return true;
        return false;
    }

    private static Response noRoute(Request request) {
        System.err.println("StubServer: no route for " + request);
        return Response.error(404, "No stub route for " + request.method + " " + request.path);
    }
}

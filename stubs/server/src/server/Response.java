package server;

import org.json.JSONException;
import org.json.JSONObject;

/** What a route answers: a status and a JSON (or plain) body. */
public class Response {

    public final int status;
    public final String body;
    public final String contentType;
    /** A binary body (an image); when set it is sent instead of body. */
    public byte[] bytes;

    public Response(int status, String body, String contentType) {
        this.status = status;
        this.body = body == null ? "" : body;
        this.contentType = contentType;
    }

    /** 200 with a JSONObject, JSONArray or any value turned to text. */
    public static Response ok(Object json) {
        return json(200, json);
    }

    public static Response json(int status, Object json) {
        return new Response(status, json == null ? "" : json.toString(), "application/json; charset=utf-8");
    }

    /** 200 with a binary body of the given type. */
    public static Response binary(byte[] bytes, String contentType) {
        Response response = new Response(200, "", contentType);
        response.bytes = bytes;
        return response;
    }

    /** The error shape the app's token code reads: {"code": status, "message": message}. */
    public static Response error(int status, String message) {
        JSONObject body = new JSONObject();
        try {
            body.put("code", status);
            body.put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json(status, body);
    }
}

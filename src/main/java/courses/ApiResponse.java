/*
 * Parses a JSON response string into a message and a status code. parse returns null for null
 * input or for text that is not a JSON object, and leaves absent keys at their defaults: a null
 * message and a status of 0.
 */
package courses;

import java.io.Serializable;

import org.json.JSONObject;

public class ApiResponse implements Serializable {
    private String message;
    private int status;

    public static ApiResponse parse(String result) {
        if (result == null)
            return null;

        ApiResponse errorResponse = new ApiResponse();

        try {
            JSONObject json = new JSONObject(result);

            if (json.has("message"))
                errorResponse.setMessage(json.optString("message"));
            if (json.has("status"))
                errorResponse.setStatus(json.optInt("status"));


            return errorResponse;
        } catch (Exception e) {
            return null;
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

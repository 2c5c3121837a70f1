/*
 * Turns a JSON reply into a StatusResponse that pairs the caller's code with the body's integer
 * "status". A null input or unparseable text gives null instead of an object.
 */
package app.task;

import org.json.JSONObject;

public class StatusResponse {
    private int status;
    private int code;

    public static StatusResponse parse(String response, int code) {
        if (response == null) return null;
        StatusResponse result = new StatusResponse();
        result.setCode(code);
        try {
            JSONObject json = new JSONObject(response);
            // Without a "status" key the field keeps its default 0, so 0 covers both a missing and
            // a zero status.
            if (json.has("status")) {
                result.setStatus(json.optInt("status", 0));
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}

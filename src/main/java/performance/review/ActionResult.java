/*
 * Turns a server reply string into a status code and message. It returns null when the text is
 * null or is not a JSON object.
 */
package performance.review;

import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionResult {
    private String message;
    private int status;

    public static ActionResult parse(String result) {
        ActionResult ar = new ActionResult();
        try {
            if (result != null) {
                JSONObject jsonResult = new JSONObject(result);
                // Missing keys fall back to status 0 and an empty message, so an object is still
                // returned when a JSON reply lacks both keys.
                ar.setStatus(jsonResult.optInt("status"));
                ar.setMessage(jsonResult.optString("message", ""));
                return ar;
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public int getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

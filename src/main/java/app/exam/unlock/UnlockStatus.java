/*
 * Builds an API result from JSON by reading "status" and then "message". A JSONException is
 * logged, and the partly filled object is still returned. A missing status leaves status at 0 and
 * the message unset.
 */
package app.exam.unlock;

import core.schoox.utils.ApiResult;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UnlockStatus extends ApiResult {
    private String message;
    private int status;

    public static UnlockStatus fromJson(JSONObject jObj) {
        UnlockStatus s = new UnlockStatus();
        try {
            s.setStatus(jObj.getInt("status"));
            s.setMessage(jObj.getString("message"));
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return s;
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

/*
 * Parses a plain status reply into the inherited ApiResult fields. "status" becomes the status,
 * defaulting to 0, and "message" becomes the label, defaulting to an empty string. A null input
 * gives null.
 */
package app.progress;

import core.schoox.utils.ApiResult;
import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class StatusResponse extends ApiResult {
    public static StatusResponse fromJson(JSONObject in) {
        if (in == null) return null;
        StatusResponse ob = new StatusResponse();
        ob.setSelected(false);
        try {
            ob.setStatus(in.optInt("status", 0));
            ob.setLabel(in.optString("message", ""));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return ob;
    }
}

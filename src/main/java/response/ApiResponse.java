/*
 * Reads a status and a message from the data object of a JSON response. The status is kept in the
 * status field through the position accessors inherited from ListItem.
 */
package response;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse extends ListItem {

    private int status;
    private String message;

    public static ApiResponse fromJson(JSONObject object) {
        ApiResponse response = new ApiResponse();
        // A null input returns null. A response without data, or data without these keys, keeps
        // status 0 and message null.
        if (object == null) {
            return null;
        }

        try {
            if (object.has("data")) {
                // getJSONObject throws when data is not an object. That is logged and turns the
                // whole result into null.
                JSONObject data = object.getJSONObject("data");
                if (data.has("status")) {
                    int status = data.optInt("status");
                    response.setPosition(status);
                }

                if (data.has("message")) {
                    String message = data.optString("message");
                    response.setMessage(message);
                }
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
            return null;
        }

        return response;
    }

    @Override
    public int getPosition() {
        // Returns the stored status, so code reading positions through ListItem gets the status
        // value.
        return status;
    }

    @Override
    public void setPosition(int position) {
        this.status = position;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

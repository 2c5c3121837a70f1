/*
 * Holds a status code and a message as a ListItem. The status is kept in the inherited position
 * slot, because getPosition and setPosition read and write the status field.
 */
package app.dashboard3;

import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class StatusResponse extends ListItem {
    private int status;
    private String message;

    public StatusResponse() {
    }

    /**
     * Null input returns null. Absent keys leave status at 0 and message null, so {"status":2}
     * gives getPosition() 2 and getMessage() null.
     */
    public static StatusResponse fromJson(JSONObject json) {
        StatusResponse response = new StatusResponse();
        if (json == null) return null;

        if (json.has("status")) {
            response.setPosition(json.optInt("status"));
        }
        if (json.has("message")) {
            response.setMessage(json.optString("message"));
        }
        return response;
    }

    @Override
    public int getPosition() {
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

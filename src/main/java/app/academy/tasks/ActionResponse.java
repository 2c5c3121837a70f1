/*
 * Turns a JSON reply into a list item: the numeric status becomes the item's position, the message
 * becomes its label, and an optional nested "data" object supplies a separate boolean flag.
 */
package app.academy.tasks;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class ActionResponse extends ListItem {

    private boolean dataStatus;

    /**
     * Returns null for null input, or when "data" exists but is not an object. For example,
     * {"status":1,"message":"Done","data":{"status":true}} gives position 1, label "Done" and
     * dataStatus true.
     */
    public static ActionResponse fromJson(JSONObject obj) {
        if (obj == null)
            return null;

        ActionResponse ar = new ActionResponse();
        ar.setSelected(false);
        try {
            ar.setPosition(obj.optInt("status", 0));
            ar.setLabel(obj.optString("message", ""));
            if (obj.has("data")) {
                ar.setDataStatus(obj.getJSONObject("data").optBoolean("status", false));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            ar = null;
        }

        return ar;
    }


    public boolean isDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(boolean dataStatus) {
        this.dataStatus = dataStatus;
    }
}

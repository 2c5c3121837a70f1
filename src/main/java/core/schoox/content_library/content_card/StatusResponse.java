/*
 * Wraps a JSON reply in a list item holding its status and message. A missing status becomes
 * "error" and a missing message becomes an empty label; a null object yields null.
 */
package core.schoox.content_library.content_card;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class StatusResponse extends ListItem {
    private String status;

    public static StatusResponse parse(JSONObject json) {
        if(json != null) {
            StatusResponse item = new StatusResponse();
            item.setSelected(false);

            try {
                item.setStatus(json.optString("status", "error"));
                item.setLabel(json.optString("message", ""));
                return item;
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }
        return null;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

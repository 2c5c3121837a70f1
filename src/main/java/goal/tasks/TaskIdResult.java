/*
 * Builds an unselected ListItem from a JSON reply, storing status as the position (default -1),
 * data.id as the id and message as the label.
 */
package goal.tasks;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class TaskIdResult extends ListItem {

    private long id;

    /**
     * Always returns an item: parse errors are only logged, so fields set before the failure stay;
     * e.g. with no data the id stays 0 and the label is never set.
     */
    public static TaskIdResult fromJson(JSONObject object){
        TaskIdResult task = new TaskIdResult();
        task.setSelected(false);
        try {
            task.setPosition(object.optInt("status", -1));
            task.setId(object.getJSONObject("data").optLong("id", 0));
            task.setLabel(object.optString("message", ""));
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return task;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}

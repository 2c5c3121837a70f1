/*
 * Parses a conflict check reply into a ListItem that carries one flag, coacheeSessions.
 */
package app.coaching;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class ConflictCheck extends ListItem {

    private boolean coacheeSessions;

    /**
     * Returns null for a null object, a reply without a conflicts key, or a conflicts value that
     * is not an object. Example: {"conflicts":{}} gives coacheeSessions false;
     * {"conflicts":{"coacheeSessions":true}} gives true.
     */
    public static ConflictCheck fromJson(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;

        ConflictCheck result = new ConflictCheck();
        result.setSelected(false);

        try {
            if (jsonObject.has("conflicts"))
                result.setCoacheeSessions(jsonObject.getJSONObject("conflicts").optBoolean("coacheeSessions",false));
            else
                return null;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return result;
    }

    public boolean isCoacheeSessions() {
        return coacheeSessions;
    }

    public void setCoacheeSessions(boolean coacheeSessions) {
        this.coacheeSessions = coacheeSessions;
    }
}

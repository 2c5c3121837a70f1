/*
 * Builds a settings model from a JSON object: each entry of the optional "blocks" array becomes a
 * SettingsBlock appended to the block list in array order, and three flags are read with
 * optBoolean, so a missing or non-boolean key leaves that flag false. getBlocks hands out the list
 * field itself, so callers add to or read the same list the parser filled.
 */
package dashboard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardSettings implements Serializable {
    private List blocks = new ArrayList();
    private boolean dashboardVisibility;
    private boolean anonymous;
    private boolean showFriendColumn;

    public static DashboardSettings fromJson(JSONObject object) {
        DashboardSettings model = new DashboardSettings();

        JSONArray blocks = object.optJSONArray("blocks");

        // Without a "blocks" array the list stays empty, never null.
        if (blocks != null) {
            for (int i = 0; i < blocks.length(); i++) {
                SettingsBlock block = SettingsBlock.fromJson(blocks.optJSONObject(i));
                model.getBlocks().add(block);
            }
        }

        model.setShowFriendColumn(object.optBoolean("showFriendColumn"));
        model.setDashboardVisibility(object.optBoolean("dashboardVisibility"));
        // The anonymous flag is read from the key "isanonymous", not "anonymous".
        model.setAnonymous(object.optBoolean("isanonymous"));

        return model;
    }

    public List getBlocks() {
        return blocks;
    }

    public boolean isDashboardVisibility() {
        return dashboardVisibility;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setDashboardVisibility(boolean dashboardVisibility) {
        this.dashboardVisibility = dashboardVisibility;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public void setShowFriendColumn(boolean showFriendColumn) {
        this.showFriendColumn = showFriendColumn;
    }

    public boolean isShowFriendColumn() {
        return showFriendColumn;
    }
}

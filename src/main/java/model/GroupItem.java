/*
 * Holds one group entry, its id, group id and name, parsed from JSON. Missing keys give 0 or an
 * empty name.
 */
package model;

import java.io.Serializable;

import org.json.JSONObject;

public class GroupItem implements Serializable {

    private long id;
    private long groupId;
    private String name;

    /**
     * Nothing here is caught: each missing key becomes 0 or "", and a wrongly typed value falls
     * back to those same defaults through the opt methods.
     */
    public static GroupItem parseGroupItem(JSONObject groupItemJson) {
        GroupItem groupItem = new GroupItem();
        groupItem.setId(groupItemJson.optLong("id", 0));
        groupItem.setGroupId(groupItemJson.optLong("groupId", 0));
        groupItem.setName(groupItemJson.optString("name", ""));
        return groupItem;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Parses a response shaped as data.groups.data, an array of group objects, together with the
 * data.groups.more flag. The result is a list of GroupItem and a flag saying whether more pages
 * exist.
 */
package model;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetricsGroupsResponse {
    private ArrayList groups = new ArrayList<>();
    private boolean hasMore;

    public static MetricsGroupsResponse fromJson(JSONObject json) {
        MetricsGroupsResponse result = new MetricsGroupsResponse();
        try {
            JSONObject data = json.getJSONObject("data");
            JSONObject groupsData = data.getJSONObject("groups");
            JSONArray groupsArray = groupsData.getJSONArray("data");
            ArrayList groupList = new ArrayList<>();
            for (int i = 0; i < groupsArray.length(); i++) {
                JSONObject item = groupsArray.getJSONObject(i);
                GroupItem group = GroupItem.parseGroupItem(item);
                groupList.add(group);
            }
            // The list is set only after every item has parsed, so any failure leaves the empty
            // default list and hasMore false rather than a partial list.
            result.setGroups(groupList);
            // A missing more flag is read as no further pages.
            result.setHasMore(groupsData.optBoolean("more", false));
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return result;
    }

    public ArrayList getGroups() {
        return groups;
    }

    public void setGroups(ArrayList groups) {
        this.groups = groups;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}

/*
 * Parses one listing response of goal items found at data.items, together with the listing, type
 * and more values stored beside them.
 */
package app.model2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoalList implements Serializable {
    private String listing;
    /**
     * Copied from items.more, and false when absent.
     */
    private boolean more;
    private String type;
    private ArrayList <GoalListItem> items;

    /**
     * If the data, items or items.data entry is missing, the method throws and returns null for
     * the whole list. Each array element goes through GoalListItem.fromJson, and any null it
     * returns is added as is. With three elements where the second lacks a user, the list holds
     * item, null, item.
     */
    public static GoalList fromJson(String jsonString) {
        GoalList goalList = new GoalList();
        try {
            JSONObject object = new JSONObject(jsonString);
            JSONObject data = object.getJSONObject("data");
            JSONObject items = data.getJSONObject("items");
            goalList.setListing(items.optString("listing", ""));
            goalList.setMore(items.optBoolean("more", false));
            goalList.setType( items.optString("type", ""));
            ArrayList <GoalListItem> itemsArrayList = new ArrayList<>();
            JSONArray jsonArray = items.getJSONArray("data");
            for (int i=0;i<jsonArray.length();i++) {
                itemsArrayList.add(GoalListItem.fromJson(jsonArray.getJSONObject(i)));
            }
            goalList.setItems(itemsArrayList);
            return goalList;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public ArrayList<GoalListItem> getItems() {
        return items;
    }

    public boolean isMore() {
        return more;
    }

    public void setItems(ArrayList<GoalListItem> items) {
        this.items = items;
    }

    public void setListing(String listing) {
        this.listing = listing;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setType(String type) {
        this.type = type;
    }
}

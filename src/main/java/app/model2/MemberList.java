/*
 * Parses a member listing response whose entries are under data.items, plus a showMessage flag
 * read from data itself.
 */
package app.model2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberList implements Serializable {
    private String listing;
    /**
     * From items.more, and false when absent.
     */
    private boolean more;
    private String type;
    private boolean showMessage;
    private ArrayList <Member> items;

    /**
     * If data, items or items.data is missing, the method throws, logs it and returns null.
     * Elements pass through Member.fromJson and are added without a null check. showMessage is
     * read from data, not items, through optBoolean with no fallback, which gives false when
     * absent. It is set after the loop, so a non-object element makes the whole list null before
     * showMessage is read.
     */
    public static MemberList fromJson(String jsonString) {
        MemberList collegues = new MemberList();
        try {
            JSONObject object = new JSONObject(jsonString);
            JSONObject data = object.getJSONObject("data");
            JSONObject items = data.getJSONObject("items");
            collegues.setListing(items.optString("listing", ""));
            collegues.setMore(items.optBoolean("more", false));
            collegues.setType( items.optString("type", ""));
            ArrayList <Member> itemsArrayList = new ArrayList<>();
            JSONArray jsonArray = items.getJSONArray("data");
            for (int i=0;i<jsonArray.length();i++) {
                itemsArrayList.add(Member.fromJson(jsonArray.getJSONObject(i)));
            }
            collegues.setShowMessage(data.optBoolean("showMessage"));
            collegues.setItems(itemsArrayList);
            return collegues;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public ArrayList<Member> getItems() {
        return items;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public boolean isMore() {
        return more;
    }

    public void setItems(ArrayList<Member> items) {
        this.items = items;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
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

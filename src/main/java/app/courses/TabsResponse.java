/*
 * Decodes a tabs envelope into a list item. Status and message become position and label, and the
 * optional data object supplies title, image, archived flag and the available tabs with the
 * selected one. Any exception is logged and gives null.
 */
package app.courses;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class TabsResponse extends core.schoox.utils.ListItem {

    private String title;
    private String image;
    private ArrayList tabs;
    private String selectedTab;
    private boolean archived;

    public static TabsResponse parse(JSONObject o) {
        if (o == null)
            return null;
        TabsResponse response= new TabsResponse();
        response.setSelected(false);

        try {
            response.setPosition(o.optInt("status", 0));
            response.setLabel(o.optString("message", ""));

            if (o.has("data")) {
                // optJSONObject returns null for a non-object data value, so such a response keeps
                // only status and label instead of failing.
                JSONObject data = o.optJSONObject("data");
                if (data != null) {
                    response.setTitle(data.optString("title", ""));
                    response.setImage(data.optString("image", ""));
                    // Three outcomes are possible. With no availableTabs key, tabs and selectedTab
                    // stay null. With a non-object value, they become an empty list and an empty
                    // string. With an object, they come from its list and selected keys.
                    if (data.has("availableTabs")) {
                        JSONObject availableTabs = data.optJSONObject("availableTabs");
                        if (availableTabs != null) {
                            // The list value is read as a string, defaulting to empty, and handed
                            // to EventTab.parseList.
                            response.setTabs(EventTab.parseList(availableTabs.optString("list", "")));
                            response.setSelectedTab(availableTabs.optString("selected", ""));
                        }else {
                            response.setTabs(new ArrayList());
                            response.setSelectedTab("");
                        }
                    }
                    // Read whether or not tabs are present, and false when the key is missing.
                    response.setArchived(data.optBoolean("isArchived", false));
                }
            }
            return response;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }


    public ArrayList getTabs() {
        return tabs;
    }

    public String getImage() {
        return image;
    }

    public String getSelectedTab() {
        return selectedTab;
    }

    public String getTitle() {
        return title;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setTabs(ArrayList tabs) {
        this.tabs = tabs;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSelectedTab(String selectedTab) {
        this.selectedTab = selectedTab;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

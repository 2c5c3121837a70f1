/*
 * Parses a home-page section from a JSON string: a "showMore" object gives the title and url, and
 * the "data" array becomes a list of SyraLorItem. fromJson returns null for a null or empty string
 * and for any parse failure. Without a showMore object, it returns a section with no title and
 * null items.
 */
package syralor;

import app.homepage.HomeBlock;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyraLorSection extends HomeBlock {
    /**
     * Stays null unless fromJson found a showMore object; the adapter calls size() on it, so it
     * needs a list.
     */
    private ArrayList items;
    private String showMoreTitle;
    private String showMoreUrl;

    public static SyraLorSection fromJson(String json) {

        if(json != null && !"".equalsIgnoreCase(json)) {
            SyraLorSection section = new SyraLorSection();
            try {
                JSONObject firstObject = new JSONObject(json);
                if (firstObject.optJSONObject("showMore") != null) {
                    // optString without a default gives "" for a missing title or url.
                    section.setShowMoreTitle(firstObject.optJSONObject("showMore").optString("title"));
                    section.setShowMoreUrl(firstObject.optJSONObject("showMore").optString("url"));
                    ArrayList items = new ArrayList();
                    // A missing or non-array "data" still gives an empty list, not null, because
                    // the list is created before this check.
                    JSONArray array = firstObject.optJSONArray("data");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            // A null from SyraLorItem.fromJson is added as-is. getJSONObject
                            // throws if an array entry is not an object, and that makes the whole
                            // section null.
                            items.add(SyraLorItem.fromJson(array.getJSONObject(i)));
                        }
                    }
                    section.setItems(items);
                }
                return section;
            } catch (Exception e) {
                AppUtils.logException(e);
                return null;
            }
        }else
            return null;
    }

    public String getShowMoreTitle() {
        return showMoreTitle;
    }

    public ArrayList getItems() {
        return items;
    }

    public void setShowMoreTitle(String showMoreTitle) {
        this.showMoreTitle = showMoreTitle;
    }

    public void setShowMoreUrl(String showMoreUrl) {
        this.showMoreUrl = showMoreUrl;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }
}

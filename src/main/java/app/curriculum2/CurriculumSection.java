/*
 * A home block holding a list of curriculum cards plus an optional show-more title and URL, all
 * parsed from JSON by fromJson. CurriculumCardsFragment reads the items, the title and the
 * show-more flag from it.
 */
package app.curriculum2;

import app.homepage.HomeBlock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CurriculumSection extends HomeBlock {
    private String showMoreTitle;
    private String showMoreUrl;
    private List items = new ArrayList();
    private boolean showMore = false;


    /**
     * The show-more flag is true only when "showMore" is a JSON object. A missing or non-array
     * "data" leaves the empty default list, and cards that fail to parse are dropped by
     * listFromJson. Any other failure, such as text that is not an object, gives null.
     */
    public static CurriculumSection fromJson(String json) {

        if (json == null)
            return null;

        CurriculumSection object = new CurriculumSection();

        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.optJSONObject("showMore") != null) {
                object.setShowMore(true);
                object.setShowMoreTitle(jsonObject.optJSONObject("showMore").optString("title"));
                object.setShowMoreUrl(jsonObject.optJSONObject("showMore").optString("url"));
            }

            if (jsonObject.optJSONArray("data") != null) {
                object.setItems(CurriculumCard.listFromJson(jsonObject.optJSONArray("data").toString()));
            }

            return object;
        } catch (Exception e) {
            return null;
        }
    }

    public List getItems() {
        return items;
    }

    public String getShowMoreTitle() {
        return showMoreTitle;
    }

    public boolean hasShowMore() {
        return showMore;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setShowMoreTitle(String showMoreTitle) {
        this.showMoreTitle = showMoreTitle;
    }

    public void setShowMoreUrl(String showMoreUrl) {
        this.showMoreUrl = showMoreUrl;
    }
}

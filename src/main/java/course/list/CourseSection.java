/*
 * Parses a home-page section block into a CourseSection that holds a show-more title and url, a
 * show-more flag and the section's courses. The courses come from the "data" array through
 * Course.parseList, which drops entries that fail to parse. Null input or any exception gives
 * null.
 */
package course.list;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.homepage.HomeBlock;

public class CourseSection extends HomeBlock {

    private String showMoreTitle;
    private String url;
    /**
     * Starts as an empty list, so a section without "data" still gives the adapter a list to size.
     */
    private List items = new ArrayList<>();
    private boolean showMore;

    public static CourseSection parse(String json) {

        if (json == null)
            return null;
        CourseSection block = new CourseSection();

        try {
            JSONObject jobj = new JSONObject(json);
            if (jobj.optJSONObject("showMore") != null) {
                block.setShowMoreTitle(jobj.optJSONObject("showMore").optString("title"));
                block.setUrl(jobj.optJSONObject("showMore").optString("url"));
            }
            // The flag is true only for a non-empty url. For example, {"showMore":{"title":"All"}}
            // stores the title, but the url is "" and so showMore is false, and with no showMore
            // object the url stays null.
            block.setShowMore(block.getUrl() != null && !block.getUrl().equals(""));
            if (jobj.optJSONArray("data") != null) {
                block.setItems(Course.parseList(jobj.optJSONArray("data").toString()));
            }

        } catch (Exception e) {
            return null;
        }
        return block;
    }

    public List getItems() {
        return items;
    }

    public String getShowMoreTitle() {
        return showMoreTitle;
    }

    public String getUrl() {
        return url;
    }

    public boolean isShowMore() {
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

    public void setUrl(String url) {
        this.url = url;
    }

}

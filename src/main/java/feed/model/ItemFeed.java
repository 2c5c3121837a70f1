/*
 * Parses a JSON object into a home-page block that holds a list of library items and an optional
 * "show more" link. fromJson reads the showMore sub-object and the data array, and hands the array
 * to LibraryItem.parseList. It then sets hasShowMore from whether a URL was read.
 */
package feed.model;

import app.homepage.HomeBlock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ItemFeed extends HomeBlock {
    /**
     * Starts as an empty list, so a feed whose JSON has no data array still returns a non-null,
     * empty list.
     */
    private List        items = new ArrayList();
    private boolean     hasShowMore;
    private String      showMoreTitle;
    private String      showMoreUrl;

    public static ItemFeed fromJson(String json) {
        if (json == null) {
            return null;
        }
        ItemFeed feed = new ItemFeed();
        try {
            JSONObject jSon = new JSONObject(json);
            if (jSon.optJSONObject("showMore") != null) {
                feed.setShowMoreTitle(jSon.optJSONObject("showMore").optString("title"));
                feed.setShowMoreUrl(jSon.optJSONObject("showMore").optString("url"));
            }
            // True only for a non-empty url. With no showMore object the url stays null.
            // {"showMore":{"title":"All","url":""}} gives false, because optString returns an
            // empty string.
            feed.setHasShowMore(!(feed.getShowMoreUrl() == null || feed.getShowMoreUrl().equals("")));
            if (jSon.optJSONArray("data") != null) {
                feed.setItems(LibraryItem.parseList(jSon.optJSONArray("data").toString()));
            }
            return feed;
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

    public String getShowMoreUrl() {
        return showMoreUrl;
    }

    public boolean hasShowMore() {
        return hasShowMore;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setHasShowMore(boolean hasShowMore) {
        this.hasShowMore = hasShowMore;
    }

    public void setShowMoreTitle(String showMoreTitle) {
        this.showMoreTitle = showMoreTitle;
    }

    public void setShowMoreUrl(String showMoreUrl) {
        this.showMoreUrl = showMoreUrl;
    }
}

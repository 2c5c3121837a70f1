/*
 * Model of the inbox block parsed from JSON. An optional "showMore" object sets the showMore flag
 * and supplies a title and a url. An optional "data" array becomes the ThreadItem list through
 * ThreadItem.parseList. When a key is missing, its default stays: showMore false and an empty item
 * list.
 */
package app.inbox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.homepage.HomeBlock;

public class ThreadPage extends HomeBlock {

    private String showMoreTitle, url;
    private boolean showMore;
    /**
     * Starts empty, and parseList never returns null, so a page built by fromJson always has a
     * list.
     */
    private List items = new ArrayList();

    public static ThreadPage fromJson(String responseString) {
        if (responseString == null) {
            return null;
        }
        ThreadPage page = new ThreadPage();
        try {
            JSONObject div = new JSONObject(responseString);
            // A "showMore" key holding anything other than an object counts as absent and leaves
            // showMore false.
            if (div.optJSONObject("showMore") != null) {
                page.setShowMore(true);
                page.setShowMoreTitle(div.optJSONObject("showMore").optString("title"));
                page.setUrl(div.optJSONObject("showMore").optString("url"));
            }
            if (div.optJSONArray("data") != null) {
                page.setItems(ThreadItem.parseList(div.optJSONArray("data").toString()));
            }
            return page;
        } catch (Exception e) {
            return null;
        }
    }

    public List getItems() {
        return items;
    }

    /**
     * Returns the showMore title stored by setShowMoreTitle.
     */
    public String getShowMoreTitle() {
        return showMoreTitle;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setShowMoreTitle(String showMoreTitle) {
        this.showMoreTitle = showMoreTitle;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}

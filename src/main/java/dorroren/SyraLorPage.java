/*
 * Holds one page of dashboard results: the entries from SyraLorItem.parseList and the "more" flag
 * from "data". parse returns null, after logging, when the text is not valid JSON or "data" or
 * "more" is missing; the dashboard treats null as a failed load.
 */
package dorroren;

import core.schoox.utils.AppUtils;

import java.util.List;

import org.json.JSONObject;

public class SyraLorPage {

    private List items;
    private boolean hasMore;

    public static SyraLorPage parse(String json) {

        SyraLorPage page = new SyraLorPage();

        try {

            JSONObject root = new JSONObject(json);
            JSONObject data = root.getJSONObject("data");

            // The whole response text is parsed a second time inside parseList, which reads
            // "data.list" itself.
            page.setItems(SyraLorItem.parseList(json));
            page.setHasMore(data.getBoolean("more"));

            return page;

        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public List getItems() {
        return items;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setItems(List items) {
        this.items = items;
    }
}

/*
 * One page of a paged list reply. fromJson reads only the more flag and the next link, and callers
 * fill in items, offset and search afterwards.
 */
package app.coaching;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class PagedResult extends ListItem {

    /**
     * Not set by fromJson; stays 0 unless a caller sets it.
     */
    private int offset;
    private String search;
    /**
     * Null when _links or _links.next is absent; "" when next has no href.
     */
    private String nextHref;
    private ArrayList items;
    private boolean more;

    /**
     * Example: {"more":true,"_links":{"next":{"href":"/p?offset=20"}}} gives isMore() true and
     * getNextHref() "/p?offset=20"; {} gives false and null.
     */
    public static PagedResult fromJson(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;

        PagedResult result = new PagedResult();
        result.setSelected(false);

        try {
            result.setMore(jsonObject.optBoolean("more", false));
            JSONObject links = jsonObject.optJSONObject("_links");
            if (links != null) {
                JSONObject next = links.optJSONObject("next");
                if (next != null)
                    result.setNextHref(next.optString("href"));
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return result;
    }

    public String getNextHref() {
        return nextHref;
    }

    public int getOffset() {
        return offset;
    }

    public String getSearch() {
        return search;
    }

    public ArrayList getItems() {
        return items;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setNextHref(String nextHref) {
        this.nextHref = nextHref;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }
}

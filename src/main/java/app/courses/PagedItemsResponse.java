/*
 * Decodes a paged list envelope. Status and message become position and label, and the data object
 * provides category items through ItemCategory.parseList plus a flag saying whether more pages
 * exist.
 */
package app.courses;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class PagedItemsResponse extends core.schoox.utils.ListItem {
    private  ArrayList items;
    /**
     * Backing field for the loadMore accessors, filled from the loadMore key.
     */
    private boolean hasMore;

    public static PagedItemsResponse parse(JSONObject o) {
        if (o == null)
            return null;
        PagedItemsResponse pagedItemsResponse= new PagedItemsResponse();
        pagedItemsResponse.setSelected(false);
        try {
            pagedItemsResponse.setPosition(o.optInt("status", 0));
            pagedItemsResponse.setLabel(o.optString("message", ""));

            if (o.has("data")) {
                JSONObject data = o.getJSONObject("data");
                // items is read as a string and parsed again by ItemCategory.parseList. A missing
                // key throws here, so parse returns null instead of a response with no items.
                pagedItemsResponse.setItems(ItemCategory.parseList(data.getString("items")));
                pagedItemsResponse.setLoadMore(data.optBoolean("loadMore", false));
            }
            return pagedItemsResponse;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public ArrayList getItems() {
        return items;
    }

    public boolean isLoadMore() {
        return hasMore;
    }

    public void setLoadMore(boolean loadMore) {
        this.hasMore = loadMore;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }
}

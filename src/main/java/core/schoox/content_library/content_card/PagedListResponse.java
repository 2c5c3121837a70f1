/*
 * Parses one page of academy comments into a non-selected list item, together with a flag for
 * further pages. The response status is stored as the list item's position.
 */
package core.schoox.content_library.content_card;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PagedListResponse extends ListItem {
    private ArrayList items;
    private boolean hasMore;

    public static PagedListResponse fromJson(JSONObject json) {
        if (json == null) return null;
        PagedListResponse pagedListResponse = new PagedListResponse();
        ArrayList items = new ArrayList();

        pagedListResponse.setSelected(false);
        try {
            if (json.has("status")) {
                // status is copied into the position only when the key is present; otherwise the
                // position keeps its default.
                pagedListResponse.setPosition(json.optInt("status", 0));
            }
            if (json.has("data")) {
                JSONArray data = json.getJSONArray("data");
                // An empty or absent data array leaves items null rather than empty, so callers
                // have to check for null.
                if (data.length() > 0) {
                    for (int i = 0; i < data.length(); i++) {
                        items.add(AcademyComment.parse(data.getJSONObject(i)));
                    }
                    pagedListResponse.setItems(items);
                }
            }
            // hasMore is false unless the response has more set to true.
            pagedListResponse.setHasMore(json.optBoolean("more", false));
            return pagedListResponse;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public ArrayList getItems() {
        return items;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}

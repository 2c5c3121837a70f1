/*
 * Parses a JSON object whose items array holds comments into a non-selected list item of Comment
 * objects. Any exception, such as a missing items key, is logged and gives null.
 */
package core.schoox.content_library.content_card;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemListResponse extends ListItem {
    private ArrayList items;

    public static ItemListResponse fromJson(JSONObject json) {

        if (json == null) return null;
        ItemListResponse itemListResponse = new ItemListResponse();
        itemListResponse.setSelected(false);
        ArrayList items = new ArrayList();
        try {
            JSONArray data = json.getJSONArray("items");
            for (int i = 0; i < data.length(); i++) {
                // Each element goes through Comment.parse in order, and whatever that call returns
                // is added unchanged.
                items.add(Comment.parse(data.getJSONObject(i)));
            }
            itemListResponse.setItems(items);

            return itemListResponse;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public ArrayList getItems() {
        return items;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }
}

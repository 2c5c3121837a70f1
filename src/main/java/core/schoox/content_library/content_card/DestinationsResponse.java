/*
 * Parses one page of a destinations reply into a ListItem: the reply status goes into position,
 * its message into label, and each destination into a ContentCategory. SelectDestinationsFragment
 * appends these pages and uses hasMore to decide whether scrolling asks for the next one.
 */
package core.schoox.content_library.content_card;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

public class DestinationsResponse extends ListItem {
    private ArrayList destinations;
    private boolean hasMore;

    public static DestinationsResponse fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ArrayList newList = new ArrayList();
        DestinationsResponse response = new DestinationsResponse();
        response.setSelected(false);
        try {
            // Set status
            response.setPosition(json.getInt("status"));

            if (json.has("data") && json.getJSONObject("data") != null) {
                JSONObject data = json.getJSONObject("data");

                if (data.has("destinations") && data.getJSONArray("destinations") != null) {
                    JSONArray destList = data.getJSONArray("destinations");
                    // An empty array leaves destinations null rather than an empty list.
                    if (destList.length() > 0) {
                        for (int i = 0; i < destList.length(); i++) {
                            // An entry that ContentCategory.fromJson cannot parse comes back null
                            // and is still added to the list.
                            newList.add(ContentCategory.fromJson(destList.getJSONObject(i)));
                        }
                        response.setDestinations(newList);
                    }
                    // Read only when a destinations array is present; otherwise hasMore stays
                    // false.
                    response.setHasMore(data.optBoolean("more", false));
                }
            }

            response.setLabel(json.optString("message", ""));

        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
        return response;
    }

    public ArrayList getDestinations() {
        return destinations;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setDestinations(ArrayList destinations) {
        this.destinations = destinations;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}

/*
 * Parses a reply about an item's favourite state. The status goes into position, and
 * data.isFavorite goes into favorite, which stays false when data or that key is missing. Any
 * parsing exception is logged and null is returned.
 */
package core.schoox.content_library.content_card;

import org.json.JSONObject;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

public class FavoriteResponse extends ListItem {
    private boolean favorite;

    public static FavoriteResponse fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        FavoriteResponse response = new FavoriteResponse();
        response.setSelected(false);
        try {
            // Set status
            response.setPosition(json.optInt("status", 0));

            if (json.has("data") && json.getJSONObject("data") != null) {
                JSONObject data = json.getJSONObject("data");
                if (data.has("isFavorite")) {
                    response.setFavorite(data.optBoolean("isFavorite", false));
                }

            }
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
        return response;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}

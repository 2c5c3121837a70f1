package core.schoox.content_library.content_card;

import org.json.JSONObject;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

/**
 * Response model for sharing or saving a content item.
 * Indicates whether the item was saved and whether it is pending.
 */
public class ShareSaveResponse extends ListItem {
    private boolean saved;   // true if the item was successfully saved
    private boolean pending; // true if the response marks the item as pending

    /**
     * Parses a JSON object and returns a ShareSaveResponse.
     *
     * @param json JSONObject containing API response data
     * @return ShareSaveResponse instance with parsed data, or null if parsing fails
     */
    public static ShareSaveResponse parse(JSONObject json) {
        if (json == null) return null;

        ShareSaveResponse response = new ShareSaveResponse();

        // A response always starts unselected.
        response.setSelected(false); // initially not selected

        try {
            // Parse status code
            response.setPosition(json.getInt("status"));

            // Parse status message
            response.setLabel(json.optString("message", ""));

            // Parse optional data object
            if (json.has("data") && json.getJSONObject("data") != null) {
                JSONObject dataObj = json.getJSONObject("data");

                // Parse saved state
                if (dataObj.has("save"))
                    response.setSaved(dataObj.optBoolean("save", false));

                // Parse pending state
                if (dataObj.has("pending"))
                    response.setPending(dataObj.optBoolean("pending", false));
            }
        } catch (Exception e) {
            AppUtils.logError(e);
            return null;
        }

        return response;
    }

    /**
     * @return true if the item was successfully saved
     */
    public boolean isSaved() {
        return saved;
    }

    /**
     * @param pending true if the item is pending
     */
    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * @param saved the saved state of the item
     */
    public void setSaved(boolean saved) {
        this.saved = saved;
    }
}

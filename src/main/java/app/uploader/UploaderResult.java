/*
 * Parses an uploader response JSON into a ListItem, storing the status number as its position and
 * the message as its label, plus saved and pending flags read from an optional data object.
 */
package app.uploader;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class UploaderResult extends ListItem {
    boolean saved;
    boolean pending;

    public static UploaderResult fromJson(JSONObject json) {

        if (json == null)
            return null;

        UploaderResult uploaderResult = new UploaderResult();
        uploaderResult.setSelected(false);
        try {

            uploaderResult.setPosition(json.optInt("status", 0));
            uploaderResult.setLabel(json.optString("message", ""));


            if (json.has("data")) {
                // getJSONObject throws if data is not an object; the catch then logs it and
                // fromJson returns null.
                JSONObject dataJsonObject = json.getJSONObject("data");
                // Example: {"status":1,"data":{"pending":true}} gives position 1, label "", saved
                // false and pending true.
                uploaderResult.setSaved(dataJsonObject.optBoolean("save", false));
                uploaderResult.setPending(dataJsonObject.optBoolean("pending", false));
            }

            return uploaderResult;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }
}

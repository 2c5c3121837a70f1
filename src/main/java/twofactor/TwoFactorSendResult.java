/*
 * Result of a code-send request: the server "message" as label and a blocked flag. fromJson
 * returns null for null input, and a missing "blocked" reads as true, so only an explicit false
 * marks sending as not blocked.
 */
package twofactor;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class TwoFactorSendResult extends ListItem {
    private boolean blocked;

    public static TwoFactorSendResult fromJson(JSONObject jsonObject){
        if (jsonObject == null){
            return null;
        }

        TwoFactorSendResult result = new TwoFactorSendResult();
        result.setSelected(false);
        try {
            result.setLabel(jsonObject.optString("message", ""));
            result.setBlocked(jsonObject.optBoolean("blocked", true));

        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return result;
    }


    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

}

/*
 * Result of validating a two-factor code, parsed by fromJson with cautious defaults: a missing
 * "valid" reads as false and a missing "blocked" as true, so {} gives an invalid, blocked result.
 * Only explicit values in the response can mark a code valid or lift the block. Null input gives
 * null.
 */
package twofactor;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class TwoFactorValidationResult extends ListItem {
    private boolean valid;
    private boolean blocked;

    public static TwoFactorValidationResult fromJson(JSONObject jsonObject){
        if (jsonObject == null){
            return null;
        }

        TwoFactorValidationResult validationResult = new TwoFactorValidationResult();
        validationResult.setSelected(false);
        try {
            validationResult.setValid(jsonObject.optBoolean("valid", false));
            validationResult.setBlocked(jsonObject.optBoolean("blocked", true));
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return validationResult;
    }


    public boolean isBlocked() {
        return blocked;
    }

    public boolean isValid() {
        return valid;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}

/*
 * Two-factor method flags parsed from the status response, one for the authenticator app and one
 * for email, on top of ListItem state. fromJson returns null for null input, and a missing key
 * reads as false, so {"emailMethodStatus":true} gives app false and email true. Parsed items
 * always have selected false.
 */
package twofactor;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class TwoFactorMethodStatus extends ListItem {
    private boolean authenticatorAppEnabled;
    private boolean emailEnabled;

    public static TwoFactorMethodStatus fromJson(JSONObject jsonObject){
        if (jsonObject == null){
            return null;
        }

        TwoFactorMethodStatus methodStatus = new TwoFactorMethodStatus();
        methodStatus.setSelected(false);
        try {
            methodStatus.setAuthenticatorAppEnabled(jsonObject.optBoolean("authenticatorAppMethodStatus", false));
            methodStatus.setEmailEnabled(jsonObject.optBoolean("emailMethodStatus", false));
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }

        return methodStatus;
    }



    public boolean isAuthenticatorAppEnabled() {
        return authenticatorAppEnabled;
    }

    public boolean isEmailEnabled() {
        return emailEnabled;
    }

    public void setAuthenticatorAppEnabled(boolean authenticatorAppEnabled) {
        this.authenticatorAppEnabled = authenticatorAppEnabled;
    }

    public void setEmailEnabled(boolean emailEnabled) {
        this.emailEnabled = emailEnabled;
    }
}

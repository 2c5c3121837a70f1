/*
 * Collects the URLs a two-factor flow needs from the options response: send-email and send-mobile
 * actions, settings page, code validation and trusted-device storage, plus the response "message"
 * as the label. fromJson walks the "_embedded" tree; each branch is optional and a missing branch
 * leaves its URL null.
 */
package twofactor;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class TwoFactorOptions extends ListItem {
    private String settingsUrl;
    private String sendEmailUrl;
    private String sendMobileUrl;
    private String validateCodeUrl;
    private String storeDeviceUrl;

    /**
     * Missing objects along a path are skipped, but an action object that exists without a "url"
     * string makes getString throw, and the catch then returns null for the whole option rather
     * than a partial one. For example {"_embedded":{"code":{"_actions":{"validate-code":{}}}}}
     * gives null.
     */
    public static TwoFactorOptions fromJson(JSONObject jsonObject){
        if (jsonObject == null){
            return null;
        }

        TwoFactorOptions option = new TwoFactorOptions();
        option.setSelected(false);
        try {
            // A missing message gives an empty label.
            option.setLabel(jsonObject.optString("message", ""));

            // Without "_embedded" only the label is set and every URL stays null.
            JSONObject embedded = jsonObject.optJSONObject("_embedded");
            if (embedded != null){
                JSONObject notifications = embedded.optJSONObject("notifications");
                if (notifications != null){
                    JSONObject actions = notifications.optJSONObject("_actions");
                    if (actions != null){
                        JSONObject sendEmail = actions.optJSONObject("send-email");
                        if (sendEmail != null){
                            option.setSendEmailUrl(sendEmail.getString("url"));
                        }

                        JSONObject sendMobile = actions.optJSONObject("send-mobile");
                        if (sendMobile != null){
                            option.setSendMobileUrl(sendMobile.getString("url"));
                        }
                    }
                }

                JSONObject settings = embedded.optJSONObject("settings");
                if (settings != null){
                    JSONObject links = settings.optJSONObject("_links");
                    if (links != null){
                        JSONObject show = links.optJSONObject("show");
                        if (show != null){
                            // Unlike the action URLs this uses optString, so a "show" link without
                            // "href" yields an empty string instead of failing.
                            option.setSettingsUrl(show.optString("href"));
                        }
                    }
                }

                JSONObject code = embedded.optJSONObject("code");
                if (code != null){
                    JSONObject actions = code.optJSONObject("_actions");
                    if (actions != null){
                        JSONObject validateCode = actions.optJSONObject("validate-code");
                        if (validateCode != null){
                            option.setValidateCodeUrl(validateCode.getString("url"));
                        }
                    }
                }

                JSONObject trustedDevices = embedded.optJSONObject("trusted-devices");
                if (trustedDevices != null){
                    JSONObject actions = trustedDevices.optJSONObject("_actions");
                    if (actions != null){
                        JSONObject store = actions.optJSONObject("store");
                        if (store != null){
                            option.setStoreDeviceUrl(store.getString("url"));
                        }
                    }
                }

            }
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }




        return option;
    }



    public String getSendEmailUrl() {
        return sendEmailUrl;
    }

    public String getSettingsUrl() {
        return settingsUrl;
    }

    public String getStoreDeviceUrl() {
        return storeDeviceUrl;
    }

    public String getValidateCodeUrl() {
        return validateCodeUrl;
    }

    public void setSendEmailUrl(String sendEmailUrl) {
        this.sendEmailUrl = sendEmailUrl;
    }

    public void setSendMobileUrl(String sendMobileUrl) {
        this.sendMobileUrl = sendMobileUrl;
    }

    public void setSettingsUrl(String settingsUrl) {
        this.settingsUrl = settingsUrl;
    }

    public void setStoreDeviceUrl(String storeDeviceUrl) {
        this.storeDeviceUrl = storeDeviceUrl;
    }

    public void setValidateCodeUrl(String validateCodeUrl) {
        this.validateCodeUrl = validateCodeUrl;
    }
}

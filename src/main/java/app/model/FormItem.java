/*
 * Parses a form item into four parts: its id, a type that defaults to 1, a TextOutcome read from
 * the same JSON object, and the URLs of the addAttachment and update actions under _actions.
 */
package app.model;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class FormItem extends ListItem {
    private String addAttachmentUrl, updateUrl;
    private boolean canAddAttachment;
    private long id;
    private int type;
    private TextOutcome outcome;

    /**
     * Returns null for null input or when any step throws, including when either action object has
     * no url.
     */
    public static FormItem fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        FormItem formItem = new FormItem();
        try {
            formItem.setId(jsonObject.optLong("formItemId", 0));
            formItem.setType(jsonObject.optInt("type", 1));
            // The whole object is passed, not a child. TextOutcome.fromJson looks up
            // textFormItemOutcome itself and returns an empty outcome when that key is absent.
            formItem.setOutcome(TextOutcome.fromJson(jsonObject));

            JSONObject subObj = jsonObject.optJSONObject("_actions");

            if (subObj != null) {
                JSONObject actionObj = subObj.optJSONObject("addAttachment");
                if (actionObj != null) {
                    formItem.setAddAttachmentUrl(actionObj.getString("url"));
                    // canAddAttachment is true only when AppUtils.emptyToNull returns non-null for
                    // the url, while the url is stored even when the flag ends up false.
                    formItem.setCanAddAttachment((AppUtils.emptyToNull(actionObj.getString("url"))) != null);
                }
                actionObj = subObj.optJSONObject("update");
                if (actionObj != null) {
                    // Without an update action, updateUrl stays null.
                    formItem.setUpdateUrl(actionObj.getString("url"));
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
        return formItem;
    }

    public String getAddAttachmentUrl() {
        return addAttachmentUrl;
    }

    public TextOutcome getOutcome() {
        return outcome;
    }

    public long getId() {
        return id;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setAddAttachmentUrl(String addAttachmentUrl) {
        this.addAttachmentUrl = addAttachmentUrl;
    }

    public void setCanAddAttachment(boolean canAddAttachment) {
        this.canAddAttachment = canAddAttachment;
    }

    public void setOutcome(TextOutcome outcome) {
        this.outcome = outcome;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }
}

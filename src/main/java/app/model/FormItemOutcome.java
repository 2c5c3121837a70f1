/*
 * Parses a form item outcome: its id, the embedded attachment list and outcome FormItem, and the
 * putOutcome and addAttachment action URLs. Nested parsing is delegated to Attachment.parseList
 * for the attachments and to FormItem.fromJson for the outcome. FormItem.fromJson in turn reads a
 * TextOutcome. Any exception, such as a missing url in an action object, is logged and makes
 * fromJson return null.
 */
package app.model;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class FormItemOutcome extends ListItem {
    private FormItem outcome;
    private ArrayList attachments;
    private String addAttachmentUrl, putOutcomeUrl;
    private boolean canAddAttachment;
    private long id;

    public FormItemOutcome() {
        super();
        // Starts with an empty list, so getAttachments returns a list even when the JSON has no
        // _embedded object.
        attachments = new ArrayList();
    }

    public static FormItemOutcome fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        FormItemOutcome formItemOutcome = new FormItemOutcome();
        try {
            formItemOutcome.setId(jsonObject.optLong("id", 0));
            JSONObject subObj = jsonObject.optJSONObject("_embedded");

            if (subObj != null) {
                // The attachments array is read as JSON text and parsed again. A missing key
                // yields an empty list, which replaces the one the constructor made.
                formItemOutcome.setAttachments(Attachment.parseList(subObj.optString("attachments")));
                subObj = subObj.optJSONObject("outcome");

                if (subObj != null) {
                    formItemOutcome.setOutcome(FormItem.fromJson(subObj));
                } else {
                    // Position -1 is set whenever no outcome object is embedded, here and in the
                    // branch below, so it goes with a null outcome. When an outcome exists, the
                    // position is left unchanged.
                    formItemOutcome.setPosition(-1);
                }

            } else {
                formItemOutcome.setPosition(-1);
            }

            subObj = jsonObject.optJSONObject("_actions");

            if (subObj != null) {
                JSONObject actionObj = subObj.optJSONObject("putOutcome");
                if (actionObj != null) {
                    formItemOutcome.setPutOutcomeUrl(actionObj.getString("url"));
                }

                actionObj = subObj.optJSONObject("addAttachment");
                if (actionObj != null) {
                    formItemOutcome.setAddAttachmentUrl(actionObj.getString("url"));
                    // The flag depends on AppUtils.emptyToNull returning non-null for the url,
                    // while the url itself is stored either way.
                    formItemOutcome.setCanAddAttachment((AppUtils.emptyToNull(actionObj.getString("url"))) != null);
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
        return formItemOutcome;
    }

    public String getAddAttachmentUrl() {
        return addAttachmentUrl;
    }

    public FormItem getOutcome() {
        return outcome;
    }

    public ArrayList getAttachments() {
        return attachments;
    }

    public long getId() {
        return id;
    }

    public String getPutOutcomeUrl() {
        return putOutcomeUrl;
    }

    public boolean isCanAddAttachment() {
        return canAddAttachment;
    }

    public void setAddAttachmentUrl(String addAttachmentUrl) {
        this.addAttachmentUrl = addAttachmentUrl;
    }

    public void setCanAddAttachment(boolean canAddAttachment) {
        this.canAddAttachment = canAddAttachment;
    }

    public void setOutcome(FormItem outcome) {
        this.outcome = outcome;
    }

    public void setAttachments(ArrayList attachments) {
        this.attachments = attachments;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPutOutcomeUrl(String putOutcomeUrl) {
        this.putOutcomeUrl = putOutcomeUrl;
    }
}

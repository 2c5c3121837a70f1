/*
 * One link attachment from a materials links array: an id, the link text and whether it can be
 * edited.
 */
package app.model2;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class LinkAttachment implements Serializable {
    private String attachedId;
    private String link;
    private boolean canEdit;

    /**
     * Missing keys give empty strings or false. A null argument throws inside the try, is logged,
     * and yields null, which Materials then adds to its link list.
     */
    public static LinkAttachment fromJson(JSONObject attachment) {
        LinkAttachment linkAttachment = new LinkAttachment();
        try {
            linkAttachment.setAttachedId(attachment.optString("attachedId", ""));
            linkAttachment.setLink(attachment.optString("link", ""));
            linkAttachment.setCanEdit(attachment.optBoolean("canEdit", false));
            return linkAttachment;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public String getAttachedId() {
        return attachedId;
    }

    public String getLink() {
        return link;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setAttachedId(String attachedId) {
        this.attachedId = attachedId;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setLink(String link) {
        this.link = link;
    }
}

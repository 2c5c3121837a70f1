/*
 * Wraps the attachment list found under _embedded.attachments of a JSON object as a ListItem.
 * Without _embedded, the holder keeps the empty list the constructor creates.
 */
package app.model;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class AttachmentHolder extends ListItem {
    private ArrayList attachments;

    public AttachmentHolder() {
        super();
        attachments = new ArrayList();
    }

    public static AttachmentHolder fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        AttachmentHolder holder = new AttachmentHolder();

        try {
            JSONObject subObj = jsonObject.optJSONObject("_embedded");

            if (subObj != null) {
                // optString gives the array's JSON text, which parseList parses again. A missing
                // key gives an empty string and so an empty list.
                holder.setAttachments(Attachment.parseList(subObj.optString("attachments")));
            }

            return holder;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public ArrayList<Attachment> getAttachments() {
        return this.attachments;
    }

    public void setAttachments(ArrayList list) {
        this.attachments = list;
    }
}

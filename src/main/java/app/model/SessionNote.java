/*
 * Parses a session note from JSON: id, text, creation time, attachments from _embedded, and the
 * update, delete and addAttachment actions. For each action present, it stores the URL and sets
 * the matching can-flag to whether AppUtils.parseUrl returns non-null for that URL. An absent
 * action leaves its URL null and its flag false. Any exception is logged and yields null.
 */
package app.model;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class SessionNote extends ListItem {
	private long noteId;
	private String updateUrl,deleteUrl,addAttachmentUrl,text,creationTime;
	private boolean canUpdate,canDelete,canAddAttachment;
	/**
	 * Starts empty and stays so when _embedded is missing; otherwise it is replaced by whatever
	 * Attachment.parseList returns.
	 */
	private ArrayList attachments = new ArrayList();
	
	public SessionNote() {
	}

	public static SessionNote fromJson(final JSONObject jObject) {
		if (jObject == null) {
			return null;
		}
		SessionNote sn = new SessionNote();
		sn.setSelected(false);
		try {
			// Id defaults to 0 and both strings to empty when absent.
			sn.setNoteId(jObject.optLong("id",0));
			sn.setText(jObject.optString("text",""));
			sn.setCreationTime(jObject.optString("creationTime",""));
			// The attachments value is handed over as a string, not an array, so
			// Attachment.parseList does its own parsing. A missing key gives optString's empty
			// default.
			JSONObject jAttactments = jObject.optJSONObject("_embedded");
			if(jAttactments!=null)
				sn.setAttachments(Attachment.parseList(jAttactments.optString("attachments")));
			JSONObject jActions = jObject.optJSONObject("_actions");
			if(jActions!=null){
				JSONObject jUpdate = jActions.optJSONObject("update");
				if (jUpdate!=null) {
					sn.setUpdateUrl(jUpdate.getString("url"));
					// A missing url throws at the first getString, so the note becomes null
					// instead of carrying a false flag.
					sn.setCanUpdate(AppUtils.parseUrl(jUpdate.getString("url"))!=null);
				}
				
				JSONObject jDelete = jActions.optJSONObject("delete");
				if (jDelete!=null) {
					sn.setDeleteUrl(jDelete.getString("url"));
					sn.setCanDelete(AppUtils.parseUrl(jDelete.getString("url"))!=null);
				}
				
				JSONObject jAddAttachment = jActions.optJSONObject("addAttachment");
				if (jAddAttachment!=null) {
					sn.setAddAttachmentUrl(jAddAttachment.getString("url"));
					sn.setCanAddAttachment(AppUtils.parseUrl(jAddAttachment.getString("url"))!=null);
				}
			}			

			return sn;
		} catch (Exception e) {
			AppUtils.logException(e);
		}
		return null;
	}
	public String getAddAttachmentUrl() {
		return addAttachmentUrl;
	}
	public ArrayList getAttachments() {
		return attachments;
	}
	public String getCreationTime() {
		return creationTime;
	}
	public String getDeleteUrl() {
		return deleteUrl;
	}
	public long getNoteId() {
		return noteId;
	}
	public String getText() {
		return text;
	}
	public String getUpdateUrl() {
		return updateUrl;
	}
	public boolean isCanAddAttachment() {
		return canAddAttachment;
	}
	public boolean isCanDelete() {
		return canDelete;
	}
	public boolean isCanUpdate() {
		return canUpdate;
	}
	public void setAddAttachmentUrl(String addAttachmentUrl) {
		this.addAttachmentUrl = addAttachmentUrl;
	}
	public void setAttachments(ArrayList attachments) {
		this.attachments = attachments;
	}
	public void setCanAddAttachment(boolean canAddAttachment) {
		this.canAddAttachment = canAddAttachment;
	}
	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}
	public void setCanUpdate(boolean canUpdate) {
		this.canUpdate = canUpdate;
	}
	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}
	public void setDeleteUrl(String deleteUrl) {
		this.deleteUrl = deleteUrl;
	}
	public void setNoteId(long noteId) {
		this.noteId = noteId;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
}

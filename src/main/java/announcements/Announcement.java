/*
 * Turns one announcement JSON object into a Serializable value object through the static fromJson
 * factory, which fills each field through its setter and uses a default for any missing key. Flat
 * keys are read from the top level, while parent and sender details come from optional nested
 * objects. Any exception during parsing is logged, and the factory then returns null instead of a
 * partly filled object, so callers such as the page parser must skip null results. The remaining
 * members are plain getters and setters with no checks.
 */
package announcements;

import core.schoox.utils.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Announcement implements Serializable
{
   private long id;
   private int type;
   private boolean priority;
   private String message;
   private long date;
   private boolean canDelete;
   private boolean canAttachments;
   private boolean canRecipients;
   private boolean deleteAll;
   private long parentId;
   private String parentName;
   private String parentUrl;
   private long senderId;
	private String senderName;
	private String senderUrl;
	
	/**
	 * Missing flat keys fall back to 0, false or the empty string, so an object holding only "id":
	 * 7 yields id 7, type 0, message "" and every permission flag false. A null argument makes the
	 * first optLong call throw, and the catch below turns that into a logged null return.
	 */
	public static Announcement fromJson(JSONObject json)
	{
		Announcement announcement = new Announcement();
		
		try
		{
			announcement.setId(json.optLong("id", 0));
			announcement.setType(json.optInt("type", 0));
			announcement.setPriority(json.optBoolean("priority", false));
			announcement.setMessage(json.optString("message", ""));
			announcement.setDate(json.optLong("date", 0));
			announcement.setCanDelete(json.optBoolean("canDelete", false));
			announcement.setCanAttachments(json.optBoolean("canAttachments", false));
			announcement.setCanRecipients(json.optBoolean("canRecipients", false));
			announcement.setDeleteAll(json.optBoolean("deleteAll", false));
			
			// The nested object is fetched once per field. If the key exists but does not hold an
			// object, getJSONObject throws and the whole announcement becomes null. If the key is
			// absent, the parent fields keep their Java defaults of 0 and null rather than the
			// empty string.
			if (json.has("parent"))
			{
				announcement.setParentId(json.getJSONObject("parent").optLong("id", 0));
				announcement.setParentName(json.getJSONObject("parent").optString("name", ""));
				announcement.setParentUrl(json.getJSONObject("parent").optString("url", ""));
			}

			// Same rule as the parent block: a missing "sender" leaves senderId 0 and senderName
			// null.
			if (json.has("sender"))
			{
				announcement.setSenderId(json.getJSONObject("sender").optLong("id", 0));
				announcement.setSenderName(json.getJSONObject("sender").optString("name", ""));
				announcement.setSenderUrl(json.getJSONObject("sender").optString("url", ""));
			}
			
			return announcement;
		}
		catch (Exception e)
		{
			AppUtils.logException(e);
		}
		
		return null;
	}
	
	public boolean isPriority() {
		return priority;
	}
	
	public void setPriority(boolean priority) {
		this.priority = priority;
	}

	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setSenderUrl(String senderUrl) {
		this.senderUrl = senderUrl;
	}

	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public boolean canAttachments() {
		return canAttachments;
	}

	public boolean canDelete() {
		return canDelete;
	}

	public boolean canRecipients() {
		return canRecipients;
	}

	public long getDate() {
		return date;
	}

	public long getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public long getParentId() {
		return parentId;
	}

	public String getParentName() {
		return parentName;
	}

	public String getSenderName() {
		return senderName;
	}

	public boolean isDeleteAll() {
		return deleteAll;
	}

	public void setCanAttachments(boolean canAttachments) {
		this.canAttachments = canAttachments;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

	public void setCanRecipients(boolean canRecipients) {
		this.canRecipients = canRecipients;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setDeleteAll(boolean deleteAll) {
		this.deleteAll = deleteAll;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public void setParentUrl(String parentUrl) {
		this.parentUrl = parentUrl;
	}
}

/*
 * Holds one inbox message and builds it from JSON in two ways. fromJson reads a single object
 * leniently with opt* defaults. listFromJson reads the "data" array strictly and also turns each
 * item's "menuOptions" object into the option codes and the reply flag. Both map the "type" string
 * onto MessageType and turn the "deleted" string into a boolean. Receiver, deleted, type and
 * archiveOption are set here but have no getters.
 */
package app.autoresponse;

import announcements.UploadedFile;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message2 {
	/**
	 * Raw list produced by UploadedFile.parseList from the "attachments" string.
	 */
	private ArrayList attachments;
	/**
	 * Stays null when the source has no "canReply" entry, and fromJson never sets it.
	 */
	private Boolean canReply;
	private Boolean deleted;
	private int messageId;
	private long sender;
	private long receiver;
	private long timeCreated;
	private long timeRead;
	private MessageType type;
	private String senderName;
	private String senderProfileImage;
	private String subject;
	private String text;
	private int deleteOption; // 0->DELETE , 1-> RECOVER, -1-> NO OPTION
	/**
	 * listFromJson also stores -1 in archiveOption and readOption when neither flag of their pair
	 * is true.
	 */
	private int archiveOption; // 0->ARCHIVE, 1-> UNARCHIVE
	private int readOption; //0->MARK AS READ, 1->MARK AS UNREAD
	
	public enum MessageType {
		MESSAGE,RECOMMENDATION,RECOMMENDATION_REPLY;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}


	public void setSenderProfileImage(String senderProfileImage) {
		this.senderProfileImage = senderProfileImage;
	}


	public void setSubject(String subject) {
		this.subject = subject;
	}


	public void setText(String text) {
		this.text = text;
	}


	public void setType(MessageType type) {
		this.type = type;
	}

	public ArrayList getAttachments() {
		return attachments;
	}

	public Boolean getCanReply() {
		return canReply;
	}

	public long getTimeCreated() {
		return timeCreated;
	}

	public int getDeleteOption() {
		return deleteOption;
	}

	public int getMessageId() {
		return messageId;
	}

	public int getReadOption() {
		return readOption;
	}

	public long getTimeRead() {
		return timeRead;
	}
	
	public long getSender() {
		return sender;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getSenderProfileImage() {
		return senderProfileImage;
	}

	public String getSubject() {
		return subject;
	}

	public String getText() {
		return text;
	}

	public void setArchiveOption(int archiveOption) {
		this.archiveOption = archiveOption;
	}

	public void setAttachments(ArrayList attachments) {
		this.attachments = attachments;
	}

	public void setCanReply(Boolean canReply) {
		this.canReply = canReply;
	}

	public void setTimeCreated(long timecreated) {
		this.timeCreated = timecreated;
	}

	public void setDeleteOption(int deleteOption) {
		this.deleteOption = deleteOption;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public void setReadOption(int readOption) {
		this.readOption = readOption;
	}

	public void setTimeRead(long timeRead) {
		this.timeRead = timeRead;
	}

	public void setReceiver(long receiver) {
		this.receiver = receiver;
	}
	
	public void setSender(long sender) {
		this.sender = sender;
	}

	/**
	 * Missing keys become 0 or "" instead of throwing. Subject, canReply and the three option
	 * codes are not read here, so they keep their defaults: null, null and 0.
	 */
	public static Message2 fromJson(JSONObject data) {
		Message2 m = new Message2();
		m.setMessageId(data.optInt("id"));
		m.setSender(data.optLong("sender"));
		m.setReceiver(data.optLong("receiver"));
		String text = data.optString("text");
		m.setText(text);
		long timeCreated = data.optLong("timecreated");
		m.setTimeCreated(timeCreated);
		long timeRead = data.optLong("timeread");
		m.setTimeRead(timeRead);
		Object attachments = UploadedFile.parseList(data.optString("attachments"));
		m.setAttachments((ArrayList)attachments);
		// Only the exact string "0" means not deleted. A missing key gives "" from optString, so a
		// message without "deleted" is marked deleted.
		Boolean deleted = !data.optString("deleted").equals("0");
		m.setDeleted(deleted);
		String senderProfileImage = data.optString("senderProfileImage");
		m.setSenderProfileImage(senderProfileImage);
		String senderName = data.optString("senderName");
		m.setSenderName(senderName);
		// Matching ignores case. Any other value, including an empty or missing type, becomes
		// RECOMMENDATION_REPLY.
		String type = data.optString("type");
		if (type.equalsIgnoreCase("message")) {
			m.setType(MessageType.MESSAGE);
		}
		else if (type.equalsIgnoreCase("recommendation")) {
			m.setType(MessageType.RECOMMENDATION);
		}
		else {
			m.setType(MessageType.RECOMMENDATION_REPLY);
		}
		return m;
	}
	
	/**
	 * Uses get* calls, so any missing key or wrong type throws a JSONException. That exception is
	 * logged, and the whole call returns null instead of a partial list. An empty "data" array
	 * gives an empty list.
	 */
	public static ArrayList listFromJson(JSONObject data) {
		ArrayList list = new ArrayList();
		try {
			JSONArray jArr = data.getJSONArray("data");
			for (int i = 0; i < jArr.length(); i++) {
				Message2 m = new Message2();
				JSONObject obj = (JSONObject) jArr.get(i);
				m.setTimeCreated(obj.getLong("timecreated"));
				m.setTimeRead(obj.getLong("timeread"));
				m.setMessageId(obj.getInt("id"));
				// Sender and receiver arrive as strings and are parsed to long. A
				// NumberFormatException from Long.parseLong is not a JSONException, so it is not
				// caught by this method.
				m.setSender(Long.parseLong(obj.getString("sender")));
				m.setReceiver(Long.parseLong(obj.getString("receiver")));
				m.setText(obj.getString("text"));
				m.setSubject(obj.getString("subject"));
				m.setSenderName(obj.getString("senderName"));
				m.setSenderProfileImage(obj.getString("senderProfileImage"));
				Boolean deleted = !obj.getString("deleted").equals("0");
				m.setDeleted(deleted);
				// Attachments are the one optional per-item field; absent means parseList gets "".
				Object attachments = UploadedFile.parseList(obj.optString("attachments", ""));
				m.setAttachments((ArrayList)attachments);
				String type = obj.getString("type");
				if (type.equalsIgnoreCase("message")) {
					m.setType(MessageType.MESSAGE);
				}
				else if (type.equalsIgnoreCase("recommendation")) {
					m.setType(MessageType.RECOMMENDATION);
				}
				else {
					m.setType(MessageType.RECOMMENDATION_REPLY);
				}
				JSONObject menuOptions = obj.getJSONObject("menuOptions");
				// "delete" wins over "recover": if both are true the code is 0. "recover" is only
				// read when "delete" is false, so in that case it must be present or getBoolean
				// throws. The archive and read pairs below follow the same pattern.
				int deleteOption = -1;
				if (menuOptions.getBoolean("delete")) {
					deleteOption = 0;
				}
				else if (menuOptions.getBoolean("recover")) {
					deleteOption = 1;
				}
				int archiveOption = -1;
				if (menuOptions.getBoolean("archive")) {
					archiveOption = 0;
				}
				else if (menuOptions.getBoolean("unarchive")) {
					archiveOption = 1;
				}
				int readOption = -1;
				if (menuOptions.getBoolean("markRead")) {
					readOption = 0;
				}
				else if (menuOptions.getBoolean("markUnread")) {
					readOption = 1;
				}
				// canReply is optional; when absent it is stored as null rather than false.
				if (menuOptions.has("canReply")) {
					m.setCanReply(menuOptions.getBoolean("canReply"));
				}
				else {
					m.setCanReply(null);
				}
				m.setDeleteOption(deleteOption);
				m.setReadOption(readOption);
				m.setArchiveOption(archiveOption);
				list.add(m);
			}
			return list;
		} catch (JSONException e) {
			AppUtils.logException(e);
		}
		return null;
	}
}

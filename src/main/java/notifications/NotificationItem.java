/*
 * Holds one notification's data as a mutable bean whose getters and setters read and write fields
 * directly, with no checks or derived values. Title, count, link and date have setters but no
 * getters, so they can only be read through the package-private fields. setExtras stores the given
 * bundle reference, so later changes to that bundle show through getExtras.
 */
package notifications;

import android.os.Bundle;

public class NotificationItem {
	public Bundle getExtras() {
		return extras;
	}
	public String getNotificationId() {
		return notificationId;
	}
	public String getSenderName() {
		return senderName;
	}
	public int getRecipientId() {
		return recipientId;
	}
	public int getType() {
		return type;
	}
	public String getMessage() {
		return message;
	}
	public boolean isNotified() {
		return notified;
	}
	public void setExtras(Bundle extras) {
		this.extras = extras;
	}
	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	public void setNotified(boolean notified) {
		this.notified = notified;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setRecipientId(int recipientId) {
		this.recipientId = recipientId;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	int type;
	String message;	
	String title;
	int count;
	String senderName;
	String link;
	int recipientId;	
	String notificationId;

	String date;
	Bundle extras;
	/**
	 * Defaults to false, so an item counts as not yet notified until setNotified(true) is called.
	 */
	boolean notified;
	long timestamp;
	/**
	 * Unlike the other fields this one is private, so it is reachable only through its getter and
	 * setter.
	 */
	private int academyId;
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public int getAcademyId() {
		return academyId;
	}
	public void setAcademyId(int academyId) {
		this.academyId = academyId;
	}	
}

/*
 * Parses a feedback entry from JSON: ids, rate, creation time, comment, and the optional upsert
 * and delete action URLs under _actions. Missing plain fields fall back to defaults. An action
 * object that lacks a url string makes fromJson log the error and return null.
 */
package app.model;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class SessionFeedback extends ListItem {
	/**
	 * feedbackId is written by fromJson but this class gives it no getter.
	 */
	private long feedbackId, actorId;
	private String upsertUrl, deleteUrl, creationTime, comment;
	private int rate;
	
	public SessionFeedback() {
	}

	public static SessionFeedback fromJson(final JSONObject jObject) {
		if (jObject == null) {
			return null;
		}
		SessionFeedback sf = new SessionFeedback();
		sf.setSelected(false);
		try {
			sf.setFeedbackId(jObject.optLong("id", 0l));
			sf.setActorId(jObject.optLong("actorId", 0l));
			// Rate defaults to 1, not 0, when it is absent or not numeric.
			sf.setRate(jObject.optInt("rate", 1));
			sf.setCreationTime(jObject.optString("creationTime", ""));
			sf.setComment(jObject.optString("comment", ""));

			JSONObject jActions = jObject.optJSONObject("_actions");
			if (jActions != null) {
				JSONObject jUpsert = jActions.optJSONObject("upsert");
				if (jUpsert != null) {
					// Each URL stays null when its action object is absent.
					sf.setUpsertUrl(jUpsert.getString("url"));
				}

				JSONObject jDelete = jActions.optJSONObject("delete");
				if (jDelete != null) {
					sf.setDeleteUrl(jDelete.getString("url"));
				}
			}

			return sf;
		} catch (Exception e) {
			AppUtils.logException(e);
		}
		return null;
	}

	public long getActorId() {
		return actorId;
	}

	public String getComment() {
		return comment;
	}

	public String getCreationTime() {
		return creationTime;
	}

	public String getDeleteUrl() {
		return deleteUrl;
	}

	public int getRate() {
		return rate;
	}

	public String getUpsertUrl() {
		return upsertUrl;
	}

	public void setActorId(long actorId) {
		this.actorId = actorId;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}

	public void setDeleteUrl(String deleteUrl) {
		this.deleteUrl = deleteUrl;
	}

	public void setFeedbackId(long feedbackId) {
		this.feedbackId = feedbackId;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public void setUpsertUrl(String upsertUrl) {
		this.upsertUrl = upsertUrl;
	}
}

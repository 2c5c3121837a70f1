/*
 * Parses the form items of a coaching card from JSON into list items, each with an id, a type,
 * text, a list of FormChoice entries and a list of attachments, plus an answer that is set only
 * through setAnswer. listFromJson reads a JSON array string and passes each element to fromJson,
 * which reads its fields from a nested "textFormItem" object and builds choices through
 * FormChoice.fromJson. A failed item parse is logged and gives null, and a failed array parse
 * gives an empty list.
 */
package core.schoox.coaching.coaching_card;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.io.Serializable;
import java.util.ArrayList;

import app.model.Attachment;
import app.model.FormItemOutcome;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormItem extends ListItem {
	private long formItemId;
	private int type;
	private String text;
	/**
	 * Raw lists: fromJson fills choices with FormChoice objects and attachments with whatever
	 * Attachment.parseList returns.
	 */
	private ArrayList choices = new ArrayList();
	private ArrayList attachments = new ArrayList(); // List of Attachments

	private FormItemOutcome answer;

	public FormItem() {
		super();
	}

	public static FormItem fromJson(JSONObject json) {
		if (json == null)
			return null;

		FormItem formItem = new FormItem();
		try {
			// The fields sit inside a nested "textFormItem" object, and getJSONObject throws when
			// that key is missing, so the catch returns null instead of a half-filled item.
			json = json.getJSONObject("textFormItem");
			// Missing keys fall back to id 0, type 1 and empty text.
			formItem.setFormItemId(json.optLong("formItemId", 0L));
			formItem.setType(json.optInt("type", 1));
			formItem.setText(json.optString("text", ""));

			if (json.has("choices") && json.optJSONArray("choices") != null) {
				JSONArray choices = json.optJSONArray("choices");
				ArrayList parsedChoices = new ArrayList();

				for (int x = 0; x < choices.length(); x++) {
					JSONObject choiceJson = choices.getJSONObject(x);
					parsedChoices.add(FormChoice.fromJson(choiceJson));
				}

				formItem.setChoices(parsedChoices);
			}

			if (json.has("attachments") && json.optJSONArray("attachments") != null) {
				// The attachment array goes to Attachment.parseList as JSON text, because that
				// parser takes a string.
				ArrayList attachments = Attachment.parseList(json.optString("attachments"));
				formItem.setAttachments(attachments);
			}

		} catch (Exception e) {
			AppUtils.logException(e);
			formItem = null;
		}

		return formItem;
	}

	public static ArrayList listFromJson(String json) {
		if (AppUtils.nullIfEmpty(json) == null)
			return new ArrayList();

		ArrayList results = new ArrayList();
		try {
			// Any thrown failure, such as invalid JSON or a non-object element, drops the items
			// already parsed and returns an empty list; an item whose own parse fails is added as
			// null.
			JSONArray calls = new JSONArray(json);
			for (int x = 0; x < calls.length(); x++) {
				JSONObject call = calls.getJSONObject(x);
				results.add(fromJson(call));
			}
		} catch (Exception e) {
			AppUtils.logException(e);
			results = new ArrayList();
		}

		return results;
	}

	public FormItemOutcome getAnswer() {
		return answer;
	}

	public ArrayList<Attachment> getAttachments() {
		return attachments;
	}

	public ArrayList getChoices() {
		return choices;
	}

	public long getFormItemId() {
		return formItemId;
	}

	public String getText() {
		return text;
	}

	public int getType() {
		return type;
	}

	public void setAnswer(FormItemOutcome answer) {
		this.answer = answer;
	}

	public void setAttachments(ArrayList attachments) {
		this.attachments = attachments;
	}

	public void setChoices(ArrayList choices) {
		this.choices = choices;
	}

	public void setFormItemId(long formItemId) {
		this.formItemId = formItemId;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setType(int type) {
		this.type = type;
	}

	public static class FormChoice implements Serializable {
		private int id;
		private String text;

		public FormChoice() {
			super();
		}

		public static FormChoice fromJson(JSONObject json) {
			if (json == null)
				return null;

			FormChoice formItem = new FormChoice();
			try {
				// optInt with no default gives 0 when "id" is absent.
				formItem.setId(json.optInt("id"));
				formItem.setText(json.optString("text", ""));
			} catch (Exception e) {
				AppUtils.logException(e);
			}

			return formItem;
		}

		public int getId() {
			return id;
		}

		public String getText() {
			return text;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
}

/*
 * Holds one academy rule (academy id, rule id, title, text) and builds lists of them from a JSON
 * array, with parseList reading each element through fromJson in array order.
 */
package core.schoox.login;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AcademyRule implements Serializable {
	private int acadId;
	private int ruleId;
	private String text;
	private String title;

	/**
	 * Uses the opt getters, so a missing key leaves a default value instead of throwing.
	 */
	private static AcademyRule fromJson(JSONObject json) {
		AcademyRule rule = new AcademyRule();
		rule.setAcadId(json.optInt("acadId"));
		rule.setRuleId(json.optInt("ruleId"));
		rule.setText(json.optString("text"));
		rule.setTitle(json.optString("title"));
		return rule;
	}

	static ArrayList parseList(JSONArray array) {
		ArrayList rules = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject json = array.getJSONObject(i);

				AcademyRule group = fromJson(json);
				rules.add(group);
			} catch (JSONException e) {
				// The first element that is not a JSON object ends parsing, and the rules read so
				// far are returned; e.g. [obj, 7, obj] yields one rule.
				return rules;
			}
		}
		return rules;
	}

	int getAcadId() {
		return acadId;
	}

	int getRuleId() {
		return ruleId;
	}

	String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	void setAcadId(int acadId) {
		this.acadId = acadId;
	}

	void setRuleId(int ruleId) {
		this.ruleId = ruleId;
	}

	void setText(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

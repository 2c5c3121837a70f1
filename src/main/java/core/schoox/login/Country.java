package core.schoox.login;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Country implements Serializable {
	private String name;
	private int id;
	private String abbr;
	private String flag;

	/**
	 * Missing keys fall back to optInt and optString defaults, so a partial object still yields a
	 * Country instead of throwing.
	 */
	private static Country fromJson(JSONObject json) {
		Country country = new Country();
		country.setId(json.optInt("id"));
		country.setName(json.optString("name"));
		country.setAbbr(json.optString("abbr"));
		country.setFlag(json.optString("flag"));
		return country;
	}

	/**
	 * Stops at the first element that is not a JSON object and returns the countries parsed so
	 * far, so later valid entries are dropped; an empty array gives an empty list.
	 */
	static ArrayList parseList(JSONArray array) {
		ArrayList countries = new ArrayList();

		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject json = array.getJSONObject(i);

				Country country = fromJson(json);
				countries.add(country);
			} catch (JSONException e) {
				return countries;
			}
		}

		return countries;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setAbbr(String abbr) {
		this.abbr = abbr;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}

/*
 * Models a content language (code, id, name) built from JSON: fromJson maps one object, and
 * parseList maps each entry of a response's languages array through it.
 */
package app.catalog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import core.schoox.utils.AppUtils;

public class Language implements Serializable {
	private String code;
	private String id;
	private String name;

	public static Language fromJson(JSONObject jLanguage) {
		Language language = new Language();
		try {
			// optString falls back to an empty string, so a missing key never leaves a field null.
			language.setCode(jLanguage.optString("code", ""));	
			language.setId(jLanguage.optString("id", ""));
			language.setName(jLanguage.optString("name", ""));
		} catch (Exception e) {
			AppUtils.logException(e);

		}
		return language;

	}

	/**
	 * A missing data object or languages array gives an empty list. A bad entry stops the loop but
	 * keeps the languages parsed before it.
	 */
	public static ArrayList parseList(JSONObject jResponse) {
		ArrayList languages = new ArrayList();
		try {
			JSONObject jData = jResponse.getJSONObject("data");
			JSONArray jLanguges = jData.getJSONArray("languages");
			if (jLanguges != null) {
				for (int i = 0; i < jLanguges.length(); i++) {
					languages.add(Language.fromJson(jLanguges.getJSONObject(i)));

				}
			}
		} catch (Exception e) {
			AppUtils.logException(e);
		}
		return languages;
	}
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}

/*
 * Immutable-from-outside pair of a numeric id and a title, built from a JSON object by fromJson;
 * the constructor is package-private.
 */
package app.wall;

import java.io.Serializable;

import org.json.JSONObject;

public class Brand implements Serializable {

	private long id;
	private String title;
	Brand(long pId, String pTitle){
		id = pId;
		title = pTitle;
	}
	
	/**
	 * A missing "id" becomes 0 and a missing "title" an empty string, so a sparse object still
	 * yields a Brand.
	 */
	public static Brand fromJson(JSONObject json) {
		return new Brand(
				json.optLong("id", 0),
				json.optString("title", ""));
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}

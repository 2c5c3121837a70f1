/*
 * Turns a JSON response into a list item. The "message" string goes to setLabel, the "code"
 * integer goes to setPosition, and the results list holds one CoachingSession built from the same
 * object.
 */
package app.model;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import api.CoachingSession;

import org.json.JSONObject;

public class ApiResponse extends ListItem {
	private ArrayList results;

	public ApiResponse() {
	}

	public static ApiResponse fromJson(final JSONObject jObject) {
		// A null or key-less object yields null rather than an item filled with defaults.
		if (jObject == null || jObject.length() == 0) {
			return null;
		}
		ApiResponse res = new ApiResponse();
		res.setSelected(false);
		try {
			res.setLabel(jObject.optString("message",""));
			res.setPosition(jObject.optInt("code",0));		
			
			ArrayList list = new ArrayList();
			// The whole top-level object is passed, not a nested one, so the list holds exactly
			// one entry, whatever that call returns.
			list.add(CoachingSession.fromJson(jObject));
			res.setResults(list);
			
		} catch (Exception e) {
			AppUtils.logException(e);
		}
		return res;
	}

	public ArrayList getResults() {
		return results;
	}

	public void setResults(ArrayList results) {
		this.results = results;
	}

	
}

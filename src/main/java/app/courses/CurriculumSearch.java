/*
 * Wraps one page of curriculum search results as a list item. fromJson maps status and message
 * onto the inherited position and label, marks the item unselected, records whether more results
 * exist, and parses the result list from the same JSON object.
 */
package app.courses;

import java.util.ArrayList;

import org.json.JSONObject;

import app.catalog2.DownloadItem;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

public class CurriculumSearch extends ListItem {
	private ArrayList results;
	private boolean more;

	public static CurriculumSearch fromJson(JSONObject o) {
		if (o == null) return null;

		try {
			CurriculumSearch searchResult = new CurriculumSearch();
			searchResult.setSelected(false);
			searchResult.setPosition(o.optInt("status", 0));
			searchResult.setLabel(o.optString("message", ""));
			searchResult.setMore(o.optBoolean("more", false));
			// DownloadItem.parseList receives the whole response object, not a sub-array. Any
			// exception here discards the item, and fromJson returns null.
			searchResult.setResults(DownloadItem.parseList(o));
			return searchResult;
		} catch (Exception e) {
			AppUtils.logException(e);
			return null;
		}
	}

	public ArrayList getResults() {
		return results;
	}

	public boolean isMore() {
		return more;
	}

	public void setMore(boolean more) {
		this.more = more;
	}

	public void setResults(ArrayList results) {
		this.results = results;
	}
}

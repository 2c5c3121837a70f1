/*
 * Parses one page of session notes. The more flag and next link support paging, the
 * _embedded.sessionNotes array becomes SessionNote items, and the create and downloadNotes actions
 * become permission flags, with the download URL kept. Any exception is logged and the whole page
 * becomes null.
 */
package app.model;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionNotesPage extends ListItem {
	private ArrayList sessionNotes;
	private String downloadNotesUrl, nextHref;
	private boolean canCreate, canDownloadNotes,hasMore;
	/**
	 * fromJson never sets total, so parsed pages report 0.
	 */
	private int total;
	
	public SessionNotesPage() {
	}

	public static SessionNotesPage fromJson(final JSONObject jObject) {
		if (jObject == null) {
			return null;
		}
		SessionNotesPage snPage = new SessionNotesPage();
		snPage.setSelected(false);
		try {

			snPage.setHasMore(jObject.optBoolean("more",false));
			JSONObject jLinks = jObject.optJSONObject("_links");
			if (jLinks!=null) {
				JSONObject jNext = jLinks.optJSONObject("next");
				if (jNext!=null) {
					// An absent href gives an empty string, while an absent next link leaves
					// nextHref null.
					snPage.setNextHref(jNext.optString("href"));
				}
			}
			
			ArrayList sessionNotes = new ArrayList();
			if (jObject.has("_embedded")) {
				// An _embedded without a sessionNotes array throws and fails the page. A note that
				// fails to parse adds a null entry, since SessionNote.fromJson returns null in
				// that case.
				JSONArray jSessionNotes = jObject.getJSONObject("_embedded").getJSONArray("sessionNotes");
				for (int i=0 ; i<jSessionNotes.length() ; i++) {
					sessionNotes.add(SessionNote.fromJson(jSessionNotes.getJSONObject(i)));
				}
			}
			snPage.setSessionNotes(sessionNotes);
			
			JSONObject jActions = jObject.optJSONObject("_actions");
			if (jActions!=null) {
				JSONObject jCreate = jActions.optJSONObject("create");
				if (jCreate!=null) {
					// Only the flag is kept for create, not its URL; a create object without url
					// fails the page.
					snPage.setCanCreate(AppUtils.parseUrl(jCreate.getString("url"))!=null);
				}
				
				// Here url is read with optString, so a missing url does not fail the parse and
				// the stored URL is then empty.
				if (jActions.has("downloadNotes")) {
					JSONObject jDownloadNotes = jActions.optJSONObject("downloadNotes");
					if (jDownloadNotes != null) {
						snPage.setCanDownloadNotes(AppUtils.parseUrl(jDownloadNotes.optString("url"))!=null);
						snPage.setDownloadNotesUrl(jDownloadNotes.optString("url",""));					
					}
				}
			}
			
			return snPage;
		} catch (Exception e) {
			AppUtils.logException(e);
		}
		return null;
	}

	public ArrayList getSessionNotes() {
		return sessionNotes;
	}

	public String getDownloadNotesUrl() {
		return downloadNotesUrl;
	}
	public String getNextHref() {
		return nextHref;
	}

	public int getTotal() {
		return total;
	}

	public boolean isCanCreate() {
		return canCreate;
	}

	public boolean isCanDownloadNotes() {
		return canDownloadNotes;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setCanCreate(boolean canCreate) {
		this.canCreate = canCreate;
	}

	public void setCanDownloadNotes(boolean canDownloadNotes) {
		this.canDownloadNotes = canDownloadNotes;
	}

	public void setSessionNotes(ArrayList sessionNotes) {
		this.sessionNotes = sessionNotes;
	}

	public void setDownloadNotesUrl(String downloadNotesUrl) {
		this.downloadNotesUrl = downloadNotesUrl;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setNextHref(String nextHref) {
		this.nextHref = nextHref;
	}

	public void setTotal(int total) {
		this.total = total;
	}
	
	
}

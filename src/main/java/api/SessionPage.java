/*
 * Represents one page of the session list, built from the server's paged JSON response and reused
 * as a list item. The response message goes into the label and its code into the position.
 * fromJson reads the paging counters, the next-page link and whether creation is allowed. It then
 * parses each embedded session through CoachingSession.fromJson.
 */
package api;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionPage extends ListItem {

    private boolean more, canCreate;
    private int total, page, limit;
    private String nextLink;
    private ArrayList sessions;

    /**
     * Never returns null. On an exception it logs and returns the page with whatever fields were
     * set before the failure.
     */
    public static SessionPage fromJson(JSONObject o) {
        SessionPage sessionPage = new SessionPage();
        sessionPage.setSelected(false);

        try {
            sessionPage.setLabel(o.optString("message", ""));
            sessionPage.setPosition(o.optInt("code", 0));
            sessionPage.setMore(o.optBoolean("more", false));
            sessionPage.setTotal(o.optInt("total", 0));
            sessionPage.setPage(o.optInt("page", 0));
            sessionPage.setLimit(o.optInt("limit", 0));

            JSONObject _links = o.optJSONObject("_links");
            if (_links != null) {
                JSONObject next = _links.optJSONObject("next");
                if (next != null) {
                    // optString without a default gives an empty string when href is absent; with
                    // no next object nextLink stays null.
                    sessionPage.setNextLink(next.optString("href"));
                }
            }

            JSONObject _actions = o.optJSONObject("_actions");
            if (_actions != null) {
                JSONObject create = _actions.optJSONObject("create");
                if (create != null) {
                    // Creation is allowed only when the create action's url gives a non-null
                    // result from AppUtils.parseUrl. With no create action, canCreate stays false.
                    sessionPage.setCanCreate(AppUtils.parseUrl(create.optString("url")) != null);
                }
            }

            ArrayList sessionList = new ArrayList();
            if (o.has("_embedded")) {
                JSONObject _embedded = o.getJSONObject("_embedded");
                // getJSONArray is strict: an _embedded without a sessions array throws, the catch
                // skips setSessions, and getSessions then returns null. Without any _embedded key
                // the page gets an empty list, and entries may be null where
                // CoachingSession.fromJson failed.
                JSONArray sessions = _embedded.getJSONArray("sessions");

                for (int i = 0; i < sessions.length(); i++) {
                    CoachingSession session = CoachingSession.fromJson(sessions.getJSONObject(i));
                    sessionList.add(session);
                }
            }
            sessionPage.setSessions(sessionList);
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return sessionPage;
    }

    public String getNextLink() {
        return nextLink;
    }

    public int getTotal() {
        return total;
    }

    public int getPage() {
        return page;
    }

    public ArrayList<CoachingSession> getSessions() {
        return sessions;
    }

    public boolean isCanCreate() {
        return canCreate;
    }

    public boolean isMore() {
        return more;
    }

    public void setCanCreate(boolean canCreate) {
        this.canCreate = canCreate;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setNextLink(String nextLink) {
        this.nextLink = nextLink;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSessions(ArrayList sessions) {
        this.sessions = sessions;
    }
}

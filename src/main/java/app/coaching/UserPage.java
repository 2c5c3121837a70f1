/*
 * Builds one page of learners from a paged JSON response: a more flag defaulting to false, a
 * next-page link from _links.next.href, and the learners from _embedded.users parsed by
 * LearnerSummary.listFromJson.
 */
package app.coaching;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserPage extends ListItem {
    private ArrayList users;
    private boolean more;
    private int count;
    private String nextLink;

    public static UserPage fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        UserPage userPage = new UserPage();

        userPage.setSelected(false);
        userPage.setMore(json.optBoolean("more", false));

        // nextLink stays null when _links or its next object is absent; optString gives an empty
        // string if next lacks href.
        JSONObject links = json.optJSONObject("_links");
        if(links != null) {
            JSONObject linkNext = links.optJSONObject("next");
            if(linkNext != null) {
                userPage.setNextLink(linkNext.optString("href"));
            }
        }

        // Without _embedded, users stays null rather than empty; with it, a missing users key
        // makes getString throw, so the exception is logged and the whole page is returned as
        // null.
        JSONObject embedded = json.optJSONObject("_embedded");
        if (embedded != null) {
            try {
                userPage.setUsers(LearnerSummary.listFromJson(embedded.getString("users")));
            } catch (Exception x) {
                AppUtils.logException(x);
                return null;
            }
        }

        return userPage;
    }

    public ArrayList getUsers() { return users; }

    public String getNextLink() { return nextLink; }

    public int getCount() { return count; }

    public boolean isMore() { return more; }

    public void setUsers(ArrayList users) {
        this.users = users;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setNextLink(String nextLink) {
        this.nextLink = nextLink;
    }

    public void setCount(int count) { this.count = count; }
}

/*
 * Turns a badge page response into the next value and a list of Badge objects. parse returns null
 * after logging when the text is not JSON or lacks a badges array.
 */
package badges;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BadgeResponse implements Serializable {

    private int next;
    private List badges;

    public List getBadges() {
        return badges;
    }

    public void setBadges(List badges) {
        this.badges = badges;
    }

    public void setNext(int next) {
        this.next = next;
    }

    public static BadgeResponse parse (String jsonStr) {

        BadgeResponse badgeResponse = new BadgeResponse();

        try {

            JSONObject jsonObject = new JSONObject(jsonStr);

            badgeResponse.setNext(jsonObject.optInt("next", 0));
            // getJSONArray throws when badges is missing, so that case lands in the catch and
            // yields null rather than an empty response.
            JSONArray jArray = jsonObject.getJSONArray("badges");

            // An empty array leaves badges unset, so getBadges returns null, not an empty list.
            if (jArray != null && jArray.length() > 0) {
                List<Badge> badges = new ArrayList<>();
                for (int i = 0; i < jArray.length(); i++) {
                    // Each element is re-parsed from its string form. An element that is not a
                    // JSON object throws and fails the whole parse.
                    JSONObject item = new JSONObject(jArray.get(i).toString());
                    badges.add(Badge.fromJson(item));
                }
                badgeResponse.setBadges(badges);
            }

            return badgeResponse;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }
}

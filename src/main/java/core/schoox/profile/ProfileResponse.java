/*
 * Parses a credits response into a ListItem that carries the status code and message, plus the
 * credit types, rules and certificate requests found under its data object. The three lists start
 * empty and are filled in place through their getters, so callers get the same list instances that
 * parse appended to.
 */
package core.schoox.profile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import core.schoox.utils.ListItem;

public class ProfileResponse extends ListItem {
    private ArrayList types = new ArrayList();
    private ArrayList rules = new ArrayList();
    /**
     * Unlike types and rules, this list is typed, so callers of getRequests need no cast.
     */
    private ArrayList<CreditSummary.CreditCertificate> requests = new ArrayList<>();

    private boolean hasMore;
    private int requestsCount;
    private boolean showAddCredits;


    /**
     * Returns null only for a null object. Without a data object the result keeps its status and
     * message but has empty lists and false or zero flags.
     */
    public static ProfileResponse parse(JSONObject object) {
        if (object == null) {
            return null;
        }

        ProfileResponse response = new ProfileResponse();

        // The status code is stored in the inherited position field and the message in the label.
        response.setPosition(object.optInt("status", 0));
        response.setLabel(object.optString("message", ""));

        JSONObject dataObj = object.optJSONObject("data");
        if (dataObj != null) {
            boolean hasMore = dataObj.optBoolean("hasMore", false);
            int requestsCount = dataObj.optInt("requestsCount", 0);
            boolean showAddCredits = dataObj.optBoolean("showAddCredits", false);

            response.setHasMore(hasMore);
            response.setRequestsCount(requestsCount);
            response.setShowAddCredits(showAddCredits);

            JSONArray typesArray = dataObj.optJSONArray("types");
            if (typesArray != null) {
                // Each element is passed to fromJson as optJSONObject returns it, so a non-object
                // element arrives there as null; list order follows the JSON array order.
                for (int i = 0; i < typesArray.length(); ++i) {
                    response.getTypes()
                            .add(CreditSummary.CreditType.fromJson(typesArray.optJSONObject(i)));
                }
            }

            JSONArray rulesArray = dataObj.optJSONArray("rules");
            if (rulesArray != null) {
                for (int i = 0; i < rulesArray.length(); ++i) {
                    response.getRules()
                            .add(CreditSummary.CreditRule.fromJson(rulesArray.optJSONObject(i)));
                }
            }

            JSONArray requestsArray = dataObj.optJSONArray("requests");
            if (requestsArray != null) {
                for (int i = 0; i < requestsArray.length(); ++i) {
                    response.getRequests()
                            .add(CreditSummary.CreditCertificate
                                    .fromJson(requestsArray.optJSONObject(i)));
                }
            }
        }
        return response;
    }

    public ArrayList<CreditSummary.CreditCertificate> getRequests() {
        return requests;
    }

    public ArrayList getRules() {
        return rules;
    }

    public ArrayList getTypes() {
        return types;
    }

    public boolean isShowAddCredits() {
        return showAddCredits;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setRequestsCount(int requestsCount) {
        this.requestsCount = requestsCount;
    }

    public void setShowAddCredits(boolean showAddCredits) {
        this.showAddCredits = showAddCredits;
    }
}

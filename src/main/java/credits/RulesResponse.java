/*
 * Turns the rules dashboard JSON into a more flag and a list of Rule objects taken from
 * data.rules.
 */
package credits;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class RulesResponse implements Serializable {

    private boolean more;
    private ArrayList rules;

    public ArrayList getRules() {
        return rules;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setRules(ArrayList rules) {
        this.rules = rules;
    }

    public static RulesResponse parse (String jsonStr) {

        RulesResponse usersResponse = new RulesResponse();

        try {

            JSONObject jsonObject = new JSONObject(jsonStr);

            // Without a data key the response is still returned, with more false and rules null. A
            // data object lacking a rules array throws, and parse returns null after logging.
            if (jsonObject.has("data")) {
                usersResponse.setMore(jsonObject.getJSONObject("data").optBoolean("more", false));
                usersResponse.setRules(Rule.fromJsonArray(jsonObject.getJSONObject("data").getJSONArray("rules")));

            }


            return usersResponse;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }
}

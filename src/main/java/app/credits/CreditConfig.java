/*
 * Holds three lists parsed from a credits data object: types, rules and requests. Each list is
 * built element by element by the matching CreditSummary parser. A null object yields a config
 * with all three lists empty, and a missing array leaves its own list empty.
 */
package app.credits;

import core.schoox.profile.CreditSummary;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreditConfig {

    private List<CreditSummary.CreditType> types = new ArrayList<>();
    private List<CreditSummary.CreditRule> rules = new ArrayList<>();
    private List<CreditSummary.CreditCertificate> requests = new ArrayList<>();

    public static CreditConfig fromJson(JSONObject json) {
        CreditConfig parsed = new CreditConfig();
        JSONArray arry;

        if (json == null) {
            return parsed;
        }

        if ((arry = json.optJSONArray("types")) != null) {
            for (int i = 0; i < arry.length(); i++) {
                // optJSONObject passes null to the parser for any element that is not an object.
                parsed.getTypes().add(CreditSummary.CreditType.fromJson(arry.optJSONObject(i)));
            }
        }
        if ((arry = json.optJSONArray("rules")) != null) {
            for (int i = 0; i < arry.length(); i++) {
                parsed.getRules().add(CreditSummary.CreditRule.fromJson(arry.optJSONObject(i)));
            }
        }
        if ((arry = json.optJSONArray("requests")) != null) {
            for (int i = 0; i < arry.length(); i++) {
                parsed.getRequests().add(CreditSummary.CreditCertificate.fromJson(arry.optJSONObject(i)));
            }
        }

        return parsed;
    }

    /**
     * Returns the backing list itself, so fromJson fills it through this getter and callers'
     * changes show in the config.
     */
    public List<CreditSummary.CreditCertificate> getRequests() {
        return requests;
    }

    public List<CreditSummary.CreditRule> getRules() {
        return rules;
    }

    public List<CreditSummary.CreditType> getTypes() {
        return types;
    }
}

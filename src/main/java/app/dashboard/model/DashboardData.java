/*
 * Parses the top-level dashboard response by passing each nested section to its own parser.
 * "stats" goes to EmployeeStats, "obs" to TeamReport.parseList and "obsDropdown" to
 * ObsDropdown.parseList. Nested parts are re-serialized with toString and parsed again. An
 * exception anywhere discards the whole result.
 */
package app.dashboard.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DashboardData implements Serializable {


    private EmployeeStats stats;
    private long lastUpdated;
    /**
     * Both lists start empty, so getObs returns an empty list rather than null when the "obs" key
     * is missing.
     */
    private List<TeamReport> obs = new ArrayList<>();
    private List<ObsDropdown> obsDropdown = new ArrayList<>();

    public static DashboardData parse(String json) {
        if (json == null) return null;
        DashboardData d = new DashboardData();
        try {
            JSONObject jo = new JSONObject(json);

            if (jo.has("stats")) {

                // If a key is present but holds the wrong JSON type, the opt call gives null,
                // toString throws, and parse returns null for the whole dashboard. The same holds
                // for "obs" and "obsDropdown".
                d.setStats(EmployeeStats.parse(jo.optJSONObject("stats").toString()));
            }

            if (jo.has("obs")) {

                d.setObs(TeamReport.parseList(jo.optJSONArray(("obs")).toString()));
            }
            // A missing "lastUpdated" key gives 0.
            d.setLastUpdated(jo.optLong("lastUpdated"));

            if (jo.has("obsDropdown")) {

                d.setObsDropdown(ObsDropdown.parseList(jo.optJSONArray(("obsDropdown")).toString()));
            }

            return d;
        } catch (Exception e) {
            return null;
        }
    }

    public List<TeamReport> getObs() {
        return obs;
    }

    public EmployeeStats getStats() {
        return stats;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setObsDropdown(List<ObsDropdown> obsDropdown) {
        this.obsDropdown = obsDropdown;
    }

    public void setObs(List<TeamReport> obs) {
        this.obs = obs;
    }

    public void setStats(EmployeeStats stats) {
        this.stats = stats;
    }
}

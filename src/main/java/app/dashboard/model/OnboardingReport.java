/*
 * Turns a JSON response string into a report of aggregate stats, detail data, a list of onboarding
 * entries and two flags, all read from the top-level data object. Each nested part is
 * re-serialized to a string and handed to the parser of AggregateStats, ObsDropdownEntry or
 * DashboardData. A null input or any exception while parsing yields null, never a partial report.
 */
package app.dashboard.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OnboardingReport implements Serializable {


    private AggregateStats aggregates;
    private  DashboardData details;
    /**
     * Starts as an empty list, so a report parsed without an onBoardings key still returns a
     * non-null list.
     */
    private List onBoardings = new ArrayList();
    private boolean showPerformance;
    private boolean hasSkillPermission;


    public static OnboardingReport parse(String response) {
        if (response == null){
            return null;
        }
        OnboardingReport item = new OnboardingReport();
        try {
            JSONObject jsonObject = new JSONObject(response);

            // Without a data key the report keeps its defaults: null aggregates and details, the
            // empty list and both flags false; a data value that is not an object makes the next
            // call throw, so parse returns null.
            if(jsonObject.has("data")){
                JSONObject data = jsonObject.optJSONObject("data");
                // The aggregates and details are parsed only when the key holds an object, while
                // the other keys are checked only with has.
                if(data.optJSONObject("aggregates") != null){
                    item.setAggregates(AggregateStats.parse(data.optJSONObject("aggregates").toString()));
                }
                if(data.has("onBoardings")){
                    // has only proves the key exists: a value that is not an array makes
                    // optJSONArray return null, toString throw, and the catch discard the whole
                    // report.
                    item.setOnBoardings(ObsDropdownEntry.parseList(data.optJSONArray("onBoardings").toString()));
                }
                if(data.optJSONObject("details") != null){
                    item.setDetails(DashboardData.parse(data.optJSONObject("details").toString()));
                }
                item.setShowPerformance(data.optBoolean("showPerformance"));

                item.setHasSkillPermission(data.optBoolean("hasSkillPermission"));

            }

            return item;

        } catch (Exception e) {
            return null;
        }
    }

    public AggregateStats getAggregates() {
        return aggregates;
    }

    public DashboardData getDetails() {
        return details;
    }

    public List getOnBoardings() {
        return onBoardings;
    }

    public boolean isShowPerformance() {
        return showPerformance;
    }

    public void setAggregates(AggregateStats aggregates) {
        this.aggregates = aggregates;
    }

    public void setDetails(DashboardData details) {
        this.details = details;
    }

    public void setHasSkillPermission(boolean hasSkillPermission) {
        this.hasSkillPermission = hasSkillPermission;
    }

    public void setOnBoardings(List onBoardings) {
        this.onBoardings = onBoardings;
    }

    public void setShowPerformance(boolean showPerformance) {
        this.showPerformance = showPerformance;
    }
}

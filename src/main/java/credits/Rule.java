/*
 * Models one credit rule read from JSON. fromJson fills the top-level id and credits, then each
 * nested block (period, job, completion, category, above), but only when that block is a JSON
 * object. fromJsonArray maps a JSON array to a list of rules, which RulesResponse.parse uses for
 * data.rules. Missing text fields inside a present block default to empty strings and missing ids
 * to 0. Fields of an absent block stay null or 0.
 */
package credits;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Rule implements Serializable {

    private long id;
    private String credits;

    /**
     * Filled from period.cycle, not from a top-level key.
     */
    private String cycle;
    private long periodId;
    private String periodName;
    private long jobId;
    private String jobName;
    /**
     * Only the value field of the completion block is kept.
     */
    private String completion;
    private long categoryId;
    private String categoryName;
    private long aboveId;
    private String aboveName;

    public long getId () {
        return id;
    }

    public String getCredits() {
        return credits;
    }

    public String getCycle() {
        return cycle;
    }

    public String getPeriodName() {
        return periodName;
    }

    public String getJobName() {
        return jobName;
    }

    public String getCompletion() {
        return completion;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getAboveName() {
        return aboveName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public void setCycle(String pCycle) {
        cycle = pCycle;
    }

    public void setPeriodId(long periodId) {
        this.periodId = periodId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public void setPeriodName(String periodName) {
        this.periodName = periodName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public void setCompletion(String completion) {
        this.completion = completion;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setAboveId(long aboveId) {
        this.aboveId = aboveId;
    }

    public void setAboveName(String aboveName) {
        this.aboveName = aboveName;
    }

    public static Rule fromJson(JSONObject jsonObject) {

        Rule item = new Rule();

        try {
            // id defaults to 0, so a rule without an id cannot be told apart from one whose id is
            // 0.
            item.setId(jsonObject.optLong("id", 0));
            item.setCredits(jsonObject.optString("credits", ""));

            // A block that is JSON null is treated the same as an absent block.
            JSONObject period = jsonObject.optJSONObject("period");
            if (period != null) {
                item.setCycle(period.optString("cycle", ""));
                item.setPeriodId(period.optLong("id", 0));
                item.setPeriodName(period.optString("name", ""));
            }

            JSONObject job = jsonObject.optJSONObject("job");
            if (job != null) {
                item.setJobId(job.optLong("id", 0));
                item.setJobName(job.optString("name", ""));
            }

            // Other keys inside the completion block are ignored.
            JSONObject completion = jsonObject.optJSONObject("completion");
            if (completion != null) {
                item.setCompletion(completion.optString("value", ""));
            }

            JSONObject category = jsonObject.optJSONObject("category");
            if (category != null) {
                item.setCategoryId(category.optLong("id", 0));
                item.setCategoryName(category.optString("name", ""));
            }

            JSONObject above = jsonObject.optJSONObject("above");
            if (above != null) {
                item.setAboveId(above.optLong("id", 0));
                item.setAboveName(above.optString("name", ""));
            }


            return item;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /**
     * Returns an empty list for a null array. Returns null after logging if any element is not a
     * JSON object, so callers must handle null as well as an empty list.
     */
    public static ArrayList<Rule> fromJsonArray(JSONArray jArray) {

        ArrayList<Rule> list = new ArrayList<Rule>();

        if (jArray != null) {

            try {

                for (int i=0;i<jArray.length();i++) {
                    list.add(fromJson(jArray.getJSONObject(i)));
                }

                return list;

            } catch (Exception e) {
                AppUtils.logException(e);
                return null;
            }
        }

        return list;

    }
}

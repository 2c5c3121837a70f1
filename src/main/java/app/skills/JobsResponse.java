/*
 * Parses a server reply into a list of Skill objects read from its data.jobs array.
 */
package app.skills;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobsResponse {

    private ArrayList jobs = new ArrayList();

    /**
     * Returns null rather than an empty response when any step throws, such as on malformed text
     * or a missing data object or jobs array, so callers must check for null. A jobs array of
     * length 0 gives an empty list.
     */
    public static JobsResponse fromJson(String json) {
        JobsResponse jobsResponse = new JobsResponse();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray jobs = data.getJSONArray("jobs");
            ArrayList jbs = new ArrayList();
            for (int i = 0; i < jobs.length(); i++) {
                Skill skill = Skill.fromJson(jobs.getJSONObject(i));
                jbs.add(skill);
            }
            jobsResponse.setJobs(jbs);
            return jobsResponse;
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return null;
    }

    public ArrayList getJobs() {
        return jobs;
    }

    public void setJobs(ArrayList jobs) {
        this.jobs = jobs;
    }
}

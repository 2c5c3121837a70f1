/*
 * Parses the paths section of a career reply into the academy, a list of stores and a list of
 * jobs. Stores use the same Academy shape, so each store carries an id, name and rank. Both lists
 * start empty and stay so when their key is absent or not an array.
 */
package app.evledor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CareerPaths implements Serializable {
    private List<Academy> stores = new ArrayList<>();
    private List<Job> jobs = new ArrayList<>();
    /**
     * Stays null when the reply has no "academy" object, unlike the two lists.
     */
    private Academy academy;

    public Academy getAcademy() {
        return academy;
    }

    public List<Job> getJobs() {
        return jobs;
    }

    public List<Academy> getStores() {
        return stores;
    }

    public static CareerPaths parse(JSONObject json) {
        CareerPaths paths = new CareerPaths();
        JSONObject academyJsonObject = json.optJSONObject("academy");
        if (academyJsonObject != null) {
            paths.academy = Academy.parse(academyJsonObject);
        }
        JSONArray storesJsonArray = json.optJSONArray("stores");
        if (storesJsonArray != null) {
            for (int i=0;i<storesJsonArray.length(); i++) {
                paths.stores.add(Academy.parse(storesJsonArray.optJSONObject(i)));
            }
        }
        JSONArray jobsJsonArray = json.optJSONArray("jobs");
        if (jobsJsonArray != null) {
            for (int i=0;i<jobsJsonArray.length(); i++) {
                paths.jobs.add(Job.parse(jobsJsonArray.optJSONObject(i)));
            }
        }
        return paths;
    }
}

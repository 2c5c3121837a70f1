/*
 * Builds the career screen data from one server reply: the full job list under "allJobs" and the
 * followed paths under "paths". Missing keys leave the defaults, an empty list and an empty
 * CareerPaths, so neither getter returns null after parse.
 */
package app.evledor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CareerOverview implements Serializable {
    private List<Job> jobs = new ArrayList<>();
    private CareerPaths paths = new CareerPaths();

    public List<Job> getJobs() {
        return jobs;
    }

    public CareerPaths getPaths() {
        return paths;
    }

    public static CareerOverview parse(JSONObject json) {
        CareerOverview result = new CareerOverview();
        JSONArray allJobsJsonArray = json.optJSONArray("allJobs");
        if (allJobsJsonArray != null) {
            for (int i=0;i<allJobsJsonArray.length(); i++) {
                result.jobs.add(Job.parse(allJobsJsonArray.optJSONObject(i)));
            }
        }
        JSONObject pathsJsonObject = json.optJSONObject("paths");
        if (pathsJsonObject != null) {
            result.paths = CareerPaths.parse(pathsJsonObject);
        }
        return result;
    }
}

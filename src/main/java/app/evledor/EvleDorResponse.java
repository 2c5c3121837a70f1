package app.evledor;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of a member's career paths on the dashboard: the jobs read from "jobs" (or from
 * "data.jobs") and the offset of the page, which the caller stamps on because the reply does not
 * carry it.
 */
public class EvleDorResponse implements Serializable {
    private List<Job> jobs = new ArrayList<>();
    private int offset;

    /** Returns null for a body that is not JSON. */
    public static EvleDorResponse parse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            JSONObject data = json.optJSONObject("data");
            JSONArray array = json.has("jobs") ? json.optJSONArray("jobs") : data != null ? data.optJSONArray("jobs") : null;
            EvleDorResponse response = new EvleDorResponse();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    response.jobs.add(Job.parse(array.optJSONObject(i)));
                }
            }
            return response;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public List<Job> getJobs() {
        return jobs;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}

/*
 * Holds one career path, built from a single JSON reply: the job it leads to and its steps in
 * order. job stays null when the reply has no "job" object.
 */
package career;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvleDor {

    private Job job;

    /**
     * Never null; stays empty when "steps" is missing or empty.
     */
    private List<Step> steps = new ArrayList<>();

    public static EvleDor fromJson(JSONObject jsonObject) {
        EvleDor evleDor = new EvleDor();
        JSONObject jsonObjectJob = jsonObject.optJSONObject("job");
        if (jsonObjectJob != null) {
            evleDor.job = Job.fromJson(jsonObjectJob);
        }
        JSONArray arraySteps = jsonObject.optJSONArray("steps");
        if (arraySteps != null && arraySteps.length() > 0) {
            for (int i = 0; i < arraySteps.length(); i++) {
                Step step = Step.fromJson(arraySteps.optJSONObject(i));
                // Positions start at 1, so the third array entry gets position 3.
                step.setPosition(i + 1);
                evleDor.steps.add(step);
            }
        }
        return evleDor;
    }

    public Job getJob() {
        return job;
    }

    public List<Step> getSteps() {
        return steps;
    }
}

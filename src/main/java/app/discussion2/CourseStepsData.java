/*
 * Parses a step configuration from a response shaped as
 * {"data":{"general":{"sequence","scheduler"},"steps":[...]}} into two integer flags and a list of
 * CourseStep objects built by CourseStep.parseList; the setters let the configuration screen
 * change it before saving.
 */
package app.discussion2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CourseStepsData {

    /**
     * sequence and scheduler stay 0 when their keys are absent; the configuration screen treats 2
     * as switched on.
     */
    private int sequence, scheduler;
    private List steps;

    public CourseStepsData() {
        steps = new ArrayList();
    }

    /**
     * A response without "data" still yields a configuration with zero flags and no steps, while a
     * "data" or "general" value that is not an object throws and gives null.
     */
    public static CourseStepsData fromJson(String jsonStr) {
        CourseStepsData config = new CourseStepsData();
        if (jsonStr == null) return null;
        try {
            JSONObject json = new JSONObject(jsonStr);

            if (json.has("data")) {
                JSONObject data = json.getJSONObject("data");
                if (data.has("general")) {
                    JSONObject general = data.getJSONObject("general");
                    if (general.has("sequence")) {
                        config.setSequence(general.optInt("sequence"));
                    }
                    if (general.has("scheduler")) {
                        config.setScheduler(general.optInt("scheduler"));
                    }
                }

                if (data.has("steps")) {
                    config.setSteps(CourseStep.parseList(data.get("steps").toString()));
                }

            }

            return config;

        } catch (Exception e) {
            // malformed data yields no configuration
        }
        return null;
    }

    public int getScheduler() {
        return scheduler;
    }

    public int getSequence() {
        return sequence;
    }

    public List<CourseStep> getSteps() {
        return (List<CourseStep>) steps;
    }

    public void setScheduler(int scheduler) {
        this.scheduler = scheduler;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setSteps(List steps) {
        this.steps = steps;
    }
}

/*
 * Holds the two lists of a skills and jobs performance response, each filled with PerformanceItem
 * objects.
 */
package skills2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkillsJobsPerformance implements Serializable {
    public List skills;
    public List jobs;

    public SkillsJobsPerformance(List skills, List jobs) {
        this.skills = skills;
        this.jobs = jobs;
    }

    public static SkillsJobsPerformance fromJson(JSONObject data) throws JSONException {
        // getJSONArray throws JSONException when "skills" or "jobs" is missing, so the whole parse
        // fails. Fields inside each entry use opt defaults instead: 0 for the id, an empty name
        // and false for the flags.
        JSONArray jsonSkills = data.getJSONArray("skills");
        List skills = new ArrayList<PerformanceItem>();
        for (int i=0; i< jsonSkills.length();i++) {
            JSONObject skill = jsonSkills.getJSONObject(i);
            PerformanceItem skillItem = new PerformanceItem(skill.optInt("skillId"), skill.optString("name"), skill.optBoolean("system"), skill.optBoolean("inactive"), false);
            skills.add(skillItem);
        }

        JSONArray jsonJobs = data.getJSONArray("jobs");
        List jobs = new ArrayList<PerformanceItem>();
        for (int i=0; i< jsonJobs.length();i++) {
            JSONObject job = jsonJobs.getJSONObject(i);
            // Jobs take their id from "jobId" rather than "skillId" and are marked with isJob set
            // to true, so the two lists differ in both the id key and that flag.
            PerformanceItem jobItem = new PerformanceItem(job.optInt("jobId"), job.optString("name"), job.optBoolean("system"), job.optBoolean("inactive"), true);
            jobs.add(jobItem);
        }
        return new SkillsJobsPerformance(skills,jobs);
    }
}

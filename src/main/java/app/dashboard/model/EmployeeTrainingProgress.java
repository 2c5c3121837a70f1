/*
 * Parses one employee row that carries training and skill-assessment completion, the matching
 * delay figures, and a signed-documents count, on top of the shared BaseEmployee fields. The
 * shared part is read exactly as EmployeeProgress reads it, while the specific values use
 * snake_case keys. parseList maps an array of such objects and drops any element parse rejects.
 */
package app.dashboard.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeTrainingProgress extends BaseEmployee {

    /**
     * All five default to 0 when their keys are missing. signedDocuments has no getter.
     */
    private int trainingCompletion, trainingDelayed, skillAssessment, skillAssessmentDelayed, signedDocuments;


    /**
     * Returns null for null input or any exception.
     */
    public static BaseEmployee parse(String json) {
        if (json == null) return null;
        EmployeeTrainingProgress o = new EmployeeTrainingProgress();
        try {
            JSONObject jo = new JSONObject(json);

            o.setId(jo.optLong("id"));
            o.setName(jo.optString("name"));
            o.setPhoto(jo.optString("photo"));
            o.setProfileUrl(jo.optString("profile_url"));
            o.setUserDay(jo.optString("userDay"));
            // A present "onBoardingStatus" that is not an object makes optJSONObject return null,
            // which throws here and nulls the row.
            if (jo.has("onBoardingStatus")) {
                JSONObject ob = jo.optJSONObject(("onBoardingStatus"));
                o.setOnBoardingStatusClassName(ob.optString("className"));
                o.setOnBoardingStatusText(ob.optString("text"));
            }

            // These keys are snake_case, unlike the camelCase keys EmployeeProgress reads.
            o.setTrainingCompletion(jo.optInt("training_completion"));
            o.setTrainingDelayed(jo.optInt("training_delayed"));
            o.setSkillAssessment(jo.optInt("skill_assessment"));
            o.setSkillAssessmentDelayed(jo.optInt("skill_assessment_delayed"));
            o.setSignedDocuments(jo.optInt("signed_documents"));

            return o;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Skips rows that parse rejects. Text that is not a JSON array gives an empty list.
     */
    public static ArrayList<BaseEmployee> parseList(String json) {
        ArrayList<BaseEmployee> list = new ArrayList<>();
        try {
            JSONArray ja = new JSONArray(json);
            for (int i = 0; i < ja.length(); i++) {
                BaseEmployee a = parse(ja.get(i).toString());
                if (a != null) list.add(a);
            }
        } catch (JSONException e) {
            return new ArrayList<>();
        }

        return list;
    }

    public void setTrainingDelayed(int trainingDelayed) {
        this.trainingDelayed = trainingDelayed;
    }

    public int getSkillAssessment() {
        return skillAssessment;
    }

    public int getSkillAssessmentDelayed() {
        return skillAssessmentDelayed;
    }

    public int getTrainingCompletion() {
        return trainingCompletion;
    }

    public int getTrainingDelayed() {
        return trainingDelayed;
    }

    public void setSignedDocuments(int signedDocuments) {
        this.signedDocuments = signedDocuments;
    }

    public void setSkillAssessment(int skillAssessment) {
        this.skillAssessment = skillAssessment;
    }

    public void setSkillAssessmentDelayed(int skillAssessmentDelayed) {
        this.skillAssessmentDelayed = skillAssessmentDelayed;
    }

    public void setTrainingCompletion(int trainingCompletion) {
        this.trainingCompletion = trainingCompletion;
    }
}

/*
 * Parses a JSON object string into dashboard statistics: an employee count, a show-assessments
 * flag, nested assessment and training stats and a list of document items. Each nested object or
 * array is re-serialized and passed to the parser of CompletionStats, TrainingStats or SimpleItem.
 * A null string or any exception while parsing gives null.
 */
package app.dashboard.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StatsSummary implements Serializable {

    private CompletionStats assessment;

    private int employeeCount;
    private TrainingStats training;
    private boolean showAssessments;
    /**
     * Starts empty, so a summary without documents still holds a list.
     */
    private List<SimpleItem> documents = new ArrayList<>();

    public static StatsSummary parse(String response) {
        if (response == null){
            return null;
        }
        StatsSummary item = new StatsSummary();
        try {
            JSONObject data= new JSONObject(response);

            // The JSON key is employees, not employeeCount; a missing key gives 0.
            item.setEmployeeCount(data.optInt("employees"));

            item.setShowAssessments(data.optBoolean("showAssessments"));

            // has only checks presence: a value that is not an object makes optJSONObject return
            // null, toString throw, and the whole summary come back null.
            if(data.has("assessment")){
                item.setAssessment(CompletionStats.parse(data.optJSONObject("assessment").toString()));
            }
            if(data.has("training")){
                item.setTraining(TrainingStats.parse(data.optJSONObject("training").toString()));
            }

            if(data.has("documents")){
                item.setDocuments(SimpleItem.parseList(data.optJSONArray("documents").toString()));
            }

            return item;

        } catch (Exception e) {
            return null;
        }

    }

    public CompletionStats getAssessment() {
        return assessment;
    }

    public int getEmployeeCount() {
        return employeeCount;
    }

    public TrainingStats getTraining() {
        return training;
    }

    public boolean isShowAssessments() {
        return showAssessments;
    }

    public void setAssessment(CompletionStats assessment) {
        this.assessment = assessment;
    }

    public void setDocuments(List documents) {
        this.documents = documents;
    }

    public void setEmployeeCount(int employeeCount) {
        this.employeeCount = employeeCount;
    }

    public void setShowAssessments(boolean showAssessments) {
        this.showAssessments = showAssessments;
    }

    public void setTraining(TrainingStats training) {
        this.training = training;
    }
}

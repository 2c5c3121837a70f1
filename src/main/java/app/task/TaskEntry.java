/*
 * Builds a serializable task from a JSON object string. Scalar settings are copied directly. Each
 * nested object (completion status, guidelines, assignment, revision, evaluation document,
 * free-text question, comments, signature, actual time) goes to its own parser as a string.
 * Supporting documents are parsed element by element into TaskAttachment records. Keys that are
 * missing or are not objects leave the matching field at its Java default. parseList applies parse
 * to each element of a JSON array.
 */
package app.task;

import core.schoox.utils.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String description;
    /**
     * timeTracked and allowSubmit are not read by parse; they change only through their setters.
     */
    private boolean timeTracked;
    private boolean allowSubmit;
    /**
     * No setter exists and parse never assigns it, so getPendingCount always returns 0.
     */
    private int pendingCount;
    /**
     * Has no getter; parse writes false before reading any JSON.
     */
    private boolean initialized;
    private boolean showEvaluation;
    private boolean timeTrackSignOffBlock;
    /**
     * Kept as raw text; getTrainingHours formats it on every read.
     */
    private String trainingHours;
    private TrackingSettings actualTime;
    private boolean simpleTask;
    private boolean noAssessment;
    private boolean performanceEnabled;
    private int performanceId;
    private String performanceName;
    /**
     * Stored as received; getPerformanceColor normalizes it on every read.
     */
    private String performanceColor;
    private boolean scoreEnabled;
    private int scoreValue;
    private boolean passFail;

    private TaskCompletionStatus completed;
    private TaskComment comment;
    private TaskGuidelines guidelines;
    private TaskRevised revised;
    private TaskEvaluation evaluation;
    private TaskAssignment assignment;
    private TaskOpenQuestion openQuestion;
    /**
     * Raw list of TaskAttachment. Entries can be null, and the list itself stays null when the
     * JSON has no supportingDocuments data array.
     */
    private ArrayList supportingDocuments;
    private SignatureSettings signature;

    /**
     * Returns a raw List of TaskEntry. A task that parse rejects is added as null. A
     * JSONException, for example from an element that is not an object, is logged and the tasks
     * gathered so far are returned, so [task, "x", task] gives one entry.
     */
    public static List parseList(String wsResult) {
        List tasks = new ArrayList();
        try {
            JSONArray jsArray = new JSONArray(wsResult);
            int count = jsArray.length();
            for (int i = 0; i < count; i++) {
                tasks.add(parse(jsArray.getJSONObject(i).toString()));
            }
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return tasks;
    }

    /**
     * Returns null for null input or on any exception. A supportingDocuments value that is not
     * an object, or that has no data array, is skipped and the rest of the task is kept.
     */
    public static TaskEntry parse(String wsResult) {
        if (wsResult == null)
            return null;
        TaskEntry taskEntry = new TaskEntry();
        taskEntry.setInitialized(false);
        try {
            // Each block below stands alone: a missing key skips only that block, so keys may
            // appear in any order or not at all.
            JSONObject jsObject = new JSONObject(wsResult);
            if (jsObject.has("id")) {
                // A missing or non-numeric id leaves 0.
                taskEntry.setId(jsObject.optInt("id"));
            }
            if (jsObject.has("showEvaluation")) {
                taskEntry.setShowEvaluation(jsObject.optBoolean("showEvaluation", false));
            }
            if (jsObject.has("timeTrackSignOffBlock")) {
                taskEntry.setTimeTrackSignOffBlock(jsObject.optBoolean("timeTrackSignOffBlock", false));
            }
            // trainingHours is taken as text even when the JSON holds a number, since optString
            // converts it; 1.5 becomes "1.5".
            if (jsObject.has("trainingHours") && jsObject.optString("trainingHours") != null) {
                taskEntry.setTrainingHours(jsObject.optString("trainingHours"));
            }
            if (jsObject.has("name") && jsObject.optString("name") != null) {
                taskEntry.setName(jsObject.optString("name"));
            }
            // Unlike TaskAssignment, only the exact lowercase text null is filtered here, so
            // "NULL" would be stored as the description. A skipped description stays null rather
            // than "".
            if (jsObject.has("description") && jsObject.optString("description") != null && !jsObject.optString("description").equals("null")) {
                taskEntry.setDescription(jsObject.optString("description"));
            }
            // The optJSONObject check ensures getJSONObject finds an object here. A completed
            // value that is an array or a string is ignored.
            if (jsObject.has("completed") && jsObject.optJSONObject("completed") != null) {
                taskEntry.setCompleted(TaskCompletionStatus.fromJson(jsObject.getJSONObject("completed").toString()));
            }
            if (jsObject.has("guidelines") && jsObject.optJSONObject("guidelines") != null) {
                taskEntry.setGuidelines(TaskGuidelines.parse(jsObject.optJSONObject("guidelines").toString()));
            }
            if (jsObject.has("assignment") && jsObject.optJSONObject("assignment") != null) {
                // TaskAssignment.parse returns null on its own failure. In that case assignment
                // can be null even when the key holds an object, and the rest of the task is still
                // kept.
                taskEntry.setAssignment(TaskAssignment.parse(jsObject.optJSONObject("assignment").toString()));
            }
            if (jsObject.has("revised") && jsObject.optJSONObject("revised") != null) {
                taskEntry.setRevised(TaskRevised.parse(jsObject.optJSONObject("revised").toString()));
            }
            // The JSON key evaluationDocument fills the evaluation field.
            if (jsObject.has("evaluationDocument") && jsObject.optJSONObject("evaluationDocument") != null) {
                taskEntry.setEvaluation(TaskEvaluation.fromJson(jsObject.optJSONObject("evaluationDocument").toString()));
            }
            // Like the other keys, this is null-checked, including its data array.
            if (jsObject.has("supportingDocuments") && jsObject.optJSONObject("supportingDocuments") != null
                    && jsObject.optJSONObject("supportingDocuments").optJSONArray("data") != null) {
                JSONArray supportingDocuments = jsObject.optJSONObject("supportingDocuments").optJSONArray("data");
                ArrayList supporting = new ArrayList();
                for (int i = 0; i < supportingDocuments.length(); i++) {
                    // optJSONObject returns null for a non-object element, and
                    // TaskAttachment.parse maps that null to null. So [{...}, 7] gives a two-entry
                    // list whose second entry is null.
                    supporting.add(TaskAttachment.parse(supportingDocuments.optJSONObject(i)));
                }
                taskEntry.setSupportingDocuments(supporting);
            }
            // The JSON key free fills openQuestion.
            if (jsObject.has("free") && jsObject.optJSONObject("free") != null) {
                taskEntry.setOpenQuestion(TaskOpenQuestion.parse(jsObject.optJSONObject("free").toString()));
            }
            if (jsObject.has("simpleTask")) {
                taskEntry.setSimpleTask(jsObject.optBoolean("simpleTask", false));
            }
            if (jsObject.has("noAssessment")) {
                taskEntry.setNoAssessment(jsObject.optBoolean("noAssessment", false));
            }
            // The performance key supplies id and name here and color in a later block.
            // performances, a separate key, supplies only the enabled flag. Each block tests its
            // key on its own, so splitting the reads does not change the result.
            if (jsObject.has("performance") && jsObject.optJSONObject("performance") != null) {
                JSONObject performance = jsObject.getJSONObject("performance");
                // performanceId stays 0 and performanceName null when absent.
                if (performance.has("id")) {
                    taskEntry.setPerformanceId(performance.optInt("id"));
                }
                if (performance.has("name") && performance.optString("name") != null) {
                    taskEntry.setPerformanceName(performance.optString("name"));
                }
            }
            if (jsObject.has("performances") && jsObject.optJSONObject("performances") != null) {
                JSONObject performance = jsObject.getJSONObject("performances");
                if (performance.has("enabled")) {
                    taskEntry.setPerformanceEnabled(performance.optBoolean("enabled", false));
                }
            }
            // Same performance object as above, read again for its color. A non-string color is
            // turned into its text form by optString.
            if (jsObject.has("performance") && jsObject.optJSONObject("performance") != null) {
                JSONObject performance = jsObject.getJSONObject("performance");
                if (performance.has("color")) {
                    taskEntry.setPerformanceColor(performance.optString("color"));
                }
            }
            // -1 marks a missing or null score
            if (jsObject.has("score") && !jsObject.isNull("score")) {
                // A present but non-numeric score such as "abc" reads as 0, not -1, because optInt
                // falls back to 0.
                taskEntry.setScoreValue(jsObject.optInt("score"));
            } else {
                taskEntry.setScoreValue(-1);
            }
            // scoreEnabled and passFail both default to false when scores is missing or not an
            // object.
            if (jsObject.has("scores") && jsObject.optJSONObject("scores") != null) {
                JSONObject scores = jsObject.getJSONObject("scores");
                if (scores.has("enabled")) {
                    taskEntry.setScoreEnabled(scores.optBoolean("enabled", false));
                }
                if (scores.has("passFail")) {
                    taskEntry.setPassFail(scores.optBoolean("passFail", false));
                }
            }

            // The JSON key is comments, plural. TaskComment.parse returns null on failure, leaving
            // comment null.
            if (jsObject.has("comments") && jsObject.optJSONObject("comments") != null) {
                taskEntry.setComment(TaskComment.parse(jsObject.optJSONObject("comments").toString()));
            }

            // signature and actualTime, like the other nested objects, are passed on as strings.
            // They are left null when their key is missing or not an object.
            if (jsObject.has("signature") && jsObject.optJSONObject("signature") != null) {
                taskEntry.setSignature(SignatureSettings.parse(jsObject.optJSONObject("signature").toString()));
            }

            if (jsObject.has("actualTime") && jsObject.optJSONObject("actualTime") != null) {
                taskEntry.setActualTime(TrackingSettings.parse(jsObject.optJSONObject("actualTime").toString()));
            }

            return taskEntry;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isTimeTracked() {
        return timeTracked;
    }

    public boolean isAllowSubmit() {
        return allowSubmit;
    }

    public boolean isShowEvaluation() {
        return showEvaluation;
    }

    public boolean isSimpleTask() {
        return simpleTask;
    }

    public boolean isTimeTrackSignOffBlock() {
        return timeTrackSignOffBlock;
    }

    public void setAssignment(TaskAssignment assignment) {
        this.assignment = assignment;
    }

    public void setComment(TaskComment comment) {
        this.comment = comment;
    }

    public void setCompleted(TaskCompletionStatus completed) {
        this.completed = completed;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEvaluation(TaskEvaluation evaluation) {
        this.evaluation = evaluation;
    }

    public void setGuidelines(TaskGuidelines guidelines) {
        this.guidelines = guidelines;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNoAssessment(boolean noAssessment) {
        this.noAssessment = noAssessment;
    }

    public void setOpenQuestion(TaskOpenQuestion openQuestion) {
        this.openQuestion = openQuestion;
    }

    public void setPassFail(boolean passFail) {
        this.passFail = passFail;
    }

    public void setPerformanceColor(String performanceColor) {
        this.performanceColor = performanceColor;
    }

    public void setPerformanceEnabled(boolean performanceEnabled) {
        this.performanceEnabled = performanceEnabled;
    }

    public void setPerformanceId(int performanceId) {
        this.performanceId = performanceId;
    }

    public void setPerformanceName(String performanceName) {
        this.performanceName = performanceName;
    }

    public void setRevised(TaskRevised revised) {
        this.revised = revised;
    }

    public void setScoreEnabled(boolean scoreEnabled) {
        this.scoreEnabled = scoreEnabled;
    }

    public void setScoreValue(int scoreValue) {
        this.scoreValue = scoreValue;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setTimeTracked(boolean timeTracked) {
        this.timeTracked = timeTracked;
    }

    public void setAllowSubmit(boolean allowSubmit) {
        this.allowSubmit = allowSubmit;
    }

    public void setShowEvaluation(boolean showEvaluation) {
        this.showEvaluation = showEvaluation;
    }

    public void setSignature(SignatureSettings signature) {
        this.signature = signature;
    }

    public void setSimpleTask(boolean simpleTask) {
        this.simpleTask = simpleTask;
    }

    public void setSupportingDocuments(ArrayList supportingDocuments) {
        this.supportingDocuments = supportingDocuments;
    }

    public void setActualTime(TrackingSettings actualTime) {
        this.actualTime = actualTime;
    }

    public void setTimeTrackSignOffBlock(boolean timeTrackSignOffBlock) {
        this.timeTrackSignOffBlock = timeTrackSignOffBlock;
    }

    public void setTrainingHours(String trainingHours) {
        this.trainingHours = trainingHours;
    }

    public TaskAssignment getAssignment() {
        return assignment;
    }

    public TaskComment getComment() {
        return comment;
    }

    public TaskCompletionStatus getCompleted() {
        return completed;
    }

    public String getDescription() {
        return description;
    }

    public TaskEvaluation getEvaluation() {
        return evaluation;
    }

    public TaskGuidelines getGuidelines() {
        return guidelines;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public TaskOpenQuestion getOpenQuestion() {
        return openQuestion;
    }

    public String getPerformanceColor() {
        // Normalized through AppUtils on each call; the raw stored value is not returned.
        return AppUtils.normalizeColor(performanceColor);
    }

    public int getPerformanceId() {
        return performanceId;
    }

    public String getPerformanceName() {
        return performanceName;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public TaskRevised getRevised() {
        return revised;
    }

    public int getScoreValue() {
        return scoreValue;
    }

    public SignatureSettings getSignature() {
        return signature;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this task.
     */
    public ArrayList getSupportingDocuments() {
        return supportingDocuments;
    }

    public TrackingSettings getActualTime() {
        return actualTime;
    }

    public String getTrainingHours() {
        return AppUtils.formatTrainingHours(trainingHours);
    }

    public boolean isPassFail() {
        return passFail;
    }

    public boolean isPerformanceEnabled() {
        return performanceEnabled;
    }

    public boolean isScoreEnabled() {
        return scoreEnabled;
    }

    @Override
    public String toString() {
        // Leaves out description, training hours, supporting documents, signature, actual time and
        // the time-track flags.
        return "S_Task{" + "id=" + id + ", name='" + name + '\'' + ", completed=" + completed + ", comment=" + comment + ", guidelines=" + guidelines +
                ", revised=" + revised + ", evaluation=" + evaluation + ", assignment=" + assignment + ", openQuestion=" + openQuestion + ", simpleTask=" +
                simpleTask + ", noAssessment=" + noAssessment + ", performanceEnabled=" + performanceEnabled + ", performanceId=" + performanceId +
                ", performanceName='" + performanceName + '\'' + ", scoreEnabled=" + scoreEnabled + ", scoreValue=" + scoreValue + ", passFail=" +
                passFail + '}';
    }
}

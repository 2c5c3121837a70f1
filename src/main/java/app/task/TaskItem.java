/*
 * Builds one TaskItem from a JSON object. The nested "assignment" and "revised" objects go to
 * their own parsers, and the flat fields get defaults when absent. Any exception during the build
 * is logged and the whole item becomes null, so callers get either a full item or nothing.
 */
package app.task;

import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class TaskItem {
    private TaskAssignment assignment;
    private TaskRevised revised;
    private String title;
    private String performance;
    private String comment;
    private String score;
    private long trainerDate;
    private long traineeDate;

    public static TaskItem parse(JSONObject object) {
        TaskItem task = new TaskItem();
        try {
            // getJSONObject throws when "assignment" or "revised" is missing or is not an object,
            // which drops the whole item. The nested object is turned back into text because those
            // parsers take a String.
            task.setAssignment(TaskAssignment.parse(String.valueOf(object.getJSONObject("assignment"))));
            task.setRevised(TaskRevised.parse(String.valueOf(object.getJSONObject("revised"))));
            task.setTitle(object.optString("taskTitle", ""));
            task.setPerformance(object.optString("performance", ""));
            task.setComment(object.optString("comment", ""));
            task.setScore(object.optString("score", ""));
            // -1 marks an absent date, keeping it apart from a stored 0.
            task.setTrainerDate(object.optLong("dateTrainer", -1));
            task.setTraineeDate(object.optLong("dateTrainee", -1));
            return task;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public long getTraineeDate() {
        return traineeDate;
    }

    public long getTrainerDate() {
        return trainerDate;
    }

    public String getPerformance() {
        return performance;
    }

    public String getScore() {
        return score;
    }

    public TaskAssignment getAssignment() {
        return assignment;
    }

    public TaskRevised getRevised() {
        return revised;
    }

    public String getTitle() {
        return title;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setTraineeDate(long traineeDate) {
        this.traineeDate = traineeDate;
    }

    public void setTrainerDate(long trainerDate) {
        this.trainerDate = trainerDate;
    }

    /**
     * Performance and score are stored as AppUtils.validString returns them, not as passed in; the
     * other string setters keep the raw value.
     */
    public void setPerformance(String performance) {
        this.performance = AppUtils.validString(performance);
    }

    public void setScore(String score) {
        this.score = AppUtils.validString(score);
    }

    public void setAssignment(TaskAssignment assignment) {
        this.assignment = assignment;
    }

    public void setRevised(TaskRevised revised) {
        this.revised = revised;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

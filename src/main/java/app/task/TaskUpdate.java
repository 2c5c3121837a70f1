/*
 * Parses the JSON response to a task completion update into a list item tied to a task id that the
 * caller supplies. It reads the response status and message. From data.task.completed it takes
 * completion flags, timestamps and a trainer name, and from data.completed it takes names and
 * timestamps. The inherited position slot is redirected to the status field, so setPosition and
 * getPosition read and write status.
 */
package app.task;

import core.schoox.utils.ListItem;

import org.json.JSONObject;

public class TaskUpdate extends ListItem {

    private int taskId;
    private int userId;
    /**
     * code and userId are never read from JSON; they change only through setCode and setUserId.
     */
    private int code;
    private int status;
    private String message;
    private boolean completedByStudent;
    private String studentName;
    /**
     * The two pairs of timestamps come from different places. studentTimestamp and
     * trainerTimestamp come from data.completed. byStudentTimestamp and byTrainerTimestamp come
     * from data.task.completed.byStudent and byTrainer.
     */
    private long studentTimestamp;
    private boolean completedByTrainer;
    private boolean byOther;
    /**
     * Taken from data.task.completed.byTrainer.name, whereas trainerName comes from
     * data.completed.trainer.
     */
    private String completedByTrainerName;
    private String trainerName;
    private long trainerTimestamp;
    private long byStudentTimestamp;
    private long byTrainerTimestamp;

    /**
     * taskId comes from the argument, not from the JSON, so a response is attached to whichever
     * task the caller names. Returns null for null input or any exception.
     */
    public static TaskUpdate parse(String wsResult, int taskId) {
        if (wsResult == null)
            return null;
        TaskUpdate taskUpdate = new TaskUpdate();
        // A parsed update always starts unselected.
        taskUpdate.setSelected(false);
        taskUpdate.setTaskId(taskId);
        try {
            JSONObject jsObject = new JSONObject(wsResult);
            if (jsObject.has("status")) {
                // Goes to status through the overridden setPosition: {"status":2} gives
                // getPosition() == 2, and a missing key leaves 0.
                taskUpdate.setPosition(jsObject.optInt("status", 0));
            }
            if (jsObject.has("message") && jsObject.optString("message") != null) {
                taskUpdate.setMessage(jsObject.optString("message", ""));
            }
            // Each level of the path is checked with optJSONObject. A missing or non-object level
            // skips everything under it without failing the parse.
            if (jsObject.has("data") && jsObject.optJSONObject("data") != null) {
                JSONObject data = jsObject.optJSONObject("data");
                if (data.has("task") && data.optJSONObject("task") != null) {
                    JSONObject task = data.optJSONObject("task");
                    if (task.has("completed") && task.optJSONObject("completed") != null) {
                        JSONObject completed = task.optJSONObject("completed");
                        if (completed.has("byStudent") && completed.optJSONObject("byStudent") != null) {
                            JSONObject byStudent = completed.optJSONObject("byStudent");
                            // optBoolean without a default yields false for a non-boolean value.
                            if (byStudent.has("value")) {
                                taskUpdate.setCompletedByStudent(byStudent.optBoolean("value"));
                            }
                            if (byStudent.has("timestamp")) {
                                taskUpdate.setByStudentTimestamp(byStudent.optLong("timestamp"));
                            }
                        }
                        // Example:
                        // {"byTrainer":{"value":true,"byOther":true,"timestamp":1700,"name":"X"}}
                        // sets completedByTrainer and byOther to true, byTrainerTimestamp to 1700
                        // and completedByTrainerName to X.
                        if (completed.has("byTrainer") && completed.optJSONObject("byTrainer") != null) {
                            JSONObject byTrainer = completed.optJSONObject("byTrainer");
                            if (byTrainer.has("value")) {
                                taskUpdate.setCompletedByTrainer(byTrainer.optBoolean("value"));
                            }
                            if (byTrainer.has("byOther")) {
                                taskUpdate.setByOther(byTrainer.optBoolean("byOther"));
                            }
                            if (byTrainer.has("timestamp")) {
                                taskUpdate.setByTrainerTimestamp(byTrainer.optLong("timestamp"));
                            }
                            if (byTrainer.has("name")) {
                                taskUpdate.setCompletedByTrainerName(byTrainer.optString("name"));
                            }
                        }
                    }
                }
                // data.completed is a sibling of data.task and is read even when data.task is
                // absent.
                if (data.has("completed") && data.optJSONObject("completed") != null) {
                    JSONObject completed = data.optJSONObject("completed");
                    if (completed.has("student") && completed.optString("student") != null) {
                        taskUpdate.setStudentName(completed.optString("student"));
                    }
                    if (completed.has("trainer") && completed.optString("trainer") != null) {
                        taskUpdate.setTrainerName(completed.optString("trainer"));
                    }
                    // optLong gives 0 for a present but non-numeric timestamp.
                    if (completed.has("studentTimestamp")) {
                        taskUpdate.setStudentTimestamp(completed.optLong("studentTimestamp"));
                    }
                    if (completed.has("trainerTimestamp")) {
                        taskUpdate.setTrainerTimestamp(completed.optLong("trainerTimestamp"));
                    }
                }
            }
            // Keys absent anywhere in the path leave their fields at 0, false or null; the result
            // is not null on this path.
            return taskUpdate;
        } catch (Exception e) {
            return null;
        }
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setByStudentTimestamp(long byStudentTimestamp) {
        this.byStudentTimestamp = byStudentTimestamp;
    }

    public void setCompletedByStudent(boolean completedByStudent) {
        this.completedByStudent = completedByStudent;
    }

    public void setByOther(boolean byOther) {
        this.byOther = byOther;
    }

    public void setByTrainerTimestamp(long byTrainerTimestamp) {
        this.byTrainerTimestamp = byTrainerTimestamp;
    }

    public void setCompletedByTrainer(boolean completedByTrainer) {
        this.completedByTrainer = completedByTrainer;
    }

    public void setCompletedByTrainerName(String completedByTrainerName) {
        this.completedByTrainerName = completedByTrainerName;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * This returns the status, not a list index: the row of a task update is its task id. See parse.
     */
    @Override
    public int getPosition() {
        return status;
    }

    @Override
    public void setPosition(int position) {
        this.status = position;
    }

    public long getStudentTimestamp() {
        return studentTimestamp;
    }

    public long getTrainerTimestamp() {
        return trainerTimestamp;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getUserId() {
        return userId;
    }

    public long getByStudentTimestamp() {
        return byStudentTimestamp;
    }

    public long getByTrainerTimestamp() {
        return byTrainerTimestamp;
    }

    public String getCompletedByTrainerName() {
        return completedByTrainerName;
    }

    public int getCode() {
        return code;
    }

    public boolean isCompletedByStudent() {
        return completedByStudent;
    }

    public boolean isCompletedByTrainer() {
        return completedByTrainer;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setStudentTimestamp(long studentTimestamp) {
        this.studentTimestamp = studentTimestamp;
    }

    public void setTrainerName(String trainerName) {
        this.trainerName = trainerName;
    }

    public void setTrainerTimestamp(long trainerTimestamp) {
        this.trainerTimestamp = trainerTimestamp;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }
}

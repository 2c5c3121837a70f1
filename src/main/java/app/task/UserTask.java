/*
 * Holds one user's view of a task list: role flags, a message, the task entries, the performance
 * categories and the completion details for student and trainer. parse reads a JSON reply with a
 * top-level "message" and a "data" object. It hands the "tasks" array to TaskEntry.parseList and
 * the "performances.data" array to TaskCategory.parseList. It returns null for null input or when
 * any step throws, so one malformed nested section discards the whole result rather than just that
 * part.
 */
package app.task;

import core.schoox.utils.ListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserTask extends ListItem
{
    private String message, completedStudent, completedTrainer;
    private long trainerTimestamp, studentTimestamp;
    private boolean trainer , reportingPermissions, previewMode, trainerSignIsRequired, trainerOnlySignIsRequired;
    /**
     * Both lists start empty, so a reply without these sections still gives non-null lists.
     */
    private List tasks = new ArrayList();
    private ArrayList performances = new ArrayList();

    public void setPreviewMode(boolean previewMode)
    {
        this.previewMode = previewMode;
    }

    public void setTasks(List tasks)
    {
        this.tasks = tasks;
    }

    public void setTrainer(boolean trainer)
    {
        this.trainer = trainer;
    }

    public void setTrainerOnlySignIsRequired(boolean trainerOnlySignIsRequired)
    {
        this.trainerOnlySignIsRequired = trainerOnlySignIsRequired;
    }

    public void setTrainerSignIsRequired(boolean trainerSignIsRequired)
    {
        this.trainerSignIsRequired = trainerSignIsRequired;
    }

    public long getStudentTimestamp()
    {
        return studentTimestamp;
    }

    public long getTrainerTimestamp()
    {
        return trainerTimestamp;
    }

    public ArrayList getPerformances()
    {
        return performances;
    }

    public List<TaskEntry> getTasks()
    {
        // Returns the stored list itself, so changes the caller makes to it also change this
        // object.
        return tasks;
    }

    public boolean getReportingPermissions()
    {
        return reportingPermissions;
    }

    public boolean getPreviewMode()
    {
        return previewMode;
    }

    public boolean getTrainer()
    {
        return trainer;
    }

    public boolean getTrainerOnlySignIsRequired()
    {
        return trainerOnlySignIsRequired;
    }

    public boolean getTrainerSignIsRequired()
    {
        return trainerSignIsRequired;
    }

    public void setCompletedStudent(String completedStudent)
    {
        this.completedStudent = completedStudent;
    }

    public void setStudentTimestamp(long studentTimestamp)
    {
        this.studentTimestamp = studentTimestamp;
    }

    @Override
    public String toString()
    {
        // Prints only the role flag, the tasks, the completion names and the message; timestamps,
        // permissions and performances are left out.
        return "S_UserTask{" +
                "isTrainer=" + trainer +
                ", tasks=" + tasks +
                ", completedStudent='" + completedStudent + '\'' +
                ", completedTrainer='" + completedTrainer + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

    public void setCompletedTrainer(String completedTrainer)
    {
        this.completedTrainer = completedTrainer;
    }

    public void setTrainerTimestamp(long trainerTimestamp)
    {
        this.trainerTimestamp = trainerTimestamp;
    }

    public void setReportingPermissions(boolean reportingPermissions)
    {
        this.reportingPermissions = reportingPermissions;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setPerformances(ArrayList performances)
    {
        this.performances = performances;
    }

    public static UserTask parse(String result)
    {
        if (result == null)
        {
            return null;
        }

        UserTask userTask = new UserTask();
        // setSelected comes from ListItem, so each parsed item starts unselected.
        userTask.setSelected(false);
        try
        {
            JSONObject object = new JSONObject(result);

            // A missing message and a JSON null, which optString returns as "null", both become
            // "".
            if(object.has("message") && object.optString("message") != null && !object.optString("message").equalsIgnoreCase("null"))
            {
                userTask.setMessage(object.optString("message"));
            }
            else
            {
                userTask.setMessage("");
            }

            // Without a "data" object the result has only the message, with false flags, zero
            // timestamps and empty lists.
            if (object.has("data") && object.optJSONObject("data") != null)
            {
                JSONObject object_data = object.getJSONObject("data");

                if (object_data.has("isTrainer"))
                {
                    userTask.setTrainer(object_data.optBoolean("isTrainer",false));
                }

                if (object_data.has("hasReportingPermissions"))
                {
                    userTask.setReportingPermissions(object_data.optBoolean("hasReportingPermissions",false));
                }

                if (object_data.has("previewMode"))
                {
                    userTask.setPreviewMode(object_data.optBoolean("previewMode",false));
                }

                // These two default to true when absent, unlike the flags above, which stay false.
                userTask.setTrainerSignIsRequired(object_data.optBoolean("trainerSignIsRequired",true));
                userTask.setTrainerOnlySignIsRequired(object_data.optBoolean("trainerOnlySignIsRequired",true));


                if (object_data.has("tasks"))
                {
                    // If "tasks" exists but is not an array, optJSONArray gives null, the toString
                    // call throws and parse returns null.
                    userTask.setTasks(TaskEntry.parseList(object_data.optJSONArray("tasks").toString()));
                }

                if (object_data.has("performances") && object_data.optJSONObject("performances") != null )
                {
                    // Likewise, a "performances" object that lacks a "data" array makes the whole
                    // parse return null.
                    userTask.setPerformances(TaskCategory.parseList(object_data.optJSONObject("performances").optJSONArray("data").toString()));
                }

                if (object_data.has("completed") && object_data.optJSONObject("completed") != null)
                {
                    JSONObject completed = object_data.getJSONObject("completed");

                    // Here a JSON null is kept as the text "null", unlike the message handling.
                    if (completed.has("student") && completed.optString("student") != null)
                    {
                        userTask.setCompletedStudent(completed.optString("student"));
                    }

                    if (completed.has("trainer") && completed.optString("trainer") != null)
                    {
                        userTask.setCompletedTrainer(completed.optString("trainer"));
                    }

                    if (completed.has("trainerTimestamp"))
                    {
                        // optLong gives 0 when the value cannot be read as a number.
                        userTask.setTrainerTimestamp(completed.optLong("trainerTimestamp"));
                    }

                    if (completed.has("studentTimestamp"))
                    {
                        userTask.setStudentTimestamp(completed.optLong("studentTimestamp"));
                    }
                }
            }

            return userTask;
        }
        catch (Exception e)
        {
            return null;
        }
    }

}

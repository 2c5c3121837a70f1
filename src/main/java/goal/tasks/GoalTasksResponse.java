/*
 * Parses one page of goal tasks from a JSON reply string: the tasks under data.tasks.data, the
 * more flag beside them and a canEdit flag under data.
 */
package goal.tasks;

import java.io.Serializable;
import java.util.ArrayList;

import core.schoox.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoalTasksResponse implements Serializable {

    private ArrayList tasks;
    private boolean more;
    private boolean canEdit;

    public GoalTasksResponse() {}

    /**
     * A missing data object, tasks object or tasks array throws, so the method logs and returns
     * null; a returned response therefore always has a non-null task list. Each element goes
     * through GoalTask.fromJson and is appended in array order, and more and canEdit default to
     * false.
     */
    public static GoalTasksResponse fromJson(String json){
        GoalTasksResponse response = new GoalTasksResponse();
        try {
            JSONObject object = new JSONObject(json).getJSONObject("data");
            response.setCanEdit(object.optBoolean("canEdit", false));
            JSONObject tasks = object.getJSONObject("tasks");
            response.setMore(tasks.optBoolean("more", false));
            JSONArray tasksArray = tasks.getJSONArray("data");
            ArrayList goalTasks = new ArrayList();
            if (tasksArray != null) {
                for (int i = 0; i < tasksArray.length(); i++) {
                    GoalTask task = GoalTask.fromJson(tasksArray.getJSONObject(i));
                    goalTasks.add(task);
                }
            }
            response.setTasks(goalTasks);
            return response;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    public ArrayList getTasks() {
        return tasks;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public boolean isMore() {
        return more;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public void setTasks(ArrayList tasks) {
        this.tasks = tasks;
    }
}

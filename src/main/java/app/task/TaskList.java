/*
 * Parses a reply whose "data" array holds task objects into a TaskList, calling TaskItem.parse
 * once per element in array order. A missing "data" array or a non-object element throws; the
 * exception is logged and the whole result becomes null.
 */
package app.task;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskList {
    private ArrayList tasks = new ArrayList<>();

    public static TaskList parse(String response) {
        TaskList result = new TaskList();
        try {
            JSONObject root = new JSONObject(response);
            JSONArray items = root.getJSONArray("data");
            ArrayList list = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                // An element that TaskItem.parse rejects is added as null, so list positions still
                // match the array.
                list.add(TaskItem.parse(items.getJSONObject(i)));
            }
            result.setTasks(list);
            return result;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public ArrayList getTasks() {
        return tasks;
    }

    public void setTasks(ArrayList tasks) {
        this.tasks = tasks;
    }

}

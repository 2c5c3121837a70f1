/*
 * Runs the same response text through two ApiJsonParser methods, storing one result as tasks and
 * the other as completions. A null response, or an exception from either parser, gives null, and
 * the exception is logged first.
 */
package app.task;

import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;

public class TaskSummaries {
    /**
     * Both lists start empty, but parse replaces them with whatever the parsers return.
     */
    private ArrayList tasks = new ArrayList<>();
    private ArrayList completions = new ArrayList<>();
    public static TaskSummaries parse(String response) {
        if (response == null) return null;
        TaskSummaries result = new TaskSummaries();
        try {
            result.setTasks(ApiJsonParser.parseJobDropdownList(response));
            result.setCompletions(ApiJsonParser.parseUnitDropdown(response));
            return result;
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
    }

    public ArrayList getTasks() {
        return tasks;
    }
    public ArrayList getCompletions() {
        return completions;
    }

    public void setTasks(ArrayList tasks) {
        this.tasks = tasks;
    }
    public void setCompletions(ArrayList completions) {
        this.completions = completions;
    }
}

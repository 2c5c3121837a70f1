/*
 * Sends a goal task's fields to the server and hands the saved GoalTask to a LiveData. The
 * constructor takes the task fields as strings. The background step adds the academy and user ids
 * from Application_Schoox, builds the JSON body, posts it and reads data.task from the reply. The
 * main-thread callbacks set the parsed task, or null on any failure or cancel.
 */
package core.schoox.goalCard;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import goal.tasks.GoalTask;

import org.json.JSONException;
import org.json.JSONObject;

class SaveTaskTask extends AsyncTask {
    String url = AppUtils.baseUrl + "ajax/goals/actions.php?action=saveTask&page=goalTask";
    private long goalId;
    private String title, description, dueDate, taskId, completed;
    private MutableLiveData callback;

    /**
     * After dueDate the arguments are taskId, then completed; swapping them would send the task id
     * as the completed value and the reverse.
     */
    SaveTaskTask(long _goalId, String _title, String _description, String _dueDate, String _taskId, String _completed, MutableLiveData _callback) {
        goalId = _goalId;
        title = _title;
        description = _description;
        dueDate = _dueDate;
        completed = _completed;
        taskId = _taskId;
        callback = _callback;
    }

    protected GoalTask requestSaveTask(String... strings) {
        try {
            int acadId = Application_Schoox.getInstance().getAcademy().getId();
            long userId = Application_Schoox.getInstance().getUserId();

            JSONObject postObj = new JSONObject();
            try {
                postObj.put("acadId", String.valueOf(acadId));
                postObj.put("goalId", goalId);
                postObj.put("tab", "tasks");
                postObj.put("userId", userId);
                // A null title, description or dueDate drops that key, since org.json's put with a
                // null value removes the mapping; an empty string is still sent.
                postObj.put("title", title);
                postObj.put("description", description);
                postObj.put("dueDate", dueDate);
                // completed and id are added only when AppUtils.nullIfEmpty returns non-null for
                // them; otherwise those keys are absent from the body.
                if (AppUtils.nullIfEmpty(completed) != null) {
                    postObj.put("completed", completed);
                }
                if (AppUtils.nullIfEmpty(taskId) != null) {
                    postObj.put("id", taskId);
                }
            } catch (JSONException e) {
                AppUtils.logException(e);
                return null;
            }

            //EXECUTE POST REQUEST
            String res = ApiService.INSTANCE.doPostRequest(url, 0, null, postObj.toString(), true);

            //IF THE RESULT IS NULL FINISH
            if ((res == null) || (res.equalsIgnoreCase("")))
                return null;

            // A reply lacking data or data.task throws JSONException, caught below, so the
            // observer receives null.
            return GoalTask.fromJson(new JSONObject(res).getJSONObject("data").getJSONObject("task"));
        } catch (NullPointerException | JSONException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return requestSaveTask(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((GoalTask) result);
    }

    protected void deliverResult(GoalTask data) {
        super.onPostExecute(data);
        callback.setValue(data);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancellation sets null, the same value as a failed save.
        callback.setValue(null);
    }
}

/*
 * Marks one goal task complete on the server and hands the updated task back through a LiveData.
 * The constructor stores the goal id, task id and LiveData. doInBackground builds a JSON body from
 * them plus the academy and user ids held by Application_Schoox, posts it and parses the reply off
 * the main thread. onPostExecute or onCancelled then sets the LiveData on the main thread, and
 * every failure path sets null.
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

class CompleteTaskTask extends AsyncTask {

    private long goalId;
    private String taskId;
    private MutableLiveData callback;
    String url = AppUtils.baseUrl + "ajax/goals/actions.php?action=completeTask&page=goalTask";

    CompleteTaskTask(long _goalId, String _taskId, MutableLiveData _callback) {
        goalId = _goalId;
        taskId = _taskId;
        callback = _callback;
    }

    protected GoalTask requestCompleteTask(String... strings) {
        try {
            int acadId = Application_Schoox.getInstance().getAcademy().getId();
            long userId = Application_Schoox.getInstance().getUserId();

            JSONObject postObj = new JSONObject();
            try {
                postObj.put("acadId", String.valueOf(acadId));
                postObj.put("goalId", goalId);
                postObj.put("tab", "tasks");
                postObj.put("userId", userId);
                postObj.put("id", taskId);
            } catch (JSONException e) {
                AppUtils.logException(e);
                return null;
            }

            //EXECUTE POST REQUEST
            String res = ApiService.INSTANCE.doPostRequest(url, 0, null, postObj.toString(), true);

            //IF THE RESULT IS NULL FINISH
            if ((res == null) || (res.equalsIgnoreCase("")))
                return null;

            // The task must sit at data.task in the reply; a missing or non-object key throws
            // JSONException, caught below, and the observer receives null.
            return GoalTask.fromJson(new JSONObject(res).getJSONObject("data").getJSONObject("task"));
        } catch (NullPointerException | JSONException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The execute arguments are copied to a String array only to fit the request method's
        // signature, which never reads them; all inputs come from the constructor.
        return requestCompleteTask(java.util.Arrays.copyOf(objects, objects.length, String[].class));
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
        // Cancellation also sets null, so an observer waiting on this LiveData still gets a value.
        callback.setValue(null);
    }
}

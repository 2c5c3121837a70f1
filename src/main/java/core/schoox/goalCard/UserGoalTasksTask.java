/*
 * Loads one page of a goal's tasks and hands the parsed GoalTasksResponse to a LiveData. The
 * constructor fixes the goal id, page offset, LiveData and optional extra parameters. The
 * background step builds a map of request parameters, posts it and parses the reply. The
 * main-thread callbacks set the result, or null on an empty reply, a caught failure or a cancel.
 */
package core.schoox.goalCard;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

import goal.tasks.GoalTasksResponse;

class UserGoalTasksTask extends AsyncTask {

    private long goalId;
    private int offset;
    private MutableLiveData callback;
    private HashMap extraParams;
    String url = AppUtils.baseUrl + "ajax/goals/actions.php?action=getUserGoalTasks&page=goalTask";

    UserGoalTasksTask(long _goalId, int _offset, MutableLiveData _callback, HashMap _extraParams) {
        goalId = _goalId;
        offset = _offset;
        callback = _callback;
        extraParams = _extraParams;
    }

    protected GoalTasksResponse requestTasks(String... strings) {
        try {
            int acadId = Application_Schoox.getInstance().getAcademy().getId();

            // Parameters travel as a map, with mode 1 and no JSON body, whereas every other task
            // in this package passes mode 0 and a JSON string. Each value set here is a string;
            // for example, goal id 15 becomes "15".
            HashMap content = new HashMap();

            content.put("acadId", String.valueOf(acadId));
            content.put("goalId", String.valueOf(goalId));
            content.put("offset", String.valueOf(offset));

            // tab is added only when extras are given, and putAll runs after it. An extra key such
            // as tab or offset therefore replaces the value set above; for example, extras holding
            // offset "20" override an offset of 0 from the constructor.
            if (extraParams != null) {
                content.put("tab", "tasks");
                content.putAll(extraParams);
            }

            //EXECUTE POST REQUEST
            String res = ApiService.INSTANCE.doPostRequest(url, 1, content, null, true);

            //IF THE RESULT IS NULL FINISH
            if ((res == null) || (res.equalsIgnoreCase(""))) {
                return null;
            }

            // The whole reply goes to GoalTasksResponse.fromJson, and only NullPointerException is
            // caught here.
            return GoalTasksResponse.fromJson(res);
        } catch (NullPointerException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return requestTasks(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((GoalTasksResponse) result);
    }

    protected void deliverResult(GoalTasksResponse data) {
        super.onPostExecute(data);
        callback.setValue(data);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled load sets null, the same value as an empty reply.
        callback.setValue(null);
    }
}

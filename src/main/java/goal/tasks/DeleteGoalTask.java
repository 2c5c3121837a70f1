/*
 * Deletes a goal on a background thread and delivers the parsed reply to a LiveData.
 * doInBackground calls deleteGoal, which sends the view type, goal id and the user's academy id in
 * one POST to the deleteGoal action. A non-empty reply is parsed with GoalCreateResponse.fromJson;
 * a null or empty reply, or a NullPointerException, gives null. The result reaches the callback
 * through onPostExecute, and cancellation posts null instead, so observers treat null as failure.
 */
package goal.tasks;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class DeleteGoalTask extends AsyncTask<String, Void, GoalCreateResponse> {

    private HashMap<String, Object> params = new HashMap<>();
    private long goalId;
    /**
     * View type passed as given to the server with the delete request.
     */
    private String viewType;

    private MutableLiveData<GoalCreateResponse> callback;


    public DeleteGoalTask(MutableLiveData<GoalCreateResponse> callback, String viewType, long goalId) {
        this.callback = callback;
        this.goalId = goalId;
        this.viewType = viewType;
    }


    protected GoalCreateResponse deleteGoal(String... arg) {

        try {

            int acadId = Application_Schoox.getInstance().getUser().getAcademyId();

            String url = AppUtils.baseUrl + "ajax/goals/actions.php?action=deleteGoal&page=goal";

            params.put("viewType", viewType);
            params.put("goalId", String.valueOf(goalId));
            params.put("acadId", String.valueOf(acadId));

            String response = ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);
            // Empty replies count as failure, so fromJson only sees non-empty text.
            if (response != null && !response.equalsIgnoreCase("")) {

                return GoalCreateResponse.fromJson(response);

            }

        } catch (NullPointerException e) {
            // Only NullPointerException is caught; the method then returns null, while any other
            // exception escapes doInBackground.
            AppUtils.logException(e);
        }

        return null;

    }


    @Override
    protected GoalCreateResponse doInBackground(String... arg) {
        return deleteGoal(arg);
    }


    @Override
    protected void onPostExecute(GoalCreateResponse result) {
        deliverResult(result);
    }


    protected void deliverResult(GoalCreateResponse result) {
        super.onPostExecute(result);

        // Posted to the main thread; the value is null whenever the request failed.
        callback.postValue(result);

    }


    @Override
    protected void onCancelled() {

        super.onCancelled();

        callback.postValue(null);

    }

}

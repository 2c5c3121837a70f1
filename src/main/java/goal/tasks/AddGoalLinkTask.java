/*
 * Attaches a link to a goal on a background thread and hands the parsed reply to a LiveData.
 * doInBackground calls addLink, which fills the form fields, sends one POST through ApiService and
 * parses a non-empty reply with GoalLinkResponse.fromJson. A null or empty reply, or a
 * NullPointerException, yields null. onPostExecute then posts the result to the callback, and
 * onCancelled posts null, so observers receive null both for failure and for cancellation.
 */
package goal.tasks;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class AddGoalLinkTask extends AsyncTask<String, Void, GoalLinkResponse> {

    /**
     * Form fields filled inside addLink; since an AsyncTask instance can be executed only once,
     * the map is filled once per task.
     */
    private HashMap<String, Object> params = new HashMap<>();

    private String link;
    private long goalId;

    private MutableLiveData<GoalLinkResponse> callback;


    public AddGoalLinkTask(MutableLiveData<GoalLinkResponse> callback, String link, long goalId) {
        this.callback = callback;
        this.goalId = goalId;
        this.link = link;
    }


    protected GoalLinkResponse addLink(String... arg) {

        try {

            int acadId = Application_Schoox.getInstance().getUser().getAcademyId();

            String url = AppUtils.baseUrl + "ajax/goals/actions.php?action=addAttachedLink";

            params.put("page", "dashboard");
            params.put("tab", "links");
            params.put("link", link);
            params.put("goalId", String.valueOf(goalId));
            params.put("acadId", String.valueOf(acadId));

            String response = ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);

            // An empty reply is treated like no reply, so fromJson is never given an empty string.
            if (response != null && !response.equalsIgnoreCase("")) {

                return GoalLinkResponse.fromJson(response);

            }

        } catch (NullPointerException e) {
            // Only NullPointerException is caught here; the method then falls through to return
            // null, and any other exception escapes doInBackground.
            AppUtils.logException(e);
        }

        return null;

    }


    @Override
    protected GoalLinkResponse doInBackground(String... arg) {
        return addLink(arg);
    }


    @Override
    protected void onPostExecute(GoalLinkResponse result) {
        deliverResult(result);
    }


    protected void deliverResult(GoalLinkResponse result) {
        super.onPostExecute(result);

        // postValue hands the value to the main thread, so observers get the parsed response or
        // null.
        callback.postValue(result);

    }


    @Override
    protected void onCancelled() {

        super.onCancelled();

        callback.postValue(null);
    }

}

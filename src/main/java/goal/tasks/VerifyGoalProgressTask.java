/*
 * Asks the server on a background thread to verify a goal's progress and reports the outcome
 * through a MutableLiveData. verifyProgress builds the request from the goal id, the current
 * academy and the origin page and reads data.verified from the reply. deliverResult posts that
 * value to the callback, and onCancelled posts null.
 */
package goal.tasks;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

import org.json.JSONObject;

public class VerifyGoalProgressTask extends AsyncTask<String, Integer, Boolean> {
    private HashMap params = new HashMap();
    private MutableLiveData callback;
    private long goalId;
    private String originPage;

    public VerifyGoalProgressTask(MutableLiveData callback, long goalId, String originPage) {
        this.callback = callback;
        this.goalId = goalId;
        this.originPage = originPage;
    }

    @Override
    protected Boolean doInBackground(String... url) {
        return verifyProgress(url);
    }

    protected Boolean verifyProgress(String... strings) {
        try {

            // Looked up on each run; if this lookup throws, the exception is caught below and the
            // callback receives null.
            int acadId = Application_Schoox.getInstance().getAcademy().getId();

            String url = AppUtils.baseUrl + "ajax/goals/actions.php?";
            params.put("goalId", String.valueOf(goalId));
            params.put("acadId", String.valueOf(acadId));
            params.put("action", "verifyGoalProgress");
            params.put("page", "goal");
            params.put("tab", "about");
            params.put("originPage", originPage);

            String jsonLoginResponse = ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);
            // Three outcomes reach the callback: true or false from data.verified (false when the
            // key is absent), or null for an empty reply, a reply without data, malformed JSON or
            // a cancelled run.
            Boolean result = ((jsonLoginResponse == null) || (jsonLoginResponse.equalsIgnoreCase(""))) ? null :
                new JSONObject(jsonLoginResponse).getJSONObject("data").optBoolean("verified", false);
            return  result;
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        deliverResult(aBoolean);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback.postValue(null);
    }

    protected void deliverResult(Boolean verified) {
        super.onPostExecute(verified);
        callback.postValue(verified);
    }
}

/*
 * Fetches one goal's card data from the server and hands the parsed Goal to a LiveData. The
 * constructor takes the goal id and LiveData. The background step adds the academy and user ids
 * from Application_Schoox, posts a JSON body and parses the whole reply with Goal.fromJson. The
 * main-thread callbacks set the result, or null on an empty reply, a caught failure or a cancel.
 */
package core.schoox.goalCard;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import app.model2.Goal;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import org.json.JSONException;
import org.json.JSONObject;

class GoalCardTask extends AsyncTask {
    private String url = AppUtils.baseUrl + "mobile/goals.php?action=getGoalCard";
    private long goalId;
    private MutableLiveData callback;

    GoalCardTask(long goalId, MutableLiveData callback) {
        this.goalId = goalId;
        this.callback = callback;
    }

    protected Goal requestGoalCard(String... strings) {
        try {
            int acadId = Application_Schoox.getInstance().getAcademy().getId();
            long userId = Application_Schoox.getInstance().getUserId();

            JSONObject postObj = new JSONObject();
            try {
                postObj.put("acadId", String.valueOf(acadId));
                postObj.put("goalId", goalId);
                // This endpoint receives the user as user_id, while the goal task actions in this
                // package send userId.
                postObj.put("user_id", userId);
            } catch (JSONException e) {
                AppUtils.logException(e);
                return null;
            }

            //EXECUTE POST REQUEST
            String res = ApiService.INSTANCE.doPostRequest(url, 0, null, postObj.toString(), true);

            //IF THE RESULT IS NULL FINISH
            if ((res == null) || (res.equalsIgnoreCase("")))
                return null;

            // The whole reply string goes to Goal.fromJson; this method catches only
            // NullPointerException, so any other exception from that parse is not handled here.
            return Goal.fromJson(res);
        } catch (NullPointerException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return requestGoalCard(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Goal) result);
    }

    protected void deliverResult(Goal data) {
        super.onPostExecute(data);
        callback.setValue(data);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancellation sets null, the same value an empty reply produces.
        callback.setValue(null);
    }
}

/*
 * Saves a new value for a goal and hands the server's GoalProgress to a LiveData. The
 * constructor's flag decides whether the value is sent as a current value or as progress. The
 * background step builds the JSON body with the academy id, goal id and view type, posts it and
 * parses the reply. The main-thread callbacks set the result, or null on failure or cancel.
 */
package core.schoox.goalCard;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import goal.tasks.GoalProgress;

import org.json.JSONException;
import org.json.JSONObject;

class SaveGoalValueTask extends AsyncTask {
    String url = AppUtils.baseUrl + "ajax/goals/actions.php?action=saveGoalCurrentValue&page=dashboard";
    private long goalId;
    private String value, viewType;
    private MutableLiveData callback;
    private boolean isCurrentValue;

    SaveGoalValueTask(boolean _isCurrentValue, long _goalId, String _value, String _viewType, MutableLiveData _callback) {
        this.goalId = _goalId;
        this.value = _value;
        this.viewType = _viewType;
        this.callback = _callback;
        isCurrentValue = _isCurrentValue;
    }

    protected GoalProgress requestSaveValue(String... strings) {
        try {
            int acadId = Application_Schoox.getInstance().getAcademy().getId();

            JSONObject postObj = new JSONObject();
            try {
                postObj.put("acadId", String.valueOf(acadId));
                postObj.put("goalId", goalId);
                // Exactly one value key is sent. With value "40", true posts current_value "40"
                // and false posts progress "40"; the value stays a string either way.
                if (isCurrentValue) {
                    postObj.put("current_value", value);
                } else {
                    postObj.put("progress", value);
                }
                // A null viewType drops the key, since org.json's put with a null value removes
                // the mapping.
                postObj.put("viewType", viewType);
            } catch (JSONException e) {
                AppUtils.logException(e);
                return null;
            }

            //EXECUTE POST REQUEST
            String res = ApiService.INSTANCE.doPostRequest(url, 0, null, postObj.toString(), true);

            //IF THE RESULT IS NULL FINISH
            if ((res == null) || (res.equalsIgnoreCase("")))
                return null;

            // The whole reply goes to GoalProgress.fromJson, and only NullPointerException is
            // caught here.
            return GoalProgress.fromJson(res);
        } catch (NullPointerException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return requestSaveValue(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((GoalProgress) result);
    }

    protected void deliverResult(GoalProgress data) {
        super.onPostExecute(data);
        callback.setValue(data);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancellation sets null, matching the failure result.
        callback.setValue(null);
    }
}

/*
 * Deletes one goal task on the server and reports the outcome through a LiveData as a Boolean.
 * Goal id, task id and LiveData come from the constructor. The background step adds the academy
 * and user ids from Application_Schoox, posts the JSON body and reads the reply, and the
 * main-thread callbacks set the LiveData.
 */
package core.schoox.goalCard;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteTaskTask extends AsyncTask {

    private long goalId;
    private String taskId;
    private MutableLiveData callback;
    String url = AppUtils.baseUrl + "ajax/goals/actions.php?action=deleteTask&page=goalTask";

    DeleteTaskTask(long _goalId, String _taskId, MutableLiveData _callback) {
        goalId = _goalId;
        taskId = _taskId;
        callback = _callback;
    }

    protected Boolean requestDeleteTask(String... strings) {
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

            // Three outcomes reach the observer: true; false when data has no status or it cannot
            // be read as a boolean, since optBoolean then returns its default; and null when the
            // request fails or data is missing.
            return new JSONObject(res).getJSONObject("data").optBoolean("status", false);
        } catch (NullPointerException | JSONException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // requestDeleteTask ignores the copied execute arguments; only constructor values are
        // used.
        return requestDeleteTask(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Boolean) result);
    }

    protected void deliverResult(Boolean data) {
        super.onPostExecute(data);
        callback.setValue(data);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled delete sets null, the same value a failed request produces.
        callback.setValue(null);
    }
}

/*
 * Loads one page of a goal's chat and hands the parsed response to a LiveData. The constructor
 * fixes the goal id, page offset, whether system messages are included, and the LiveData. The
 * background step posts these with the academy id from Application_Schoox and parses the reply
 * with ChatMessagesResponse.fromJson. The main-thread callbacks set the result or null.
 */
package core.schoox.goalCard;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import goal.tasks.ChatMessagesResponse;

import org.json.JSONException;
import org.json.JSONObject;

class GoalChatTask extends AsyncTask {

    private long goalId;
    private int offset;
    private MutableLiveData callback;
    private boolean includeSystem;
    String url = AppUtils.baseUrl + "mobile/goals.php?action=getGoalChat";

    GoalChatTask(long goalId, int _offset, boolean _includeSystem, MutableLiveData _callback) {
        this.goalId = goalId;
        offset = _offset;
        callback = _callback;
        includeSystem = _includeSystem;
    }

    protected ChatMessagesResponse requestChat(String... strings) {
        try {
            // No user id is sent; only the academy and goal go with the paging options.
            int acadId = Application_Schoox.getInstance().getAcademy().getId();

            JSONObject postObj = new JSONObject();
            try {
                postObj.put("acadId", String.valueOf(acadId));
                postObj.put("goalId", goalId);
                // offset is sent as a string, for example 20 becomes "20", while includeSystem
                // stays a JSON boolean.
                postObj.put("offset", String.valueOf(offset));
                postObj.put("includeSystem", includeSystem);
            } catch (JSONException e) {
                AppUtils.logException(e);
                return null;
            }

            //EXECUTE POST REQUEST
            String res = ApiService.INSTANCE.doPostRequest(url, 0, null, postObj.toString(), true);

            //IF THE RESULT IS NULL FINISH
            if ((res == null) || (res.equalsIgnoreCase("")))
                return null;

            // Only NullPointerException is caught around this parse, so any other exception from
            // ChatMessagesResponse.fromJson is not handled here.
            return ChatMessagesResponse.fromJson(res);
        } catch (NullPointerException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return requestChat(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ChatMessagesResponse) result);
    }

    protected void deliverResult(ChatMessagesResponse data) {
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

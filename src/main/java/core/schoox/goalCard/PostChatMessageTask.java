/*
 * Posts one chat message on a goal and hands the message returned by the server to a LiveData.
 * Goal id, text, recipient and LiveData come from the constructor. The background step adds the
 * academy id, posts the JSON body and reads data.message from the reply. The main-thread callbacks
 * set the parsed ChatMessage, or null on any failure or cancel.
 */
package core.schoox.goalCard;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import goal.tasks.ChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

class PostChatMessageTask extends AsyncTask {

    private long goalId, to;
    private String text;
    private MutableLiveData callback;
    String url = AppUtils.baseUrl + "ajax/goals/actions.php?action=postChatMessage&page=chat";

    PostChatMessageTask(long _goalId, String _text, long _to, MutableLiveData _callback) {
        goalId = _goalId;
        text = _text;
        to = _to;
        callback = _callback;
    }

    protected ChatMessage requestPostMessage(String... strings) {
        try {
            int acadId = Application_Schoox.getInstance().getAcademy().getId();

            JSONObject postObj = new JSONObject();
            try {
                postObj.put("acadId", String.valueOf(acadId));
                postObj.put("goalId", goalId);
                // A null text leaves the key out, since org.json's put with a null value removes
                // the mapping.
                postObj.put("text", text);
                // to goes as a JSON number; no sender id is placed in the body.
                postObj.put("to", to);
            } catch (JSONException e) {
                AppUtils.logException(e);
                return null;
            }

            //EXECUTE POST REQUEST
            String res = ApiService.INSTANCE.doPostRequest(url, 0, null, postObj.toString(), true);

            //IF THE RESULT IS NULL FINISH
            if ((res == null) || (res.equalsIgnoreCase("")))
                return null;
            // A reply lacking data or data.message throws JSONException, caught below, so the
            // observer receives null.
            return ChatMessage.fromJson(new JSONObject(res).getJSONObject("data").getJSONObject("message"));
        } catch (NullPointerException | JSONException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return requestPostMessage(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ChatMessage) result);
    }

    protected void deliverResult(ChatMessage data) {
        super.onPostExecute(data);
        callback.setValue(data);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback.setValue(null);
    }
}

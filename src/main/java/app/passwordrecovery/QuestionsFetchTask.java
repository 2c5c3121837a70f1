/*
 * Fetches the password-recovery questions for one acadId and userId off the main thread and hands
 * them to a QuestionsCallback. doInBackground posts a JSON body to the questions endpoint and
 * parses the reply into RecoveryData. onPostExecute then reports success for a non-null result and
 * failure otherwise. On cancellation AsyncTask skips onPostExecute, and the callback's onCancelled
 * is called instead.
 */
package app.passwordrecovery;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsFetchTask extends AsyncTask<String, String, RecoveryData> {

    private final QuestionsCallback callback;

    private String acadId;
    private String userId;


    public QuestionsFetchTask(QuestionsCallback callback, String acadId, String userId) {
        this.callback = callback;

        this.acadId = acadId;
        this.userId = userId;
    }


    /**
     * A JSONException from put is logged, and the partly filled object is still returned, so the
     * request is sent with whatever keys were already set.
     */
    private JSONObject buildRequestBody() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("acadId", acadId);
            jsonObject.put("answering", true);
            jsonObject.put("userId", userId);

        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return jsonObject;
    }


    protected RecoveryData fetchQuestions(String... params) {

        String url = AppUtils.baseUrl + "ajax/questions/actions.php?action=getPasswordRecoveryQuestions";
        // params are ignored; the body comes from the constructor fields. A response that cannot
        // be parsed, including null, makes RecoveryData.fromJson return null, which deliverResult
        // reports as onFailure.
        String response = ApiService.INSTANCE.doPostRequest(url, 0, null, buildRequestBody().toString(), true);
        return RecoveryData.fromJson(response);
    }

    protected void deliverResult(RecoveryData result) {
        super.onPostExecute(result);
        try {
            // An exception thrown inside the callback's onSuccess is caught and reported as
            // onFailure, so one run can reach both callback methods.
            if (result != null) {
                callback.onSuccess(this, result);
            } else {
                callback.onFailure(this, null);
            }
        } catch (Exception e) {
            callback.onFailure(this, null);
        }
    }

    @Override
    protected RecoveryData doInBackground(String... params) {
        return fetchQuestions(params);
    }

    @Override
    protected void onCancelled() {
        callback.onCancelled(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(RecoveryData result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

}

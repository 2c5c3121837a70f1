/*
 * Sends a user's recovery answers, and optionally a password, to the save endpoint off the main
 * thread, and reports the raw response string to an AnswersCallback. The request body is built
 * from the constructor fields when doInBackground runs; params are not used. A non-null response
 * counts as success without any parsing, so interpreting the reply is left to the callback. A null
 * response counts as failure, and a cancelled task reaches onCancelled instead.
 */
package app.passwordrecovery;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveAnswersTask extends AsyncTask<String, String, String> {

    private final AnswersCallback callback;

    private String acadId;
    private String userId;
    private String password;

    /**
     * Raw list whose elements must all be RecoveryAnswer: buildRequestBody casts each item, and
     * only JSONException is caught there, so a ClassCastException escapes.
     */
    private ArrayList answers;
    private boolean skipPassword;

    public SaveAnswersTask(AnswersCallback callback, String acadId, String userId, String password, ArrayList answers, boolean skipPassword) {
        this.callback = callback;

        this.acadId = acadId;
        this.userId = userId;
        this.password = password;
        this.answers = answers;
        this.skipPassword = skipPassword;
    }


    private JSONObject buildRequestBody() {

        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("acadId", acadId);

            jsonObject.put("userId", userId);

            // The answers are sent with answering 0, while the questions fetch sends answering
            // true.
            jsonObject.put("answering", 0);

            JSONArray jAnswers = new JSONArray();

            // The questions array keeps the list order, one object per answer, each holding the
            // question id and the answer text.
            for (int i = 0; i < answers.size(); i++) {

                JSONObject answerJson = new JSONObject();

                answerJson.put("question", ((RecoveryAnswer) answers.get(i)).getQuestion());
                answerJson.put("answer", ((RecoveryAnswer) answers.get(i)).getAnswer());

                jAnswers.put(answerJson);
            }
            jsonObject.put("questions", jAnswers);

            // With skipPassword set, the password key is left out of the body entirely instead of
            // being sent as null.
            if (!skipPassword)
                jsonObject.put("password", password);


        } catch (JSONException e) {
            AppUtils.logException(e);
        }

        return jsonObject;

    }


    protected String submitAnswers(String... params) {
        String url = AppUtils.baseUrl + "ajax/questions/actions.php?action=saveUserPasswordRecoveryAnswers";

        // The body is serialized once per run, from the field values at the time the background
        // thread runs.
        String response = ApiService.INSTANCE.doPostRequest(url, 0, null, buildRequestBody().toString(), true);

        return response;
    }

    protected void deliverResult(String result) {
        super.onPostExecute(result);

        try {
            // An exception thrown from onSuccess is caught and reported as onFailure, so the
            // callback may get both calls for one run.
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
    protected String doInBackground(String... params) {
        return submitAnswers(params);
    }

    @Override
    protected void onCancelled() {
        callback.onCancelled(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


}

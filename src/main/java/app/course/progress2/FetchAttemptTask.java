/*
 * Requests one exam attempt for a user from the server off the main thread and passes the raw
 * response to an AttemptTaskListener. doInBackground calls fetchAttempt, which posts the JSON
 * built by buildRequestJson. onPostExecute then routes a non-null string to onSuccess and a null
 * one to onFailure. Cancellation is reported through onCancelled.
 */
package app.course.progress2;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchAttemptTask extends AsyncTask {

    private AttemptTaskListener listener;
    private int academyId;
    private long userId;
    private long attemptId;

    FetchAttemptTask(AttemptTaskListener listener,
                     int academyId,
                     long userId,
                     long attemptId) {
        this.listener = listener;
        this.academyId = academyId;
        this.userId = userId;
        this.attemptId = attemptId;
    }

    /**
     * A JSONException is logged, and the partly filled object is still posted.
     */
    private JSONObject buildRequestJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("exam_id", academyId);
            json.put("user_id", userId);
            json.put("attemptId", attemptId);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return json;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Any non-String argument makes this typed copy throw ArrayStoreException.
        return fetchAttempt(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    protected String fetchAttempt(String... params) {

        String requestUrl;

        requestUrl = AppUtils.baseUrl + "mobile/exams2.php?action=dashboard_get_exam_attempt";

        return ApiService.INSTANCE.doPostRequest(requestUrl, 0, null, buildRequestJson().toString(), true);
    }

    @Override
    protected void onPostExecute(final Object result) {
        deliverResult((String) result);
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

    }

    @Override
    protected void onCancelled() {
        // Called on the main thread instead of onPostExecute once the task is cancelled.
        listener.onCancelled(this);
        super.onCancelled();
    }

    protected void deliverResult(String jsonString) {
        super.onPostExecute(jsonString);

        try {
            // An exception from onSuccess is caught below and followed by a second callback,
            // onFailure.
            if (jsonString != null) {
                listener.onSuccess(this, jsonString);
            } else {
                listener.onFailure(this, null);
            }
        } catch (Exception e) {
            listener.onFailure(this, null);
        }
    }


}

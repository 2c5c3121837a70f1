/*
 * Asks the server to create a new exam attempt for a user, with the given points, comment and
 * date, and reports the raw response to a NewAttemptTaskListener. The request body matches the
 * points-edit task's body except that it has no attempt id. doInBackground posts the JSON from
 * buildRequestJson through createAttempt. onPostExecute passes the result to deliverResult, where
 * a non-null string means success and null means failure.
 */
package app.course.progress2;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAttemptTask extends AsyncTask {

    private final NewAttemptTaskListener listener;

    private int academyId;
    private long examId;
    private String comment;
    private boolean myDashboard;
    private int newPoints;
    private long userId;
    private String date;


    public NewAttemptTask(NewAttemptTaskListener listener,
                          int academyId,
                          long examId,
                          String comment,
                          boolean myDashboard,
                          int newPoints,
                          long userId,
                          String date) {

        this.listener = listener;
        this.academyId = academyId;
        this.examId = examId;
        this.comment = comment;
        this.myDashboard = myDashboard;
        this.newPoints = newPoints;
        this.userId = userId;
        this.date = date;
    }

    /**
     * A null comment or date drops its key, holisticDashboard is always false, and a JSONException
     * is only logged before the partial object is sent.
     */
    private JSONObject buildRequestJson() {

        JSONObject json = new JSONObject();
        try {
            json.put("academyId", academyId);
            json.put("examId", examId);
            json.put("comment", comment);
            json.put("holisticDashboard", false);
            json.put("myDashboard", myDashboard);
            json.put("newPoints", newPoints);
            json.put("userId", userId);
            json.put("date", date);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return json;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Execute arguments must all be Strings, or this typed copy throws ArrayStoreException.
        return createAttempt(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    protected String createAttempt(String... params) {

        String requestUrl = AppUtils.baseUrl + "exams/panel/actions/actions.php?action=newExamAttemptByAdmin&page=dashboard";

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
        // Notifies the listener before AsyncTask's own cancellation handling. onPostExecute does
        // not run for a cancelled task.
        listener.onCancelled(this);
        super.onCancelled();
    }

    protected void deliverResult(String jsonString) {
        super.onPostExecute(jsonString);

        // onFailure also follows an exception thrown by onSuccess.
        try {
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

/*
 * Sends an administrator's edit of one exam attempt's points to the server in the background and
 * reports the raw response text to a PointsTaskListener. The constructor captures every request
 * field. doInBackground calls postPoints, which builds the JSON body and posts it. onPostExecute
 * then hands the result to deliverResult on the main thread. A non-null response counts as
 * success, while a null one, or an exception thrown from the success callback, becomes onFailure.
 * Cancellation reaches the listener only through onCancelled.
 */
package app.course.progress2;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAttemptPointsTask extends AsyncTask {

    private final PointsTaskListener listener;

    private int academyId;
    private long attemptId;
    private String comment;
    private long examId;
    private boolean myDashboard;
    private int newPoints;
    private long userId;
    private String date;


    public EditAttemptPointsTask(PointsTaskListener listener,
                                 int academyId,
                                 long attemptId,
                                 String comment,
                                 long examId,
                                 boolean myDashboard,
                                 int newPoints,
                                 long userId,
                                 String date) {

        this.listener = listener;
        this.academyId = academyId;
        this.attemptId = attemptId;
        this.comment = comment;
        this.examId = examId;
        this.myDashboard = myDashboard;
        this.newPoints = newPoints;
        this.userId = userId;
        this.date = date;
    }

    /**
     * JSONObject.put removes a key whose value is null, so a null comment or date is left out of
     * the body. A JSONException is logged, and the object built so far is still sent.
     */
    private JSONObject buildPointsJson() {

        JSONObject json = new JSONObject();
        try {
            json.put("academyId", academyId);
            json.put("attemptId", attemptId);
            json.put("comment", comment);
            json.put("examId", examId);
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
        // Every execute argument must be a String, or this typed copy throws ArrayStoreException.
        return postPoints(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    protected String postPoints(String... params) {

        String requestUrl = AppUtils.baseUrl + "exams/panel/actions/actions.php?action=editExamAttemptPoints&page=dashboard";

        return ApiService.INSTANCE.doPostRequest(requestUrl, 0, null, buildPointsJson().toString(), true);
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
        // AsyncTask runs this on the main thread in place of onPostExecute, so this is the only
        // place the listener hears about a cancelled task.
        listener.onCancelled(this);
        super.onCancelled();
    }

    protected void deliverResult(String jsonString) {
        super.onPostExecute(jsonString);

        // If onSuccess throws, the listener then also receives onFailure for the same task.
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

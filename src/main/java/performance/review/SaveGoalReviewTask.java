/*
 * Saves a rating and review text for one goal of a performance review in the background and
 * delivers an ActionResult to a SaveGoalReviewListener. buildRequest writes the constructor fields
 * to a JSON body, and sendRequest posts it to the saveGoalReview action and parses the reply with
 * ActionResult.parse. deliverResult reports on the UI thread. A reply that is null or not a JSON
 * object parses to null and becomes onFailure; any other reply, whatever its status value, becomes
 * onSuccess.
 */
package performance.review;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveGoalReviewTask extends AsyncTask {

    private final SaveGoalReviewListener listener;
    private int acadId;
    private int goalId;
    private int instanceId;
    private int profileId;
    /**
     * rating and review travel as strings, not numbers, and are passed through unchanged.
     */
    private String rating;
    private String review;
    private int reviewId;
    private String roleId;
    private long userId;
    private String view;


    public SaveGoalReviewTask(SaveGoalReviewListener taskListener, int acadId, int goalId, int instanceId, int profileId, String rating, String review, int reviewId, String roleId, long userId, String view) {
        listener = taskListener;
        this.acadId = acadId;
        this.goalId = goalId;
        this.instanceId = instanceId;
        this.profileId = profileId;
        this.rating = rating;
        this.review = review;
        this.reviewId = reviewId;
        this.roleId = roleId;
        this.userId = userId;
        this.view = view;
    }

    /**
     * goal_id and profile_id sit beside the common ids; if a put throws, the rest of the body is
     * skipped and only a log entry remains.
     */
    private JSONObject buildRequest() {
        JSONObject request = new JSONObject();
        try {
            request.put("acadId", acadId);
            request.put("goal_id", goalId);
            request.put("instance_id", instanceId);
            request.put("profile_id", profileId);
            request.put("rating", rating);
            request.put("review", review);
            request.put("reviewId", reviewId);
            request.put("role_id", roleId);
            request.put("user_id", userId);
            request.put("view", view);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return request;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The request ignores these arguments; everything sent comes from the fields set in the
        // constructor.
        return sendRequest(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        listener.onCancel(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ActionResult) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected ActionResult sendRequest(String... strings) {
        String url = AppUtils.baseUrl + "ajax/performanceReview/actions.php?action=saveGoalReview&page=performance";
        String result = ApiService.INSTANCE.doPostRequest(url, 0, null, buildRequest().toString(), true);
        return ActionResult.parse(result);
    }

    /**
     * A throw from onSuccess is caught and answered with onFailure(null).
     */
    protected void deliverResult(ActionResult result) {
        super.onPostExecute(result);
        try {
            if (result != null) {
                listener.onSuccess(this, result);
            } else {
                listener.onFailure(this, null);
            }
        } catch (Exception e) {
            listener.onFailure(this, null);
        }
    }
}

/*
 * Saves a rating and review for one performance area of a review in the background and passes an
 * ActionResult to a SavePerformanceAreaListener. The constructor stores the area, profile, review
 * and user ids along with the rating, review text and view. buildRequest serializes them,
 * sendRequest posts to the savePerformanceArea action, and ActionResult.parse reads the reply.
 * deliverResult then calls onSuccess for any parsed result and onFailure when parsing gave null.
 */
package performance.review;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SavePerformanceAreaTask extends AsyncTask {

    private final SavePerformanceAreaListener listener;
    private int acadId;
    private int areaId;
    private int instanceId;
    private int profileId;
    /**
     * Kept as a string and sent as-is; no numeric conversion or range check happens here.
     */
    private String rating;
    private String review;
    private int reviewId;
    private String roleId;
    private long userId;
    private String view;


    public SavePerformanceAreaTask(SavePerformanceAreaListener taskListener, int acadId, int areaId, int instanceId, int profileId, String rating, String review, int reviewId, String roleId, long userId, String view) {
        listener = taskListener;
        this.acadId = acadId;
        this.areaId = areaId;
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
     * area_id is the key that separates this body from the goal variant; a JSONException during
     * the puts leaves later keys out and is only logged.
     */
    private JSONObject buildRequest() {
        JSONObject request = new JSONObject();
        try {
            request.put("acadId", acadId);
            request.put("area_id", areaId);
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
        // Worker-thread entry point; the request body does not depend on the strings passed to
        // execute.
        return sendRequest(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    /**
     * On cancel, Android calls this instead of onPostExecute, so the listener gets onCancel and
     * deliverResult is skipped.
     */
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
        String url = AppUtils.baseUrl + "ajax/performanceReview/actions.php?action=savePerformanceArea&page=performance";
        String result = ApiService.INSTANCE.doPostRequest(url, 0, null, buildRequest().toString(), true);
        return ActionResult.parse(result);
    }

    /**
     * If onSuccess throws, the exception is swallowed and onFailure(null) follows.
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

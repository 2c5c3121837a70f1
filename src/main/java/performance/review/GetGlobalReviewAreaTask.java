/*
 * Requests the global review area settings for one review, instance, user, role and view, and
 * parses the reply into ReviewSettings in the background. The stored fields become the JSON body,
 * ApiService performs the POST, and the parsed object goes to a GoalResultListener on the main
 * thread. A null result or an exception from onSuccess leads to onFailure, and cancellation leads
 * to onCancel.
 */
package performance.review;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import review2.ReviewSettings;

public class GetGlobalReviewAreaTask extends AsyncTask {
    private final GoalResultListener callback;
    private int acadId;
    private int instanceId;
    private int reviewId;
    private String roleId;
    private long userId;
    /**
     * Sent verbatim as the view key; a null value leaves the key out of the body.
     */
    private String view;

    public GetGlobalReviewAreaTask(GoalResultListener callback, int acadId, int instanceId, int reviewId, String roleId, long userId, String view) {
        this.callback = callback;
        this.acadId = acadId;
        this.instanceId = instanceId;
        this.reviewId = reviewId;
        this.roleId = roleId;
        this.userId = userId;
        this.view = view;
    }

    private JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("acadId", this.acadId);
            params.put("instance_id", this.instanceId);
            params.put("reviewId", this.reviewId);
            params.put("role_id", this.roleId);
            params.put("user_id", this.userId);
            params.put("view", this.view);
            return params;
        } catch (JSONException e) {
            AppUtils.logException(e);
            return params;
        }
    }

    protected ReviewSettings requestData(String... args) {
        String doPostRequest = ApiService.INSTANCE.doPostRequest(AppUtils.serverUrl + "mobile/performanceReview.php?action=getGlobalReviewArea&page=performance", 0, null, buildParams().toString(), true);
        // ReviewSettings.parse runs on the worker thread; only its result, possibly null, crosses
        // to the main thread.
        return ReviewSettings.parse(doPostRequest);
    }

    protected void deliverResult(ReviewSettings reviewSettings) {
        super.onPostExecute(reviewSettings);
        try {
            if (reviewSettings != null) {
                this.callback.onSuccess(this, reviewSettings);
            } else {
                this.callback.onFailure(this, null);
            }
        } catch (Exception e) {
            this.callback.onFailure(this, null);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestData(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        // When the task is cancelled, AsyncTask calls this instead of onPostExecute, so the
        // listener gets onCancel and neither onSuccess nor onFailure.
        this.callback.onCancel(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ReviewSettings) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}

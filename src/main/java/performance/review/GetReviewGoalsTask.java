/*
 * Fetches the goals attached to one review and parses the reply into GoalsResponse on a background
 * thread. The seven constructor values are stored, buildParams writes all but the callback into a
 * JSON body, and ApiService posts it. The parsed object is delivered to an AreaResultListener on
 * the main thread. A null parse or an exception from onSuccess leads to onFailure, and
 * cancellation leads to onCancel.
 */
package performance.review;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import app.goals.model.GoalsResponse;

public class GetReviewGoalsTask extends AsyncTask {
    private final AreaResultListener callback;
    private int acadId;
    private int instanceId;
    private int reviewId;
    private String roleId;
    private long userId;
    /**
     * Passed through as the view key; a null value omits that key from the body.
     */
    private String view;

    public GetReviewGoalsTask(AreaResultListener callback, int acadId, int instanceId, int reviewId, String roleId, long userId, String view) {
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
            // After logging, the partial object is still returned, holding only the keys put
            // before the failure.
            AppUtils.logException(e);
            return params;
        }
    }

    protected GoalsResponse requestData(String... args) {
        String doPostRequest = ApiService.INSTANCE.doPostRequest(AppUtils.serverUrl + "mobile/performanceReview.php?action=getReviewGoals&page=performance", 0, null, buildParams().toString(), true);
        // GoalsResponse.fromJson runs on the worker thread; a null return is what triggers
        // onFailure.
        return GoalsResponse.fromJson(doPostRequest);
    }

    protected void deliverResult(GoalsResponse goalsResponse) {
        super.onPostExecute(goalsResponse);
        try {
            if (goalsResponse != null) {
                this.callback.onSuccess(this, goalsResponse);
            } else {
                this.callback.onFailure(this, null);
            }
        } catch (Exception e) {
            this.callback.onFailure(this, null);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The copy throws ArrayStoreException if execute is given any argument that is not a
        // String.
        return requestData(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        this.callback.onCancel(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((GoalsResponse) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}

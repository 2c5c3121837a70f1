/*
 * Fetches one employee review for an instance, user and role, and parses it into ReviewData in the
 * background. The parsed object, or null, goes to a ReviewResultListener on the main thread.
 * doInBackground does the POST and the parsing, and onPostExecute routes the result through
 * deliverResult. Cancellation reports onCancel instead.
 */
package performance.review;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import review.ReviewData;

public class GetEmployeeReviewTask extends AsyncTask {
    private final ReviewResultListener callback;
    private int acadId;
    private int instanceId;
    private String roleId;
    private long userId;

    public GetEmployeeReviewTask(ReviewResultListener callback, int acadId, int instanceId, String roleId, long userId) {
        this.callback = callback;
        this.acadId = acadId;
        this.instanceId = instanceId;
        this.roleId = roleId;
        this.userId = userId;
    }

    private JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("acadId", this.acadId);
            params.put("instance_id", this.instanceId);
            params.put("role_id", this.roleId);
            params.put("user_id", this.userId);
            // view is fixed in this task, while the other review tasks here take it from their
            // caller.
            params.put("view", "");
            return params;
        } catch (JSONException e) {
            AppUtils.logException(e);
            return params;
        }
    }

    protected ReviewData requestData(String... args) {
        String doPostRequest = ApiService.INSTANCE.doPostRequest(AppUtils.serverUrl + "mobile/performanceReview.php?action=getEmployeeReview&page=performance", 0, null, buildParams().toString(), true);
        // Parsing runs on the background thread, and a null from ReviewData.fromJson is what
        // deliverResult treats as failure.
        return ReviewData.fromJson(doPostRequest);
    }

    protected void deliverResult(ReviewData reviewData) {
        super.onPostExecute(reviewData);
        try {
            if (reviewData != null) {
                this.callback.onSuccess(this, reviewData);
            } else {
                this.callback.onFailure(this, null);
            }
        } catch (Exception e) {
            this.callback.onFailure(this, null);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Arrays.copyOf with String[].class throws ArrayStoreException if any argument passed to
        // execute is not a String.
        return requestData(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        this.callback.onCancel(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ReviewData) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}

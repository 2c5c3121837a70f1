/*
 * Loads one page of an employee's review cycles, filtered by category, status, profile and role,
 * and parses the reply into ReviewCyclesResponse off the main thread. The offset given at
 * construction is sent to the server and also handed back in onSuccess, which ties each result to
 * the page that asked for it. A null parse and an exception from onSuccess both end in onFailure.
 * Cancellation ends in onCancel.
 */
package performance.review;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import app.reviews.ReviewCyclesResponse;

public class GetEmployeeReviewsTask extends AsyncTask {
    private final IndexedResultListener callback;
    private int acadId;
    private String category;
    /**
     * Start index of the requested page; it is sent as offset and returned unchanged with the
     * result.
     */
    private int offset;
    private String profileId;
    private String roleId;
    private String status;
    private long userId;

    public GetEmployeeReviewsTask(IndexedResultListener callback, int acadId, String category, String profileId, String roleId, String status, long userId, int offset) {
        this.callback = callback;
        this.acadId = acadId;
        this.category = category;
        this.profileId = profileId;
        this.roleId = roleId;
        this.status = status;
        this.userId = userId;
        this.offset = offset;
    }

    private JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("acadId", this.acadId);
            params.put("category", this.category);
            // init is always sent as false by this task.
            params.put("init", false);
            params.put("profile_id", this.profileId);
            params.put("role_id", this.roleId);
            params.put("status", this.status);
            params.put("offset", this.offset);
            params.put("user_id", this.userId);
            return params;
        } catch (JSONException e) {
            // Once the error is logged, the partly filled object is still sent, missing every key
            // from the failed put onward.
            AppUtils.logException(e);
            return params;
        }
    }

    protected ReviewCyclesResponse requestData(String... args) {
        String doPostRequest = ApiService.INSTANCE.doPostRequest(AppUtils.serverUrl + "mobile/performanceReview.php?action=getEmployeeReviews&page=performance", 0, null, buildParams().toString(), true);
        // ReviewCyclesResponse.parse runs on the background thread, so deliverResult only ever
        // receives a built object or null.
        return ReviewCyclesResponse.parse(doPostRequest);
    }

    protected void deliverResult(ReviewCyclesResponse reviewCyclesResponse) {
        super.onPostExecute(reviewCyclesResponse);
        try {
            if (reviewCyclesResponse != null) {
                // The page index travels back with the data; for example, a task built with offset
                // 0 reports 0 alongside its response.
                this.callback.onSuccess(this, reviewCyclesResponse, this.offset);
            } else {
                this.callback.onFailure(this, null);
            }
        } catch (Exception e) {
            // This also runs when onSuccess throws, so a listener can receive onFailure after
            // onSuccess for the same task.
            this.callback.onFailure(this, null);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestData(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        this.callback.onCancel(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ReviewCyclesResponse) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}

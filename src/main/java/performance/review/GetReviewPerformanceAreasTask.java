/*
 * Fetches the performance area configuration of one review and parses it into AreaConfig in the
 * background. The constructor values become the JSON body of a POST made through ApiService. The
 * parsed object, or null, reaches deliverResult through onPostExecute on the main thread, which
 * calls onSuccess or onFailure on a SkillsResultListener. Cancellation reports onCancel instead.
 */
package performance.review;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import areas.AreaConfig;

public class GetReviewPerformanceAreasTask extends AsyncTask {
    private final SkillsResultListener callback;
    private int acadId;
    private int instanceId;
    private int reviewId;
    private String roleId;
    private long userId;
    /**
     * Sent unchanged as the view key; a null value leaves the key out.
     */
    private String view;

    public GetReviewPerformanceAreasTask(SkillsResultListener callback, int acadId, int instanceId, int reviewId, String roleId, long userId, String view) {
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
            // The partly built body is still returned and posted after this log call.
            AppUtils.logException(e);
            return params;
        }
    }

    protected AreaConfig requestData(String... args) {
        String doPostRequest = ApiService.INSTANCE.doPostRequest(AppUtils.serverUrl + "mobile/performanceReview.php?action=getReviewPerformanceAreas&page=performance", 0, null, buildParams().toString(), true);
        // AreaConfig.fromJson runs off the main thread, so deliverResult only sees a parsed object
        // or null.
        return AreaConfig.fromJson(doPostRequest);
    }

    protected void deliverResult(AreaConfig areaConfig) {
        super.onPostExecute(areaConfig);
        try {
            if (areaConfig != null) {
                this.callback.onSuccess(this, areaConfig);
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
        // When the task is cancelled, AsyncTask runs this instead of onPostExecute, so only
        // onCancel reaches the listener.
        this.callback.onCancel(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((AreaConfig) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}

/*
 * Posts a release-review action in the background and reports to a ReleaseReviewListener on the UI
 * thread. The fields set in the constructor are serialized by buildRequest, sendRequest posts them
 * to the releaseReview action and returns the raw reply, and onPostExecute routes it through
 * deliverResult. A non-null reply is passed on as success without reading its content, and a null
 * reply becomes onFailure.
 */
package performance.review;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseReviewTask extends AsyncTask {

    private final ReleaseReviewListener listener;
    private int acadId;
    private int instanceId;
    private int reviewId;
    private String roleId;
    private long userId;


    public ReleaseReviewTask(ReleaseReviewListener taskListener, int acadId, int instanceId, int reviewId, String roleId, long userId) {
        listener = taskListener;
        this.acadId = acadId;
        this.instanceId = instanceId;
        this.reviewId = reviewId;
        this.roleId = roleId;
        this.userId = userId;
    }

    /**
     * A JSONException ends the sequence of puts early and is logged; the body built so far is
     * still returned.
     */
    private JSONObject buildRequest() {
        JSONObject request = new JSONObject();
        try {
            request.put("acadId", acadId);
            request.put("instance_id", instanceId);
            request.put("reviewId", reviewId);
            request.put("role_id", roleId);
            request.put("user_id", userId);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return request;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Executes off the UI thread; the arguments passed to execute are copied to strings but
        // are not used for the request.
        return sendRequest(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        listener.onCancel(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected String sendRequest(String... strings) {
        String url = AppUtils.baseUrl + "ajax/performanceReview/actions.php?action=releaseReview&page=performance";
        String result = ApiService.INSTANCE.doPostRequest(url, 0, null, buildRequest().toString(), true);
        return result;
    }

    /**
     * If onSuccess throws, the exception is caught and onFailure is then called with null.
     */
    protected void deliverResult(String result) {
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

/*
 * Posts a disapprove-review action in the background and tells a DisapproveReviewListener how it
 * went once control is back on the UI thread. The stored ids become a JSON body in buildRequest,
 * sendRequest posts it to the disapproveReview action, and onPostExecute passes the reply string
 * to deliverResult. Only a null reply counts as failure; a reply carrying an error status still
 * reaches onSuccess unchanged.
 */
package performance.review;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DisapproveReviewTask extends AsyncTask {

    private final DisapproveReviewListener listener;
    private int acadId;
    private int instanceId;
    private int reviewId;
    private String roleId;
    private long userId;


    public DisapproveReviewTask(DisapproveReviewListener taskListener, int acadId, int instanceId, int reviewId, String roleId, long userId) {
        listener = taskListener;
        this.acadId = acadId;
        this.instanceId = instanceId;
        this.reviewId = reviewId;
        this.roleId = roleId;
        this.userId = userId;
    }

    /**
     * If a put throws, the keys after it are missing from the body; the error is only logged.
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
        // Runs on a worker thread; the arguments given to execute are converted to strings and
        // play no part in the request.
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
        String url = AppUtils.baseUrl + "ajax/performanceReview/actions.php?action=disapproveReview&page=performance";
        String result = ApiService.INSTANCE.doPostRequest(url, 0, null, buildRequest().toString(), true);
        return result;
    }

    /**
     * A throw from the listener's onSuccess is caught and followed by onFailure with a null
     * result.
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

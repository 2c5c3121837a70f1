/*
 * Saves the overall review text of a review in the background and reports the parsed server status
 * to a SaveGlobalReviewListener. The constructor fields, including the view name and the global
 * review text, form the JSON body. sendRequest posts it and passes the reply to
 * StatusResponse.parse. deliverResult treats any non-null StatusResponse as success, so checking
 * the status inside it is left to the listener.
 */
package performance.review;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import review2.StatusResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveGlobalReviewTask extends AsyncTask {

    private final SaveGlobalReviewListener listener;
    private int acadId;
    private int instanceId;
    private int reviewId;
    private String roleId;
    private long userId;
    private String view;

    private String globalReview;


    public SaveGlobalReviewTask(SaveGlobalReviewListener taskListener, int acadId, int instanceId, int reviewId, String roleId, long userId, String view, String globalReview) {
        listener = taskListener;
        this.acadId = acadId;
        this.instanceId = instanceId;
        this.reviewId = reviewId;
        this.roleId = roleId;
        this.userId = userId;
        this.view = view;
        this.globalReview = globalReview;
    }

    /**
     * globalReview and view are sent as strings; a null value for either is omitted from the body
     * by put.
     */
    private JSONObject buildRequest() {
        JSONObject request = new JSONObject();
        try {
            request.put("acadId", acadId);
            request.put("instance_id", instanceId);
            request.put("reviewId", reviewId);
            request.put("role_id", roleId);
            request.put("user_id", userId);
            request.put("view", view);
            request.put("globalReview", globalReview);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return request;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Runs on a worker thread; the arguments are converted to strings but are not used to
        // build the request.
        return sendRequest(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    /**
     * Called instead of onPostExecute after a cancel, so a cancelled task never reaches
     * deliverResult.
     */
    @Override
    protected void onCancelled() {
        listener.onCancel(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((StatusResponse) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected StatusResponse sendRequest(String... strings) {
        String url = AppUtils.baseUrl + "ajax/performanceReview/actions.php?action=saveGlobalReview&page=performance";
        String result = ApiService.INSTANCE.doPostRequest(url, 0, null, buildRequest().toString(), true);
        return StatusResponse.parse(result);
    }

    /**
     * Exceptions from the listener's onSuccess are caught and followed by onFailure with null.
     */
    protected void deliverResult(StatusResponse result) {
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

/*
 * Deletes one review comment on the server in the background and reports the outcome to a
 * PositionedResultListener on the main thread. The constructor stores the request fields, and
 * doInBackground posts them as a JSON body through ApiService. onPostExecute then hands the raw
 * reply string to deliverResult, which chooses between onSuccess and onFailure. A cancelled task
 * calls onCancel instead.
 */
package performance.review;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteReviewCommentTask extends AsyncTask {
    private final PositionedResultListener callback;
    private int acadId;
    private int commentId;
    private int commentType;
    private int instanceId;
    private int reviewId;
    private String roleId;
    private long userId;

    public DeleteReviewCommentTask(PositionedResultListener callback, int acadId, int commentType, int commentId, int instanceId, int reviewId, String roleId, long userId) {
        this.callback = callback;
        this.acadId = acadId;
        this.commentType = commentType;
        this.commentId = commentId;
        this.instanceId = instanceId;
        this.reviewId = reviewId;
        this.roleId = roleId;
        this.userId = userId;
    }

    /**
     * Each field becomes one JSON key. If a put throws, the exception is logged and the keys added
     * before it are still returned and sent. A null roleId leaves out the role_id key, because
     * org.json removes a key when it is given a null value.
     */
    private JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("acadId", this.acadId);
            params.put("commentType", this.commentType);
            params.put("comment_id", this.commentId);
            params.put("instance_id", this.instanceId);
            params.put("reviewId", this.reviewId);
            params.put("role_id", this.roleId);
            params.put("user_id", this.userId);
            return params;
        } catch (JSONException e) {
            AppUtils.logException(e);
            return params;
        }
    }

    /**
     * The reply is returned as an unparsed string, so deliverResult counts any non-null reply as
     * success, whatever its content.
     */
    protected String requestData(String... args) {
        return ApiService.INSTANCE.doPostRequest(AppUtils.serverUrl + "ajax/performanceReview/actions.php?action=deleteReviewComment&page=performance", 0, null, buildParams().toString(), true);
    }

    protected void deliverResult(String response) {
        super.onPostExecute(response);
        try {
            if (response != null) {
                // commentId is passed back with the response, so the listener receives the id of
                // the comment this request targeted.
                this.callback.onSuccess(this, response, this.commentId);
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
        this.callback.onCancel(this);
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
}

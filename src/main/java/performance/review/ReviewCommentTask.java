/*
 * Posts a new review comment in the background and returns the created comment to a
 * ReviewCommentListener on the UI thread. The constructor fields become the JSON body, and
 * sendRequest posts it and extracts data.result from the reply. Comment.fromJson turns that into
 * the object deliverResult hands over. Success or failure depends only on whether a Comment object
 * came back, not on any status field.
 */
package performance.review;

import android.os.AsyncTask;

import comments.Comment;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewCommentTask extends AsyncTask {

    private final ReviewCommentListener listener;
    private int acadId;
    private int commentType;
    private int instanceId;
    private int reviewId;
    private String roleId;
    private long userId;
    private String text;


    public ReviewCommentTask(ReviewCommentListener taskListener, int acadId, int commentType, int instanceId, int reviewId, String roleId, String text, long userId) {
        listener = taskListener;
        this.acadId = acadId;
        this.commentType = commentType;
        this.instanceId = instanceId;
        this.reviewId = reviewId;
        this.roleId = roleId;
        this.text = text;
        this.userId = userId;
    }

    /**
     * A null text or roleId is dropped from the body, since org.json put with a null value removes
     * the key.
     */
    private JSONObject buildRequest() {
        JSONObject request = new JSONObject();
        try {
            request.put("acadId", acadId);
            request.put("commentType", commentType);
            request.put("instance_id", instanceId);
            request.put("reviewId", reviewId);
            request.put("role_id", roleId);
            request.put("text", text);
            request.put("user_id", userId);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return request;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return sendRequest(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        listener.onCancel(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Comment) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected Comment sendRequest(String... strings) {
        String url = AppUtils.baseUrl + "ajax/performanceReview/actions.php?action=addNewReviewComment&page=performance";
        String result = ApiService.INSTANCE.doPostRequest(url, 0, null, buildRequest().toString(), true);
        // Starts as an empty object, so Comment.fromJson always receives a non-null argument even
        // when parsing fails.
        JSONObject jsonResultObj = new JSONObject();
        try {
            // A null or malformed reply, or one without data or result objects, is caught below
            // and leaves the empty object in place.
            jsonResultObj = new JSONObject(result).getJSONObject("data").getJSONObject("result");
        } catch (JSONException | NullPointerException e) {
            AppUtils.logException(e);
        }
        return Comment.fromJson(jsonResultObj);
    }

    /**
     * A listener exception on success is rerouted to onFailure with a null result.
     */
    protected void deliverResult(Comment result) {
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

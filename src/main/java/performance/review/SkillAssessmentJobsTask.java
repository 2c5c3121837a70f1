/*
 * Fetches skill assessment jobs for a review in the background and delivers the parsed SkillData
 * to a SkillAssessmentJobsListener. Unlike the save tasks, it posts to the mobile
 * performanceReview endpoint, sending the common review ids plus the view name as a JSON body.
 * SkillData.fromJson builds the result from the raw reply, and deliverResult reports success
 * whenever that result is non-null.
 */
package performance.review;

import android.os.AsyncTask;

import app.skills2.SkillData;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SkillAssessmentJobsTask extends AsyncTask {

    private final SkillAssessmentJobsListener listener;
    private int acadId;
    private int instanceId;
    private int reviewId;
    private String roleId;
    private long userId;

    private String view;

    public SkillAssessmentJobsTask(SkillAssessmentJobsListener taskListener, int acadId, int instanceId, int reviewId, String roleId, long userId, String view) {
        listener = taskListener;
        this.acadId = acadId;
        this.instanceId = instanceId;
        this.reviewId = reviewId;
        this.roleId = roleId;
        this.userId = userId;
        this.view = view;
    }

    /**
     * A null view is left out of the body, because org.json put removes a key when given null.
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
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return request;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return sendRequest(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    /**
     * Fires on cancel in place of onPostExecute, so deliverResult is not reached for a cancelled
     * task.
     */
    @Override
    protected void onCancelled() {
        listener.onCancel(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((SkillData) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected SkillData sendRequest(String... strings) {
        // The reply string goes to SkillData.fromJson unchecked, so how a null or malformed reply
        // is handled depends on that parser.
        String url = AppUtils.baseUrl + "mobile/performanceReview.php?action=getSkillAssessmentJobs&page=performance";
        String result = ApiService.INSTANCE.doPostRequest(url, 0, null, buildRequest().toString(), true);
        return SkillData.fromJson(result);
    }

    /**
     * An exception from onSuccess is caught and turned into onFailure(null).
     */
    protected void deliverResult(SkillData result) {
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

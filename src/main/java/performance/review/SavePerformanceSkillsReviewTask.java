/*
 * Saves the skill values of a performance review in the background and delivers an ActionResult to
 * a SavePerformanceSkillsReviewListener. buildRequest turns the skills list into a JSON array of
 * id, name and value objects and adds it to the common review ids. sendRequest posts that body to
 * the savePerformanceSkillsReview action and parses the reply with ActionResult.parse.
 * deliverResult reports a parsed result as success and a null one as failure.
 */
package performance.review;

import android.os.AsyncTask;

import app.skills2.SkillItem;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavePerformanceSkillsReviewTask extends AsyncTask {

    private final SavePerformanceSkillsReviewListener listener;
    private int acadId;
    private int instanceId;
    private int profileId;
    private String review;
    private int reviewId;
    private String roleId;
    private long userId;
    private String view;
    /**
     * Must hold only SkillItem elements, since each one is cast to SkillItem when the body is
     * built.
     */
    private ArrayList skills;


    public SavePerformanceSkillsReviewTask(SavePerformanceSkillsReviewListener taskListener, int acadId, int instanceId, int profileId, String review, int reviewId, String roleId, long userId, String view, ArrayList skills) {
        listener = taskListener;
        this.acadId = acadId;
        this.instanceId = instanceId;
        this.profileId = profileId;
        this.review = review;
        this.reviewId = reviewId;
        this.roleId = roleId;
        this.userId = userId;
        this.view = view;
        this.skills = skills;
    }

    private JSONObject buildRequest() {
        JSONObject request = new JSONObject();
        JSONArray jsonSkills = new JSONArray();
        // skills must not be null; an empty list sends an empty skills array.
        for (int i = 0; i < skills.size(); i++) {
            JSONObject jsonSkill = new JSONObject();
            try {
                // The id string must parse as an int, so an id of "12" is sent as the number 12; a
                // non-numeric id throws NumberFormatException, which this catch does not handle.
                jsonSkill.put("id", Integer.parseInt(((SkillItem) skills.get(i)).getId()));
                jsonSkill.put("name", ((SkillItem) skills.get(i)).getName());
                jsonSkill.put("value", ((SkillItem) skills.get(i)).getValue());
                jsonSkills.put(jsonSkill);
            } catch (JSONException e) {
                AppUtils.logException(e);
            }
        }
        try {
            request.put("acadId", acadId);
            request.put("instance_id", instanceId);
            request.put("profile_id", profileId);
            request.put("review", review);
            request.put("reviewId", reviewId);
            request.put("skills", jsonSkills);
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
        // Runs off the UI thread; the request does not depend on the arguments given to execute.
        return sendRequest(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        listener.onCancel(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ActionResult) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected ActionResult sendRequest(String... strings) {
        String url = AppUtils.baseUrl + "ajax/performanceReview/actions.php?action=savePerformanceSkillsReview&page=performance";
        String result = ApiService.INSTANCE.doPostRequest(url, 0, null, buildRequest().toString(), true);
        return ActionResult.parse(result);
    }

    /**
     * Listener exceptions from onSuccess end in onFailure with null.
     */
    protected void deliverResult(ActionResult result) {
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

/*
 * Posts a new self-assessment for one skill. The constructor stores the tab, type, skill id, score
 * and notes. buildPostBody adds the academy id and user id from the application singleton plus
 * fixed flags, and performRequest sends the body to the newSkillAssessment_v2 action.
 * doInBackground returns the response string.
 */
package app.performance;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveSkillAssessmentTask extends ApiService.ApiTask {
    private long skillId;
    private String tab;
    private String user;
    private int score;
    private String notes;
    public SaveSkillAssessmentTask(String mtab, String muser, long mskillId, int mscore, String msnotes, ApiService.ApiTaskListener listener) {
        super(listener);
        this.user = muser;
        this.tab = mtab;
        this.skillId = mskillId;
        this.score = mscore;
        this.notes = msnotes;
    }
    private JSONObject buildPostBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("tab", this.tab);
            // The muser constructor argument is sent under the "type" key.
            body.put("type", this.user);
            body.put("acadId", Application_Schoox.getInstance().getAcademy().getId());
            body.put("userId", Application_Schoox.getInstance().getUserId());
            body.put("skillId", this.skillId);
            body.put("score", this.score);
            // org.json's put removes a key when given null, so null notes leave "notes" out of the
            // body.
            body.put("notes", this.notes);
            // self is fixed at 1, and datesId and assigned at 0, for every save made through this
            // task.
            body.put("self", 1);
            body.put("datesId", 0);
            body.put("assigned", 0);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return body;
    }

    @Override
    protected String performRequest(Void... params) {
        String url = AppUtils.baseUrl + "talentManagement/ajax/manual.php?action=newSkillAssessment_v2&page=dashboard";
        String data = buildPostBody().toString();
        return ApiService.INSTANCE.doPostRequest(url, 0, null, data, true);
    }

    @Override
    protected String doInBackground(Void... params) {
        return performRequest(params);
    }
}

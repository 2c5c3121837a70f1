/*
 * Sends one POST request that deletes a skill assessment. The constructor stores the tab, type,
 * skill id and assessment id. buildPostBody adds the academy id and user id, read from the
 * application singleton when the request runs, and performRequest posts the body. doInBackground
 * only delegates to performRequest, so the response string becomes the task's result.
 */
package app.performance;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAssessmentTask extends ApiService.ApiTask {
    private long skillId;
    private long assessmentId;
    private String tab;
    private String user;

    public DeleteAssessmentTask(String mtab, String muser, long mskillId, long massessmentId, ApiService.ApiTaskListener listener) {
        super(listener);
        this.user = muser;
        this.tab = mtab;
        this.skillId = mskillId;
        this.assessmentId = massessmentId;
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
            body.put("assessmentId", this.assessmentId);
            // self is sent as 1 on every delete.
            body.put("self", 1);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return body;
    }

    @Override
    protected String performRequest(Void... params) {
        String url = AppUtils.baseUrl + "talentManagement/ajax/manual.php?action=deleteAssessment&page=dashboard";
        String data = buildPostBody().toString();
        return ApiService.INSTANCE.doPostRequest(url, 0, null, data, true);
    }

    @Override
    protected String doInBackground(Void... params) {
        return performRequest(params);
    }
}

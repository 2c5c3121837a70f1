/*
 * Posts a getSkillPerformance request for one parent item. The academy id, type, tab and parentId
 * given to the constructor are written unchanged into the JSON body, and doInBackground returns
 * the response string. Unlike the assessment tasks, the caller supplies the academy id.
 */
package app.performance;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SkillPerformanceTask extends ApiService.ApiTask {
    private long acadId;

    private String tab;
    private String type;
    private long parentId;

    public SkillPerformanceTask(long macadId, String mtype, String mtab, long mparentId, ApiService.ApiTaskListener listener) {
        super(listener);
        this.acadId = macadId;
        this.type = mtype;
        this.tab = mtab;
        this.parentId = mparentId;
    }

    private JSONObject buildPostBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("acadId", this.acadId);
            body.put("type", this.type);
            body.put("tab", this.tab);
            body.put("parentId", this.parentId);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return body;
    }

    @Override
    protected String performRequest(Void... params) {
        String url = AppUtils.baseUrl + "ajax/userDashboard/actions.php?action=getSkillPerformance&page=dashboard";
        String data = buildPostBody().toString();
        return ApiService.INSTANCE.doPostRequest(url, 0, null, data, true);
    }

    @Override
    protected String doInBackground(Void... params) {
        return performRequest(params);
    }
}

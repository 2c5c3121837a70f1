/*
 * Fetches skill level information for the current academy. The body carries only the academy id,
 * which is read from the application singleton when the request runs, not when the task is built.
 */
package app.performance;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import org.json.JSONException;
import org.json.JSONObject;

public class SkillLevelInfoTask  extends ApiService.ApiTask {

    public SkillLevelInfoTask(ApiService.ApiTaskListener listener) {
        super(listener);
    }

    private JSONObject buildPostBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("acadId", Application_Schoox.getInstance().getAcademy().getId());
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return body;
    }

    @Override
    protected String performRequest(Void... params) {
        // The URL carries no query parameters after "?". All data goes in the POST body.
        String url = AppUtils.baseUrl + "academies/panel//skills/levelInfo.php?";
        String data = buildPostBody().toString();
        return ApiService.INSTANCE.doPostRequest(url, 0, null, data, true);
    }

    @Override
    protected String doInBackground(Void... params) {
        return performRequest(params);
    }
}

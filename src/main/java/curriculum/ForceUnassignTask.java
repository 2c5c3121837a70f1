/*
 * Posts a force-unassign request in the background and returns the raw response string; on a
 * JSONException it logs the exception and returns an empty string instead.
 */
package curriculum;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForceUnassignTask extends ApiService.ApiTask {

    private final JSONObject params;

    public ForceUnassignTask(JSONObject params, ApiService.ApiTaskListener callback) {
        super(callback);
        this.params = params;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public String doInBackground(Void... voids) {
        try {
            String url = AppUtils.BASE_URL + "academies/panel/organize/actions.php?action=forceUnassign&page=manage";
            // Only the inner param object is sent, not the wrapper that CurriculumViewModel builds
            // around it.
            return ApiService.INSTANCE.doPostRequest(url, 0, null, params.getJSONObject("param").toString(), true);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return "";
    }
}

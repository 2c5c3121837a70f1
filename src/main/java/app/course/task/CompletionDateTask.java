/*
 * Runs as an ApiService.ApiTask that passes the JSON object under the "param" key of its params,
 * as text, to ApiService.INSTANCE.doPostRequest for the calculateActionOnSetCompletionDateCourse
 * action, and returns that call's reply.
 */
package app.course.task;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CompletionDateTask extends ApiService.ApiTask {
    private final JSONObject params;

    public CompletionDateTask(JSONObject params, ApiService.ApiTaskListener listener) {
        super(listener);
        this.params = params;
    }

    @Override
    public String doInBackground(Void... voids) {
        try {
            String url = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=calculateActionOnSetCompletionDateCourse&page=manage";
            // If "param" is missing or not an object, getJSONObject throws, no request is made and
            // the empty string below is returned.
            return ApiService.INSTANCE.doPostRequest(url, 0, null, params.getJSONObject("param").toString(), true);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return "";
    }
}

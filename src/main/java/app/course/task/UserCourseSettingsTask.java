/*
 * Runs as an ApiService.ApiTask that hands the "param" object from its params, serialized to text,
 * to ApiService.INSTANCE.doPostRequest for the getUserCourseSettings action and returns what that
 * call returns.
 */
package app.course.task;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCourseSettingsTask extends ApiService.ApiTask {
    private final JSONObject params;

    public UserCourseSettingsTask(JSONObject params, ApiService.ApiTaskListener listener) {
        super(listener);
        this.params = params;
    }

    @Override
    public String doInBackground(Void... voids) {
        try {
            String url = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=getUserCourseSettings&page=manage";
            return ApiService.INSTANCE.doPostRequest(url, 0, null, params.getJSONObject("param").toString(), true);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        // Reached only after a JSONException from bad params, so callers get an empty string
        // rather than null.
        return "";
    }
}

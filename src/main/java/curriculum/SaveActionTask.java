/*
 * Posts a curriculum settings action in the background and picks the endpoint from the numeric
 * type inside the param object.
 */
package curriculum;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveActionTask extends ApiService.ApiTask {
    private final JSONObject params;

    public SaveActionTask(JSONObject params, ApiService.ApiTaskListener callback) {
        super(callback);
        this.params = params;
    }

    @Override
    public String doInBackground(Void... voids) {
        try {
            int action = params.getJSONObject("param").getInt("type");
            // Codes 3, 8 and 9 go to the retake endpoint, 5 goes to the completion data endpoint,
            // and any other code, such as 1 or 2, goes to the user settings endpoint.
            String url = action == 3 || action == 8 || action == 9 ? AppUtils.BASE_URL + "academies/panel/organize/actions.php?action=retakeCurriculum&page=manage" :
                    action == 5 ? AppUtils.BASE_URL + "ajax/employeeDashboard/actions.php?action=saveUserCurriculumCompletionData&page=dashboard" :
                            AppUtils.BASE_URL + "academies/panel/organize/actions.php?action=saveUserTpSettings&page=manage";
            return ApiService.INSTANCE.doPostRequest(url, 0, null, params.getJSONObject("param").toString(), true);
        } catch (JSONException e) {
            // A missing param object or type value ends up here, and the task returns an empty
            // string.
            AppUtils.logException(e);
        }
        return "";
    }
}

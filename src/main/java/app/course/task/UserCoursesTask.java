/*
 * POSTs the "param" object from loadUserCourses to the employee dashboard's getUserCourses action.
 */
package app.course.task;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCoursesTask extends ApiService.ApiTask {

    private final JSONObject request;

    public UserCoursesTask(JSONObject request, ApiService.ApiTaskListener listener) {
        super(listener);
        this.request = request;
    }

    @Override
    public String doInBackground(Void... params) {
        try {
            // The endpoint is fixed; every filter travels in the JSON body, which is serialised
            // from the inner object only.
            String endPonit = AppUtils.baseUrl + "ajax/employeeDashboard/actions.php?action=getUserCourses&page=dashboard";
            String paramStr = request.getJSONObject("param").toString();

            return ApiService.INSTANCE.doPostRequest(endPonit, 0, null, paramStr, true);
        } catch (JSONException e) {
            AppUtils.logException(e);
            return "";
        }
    }
}

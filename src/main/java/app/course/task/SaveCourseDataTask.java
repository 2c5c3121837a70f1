/*
 * POSTs the "param" object of a saveCompletion body, choosing the endpoint from its type field.
 */
package app.course.task;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveCourseDataTask extends ApiService.ApiTask {

    private final JSONObject request;

    public SaveCourseDataTask(JSONObject request, ApiService.ApiTaskListener listener) {
        super(listener);
        this.request = request;
    }

    @Override
    public String doInBackground(Void... params) {
        try {
            JSONObject requestParams = request.getJSONObject("param");
            int actionType = requestParams.getInt("type");
            String endPonit;
            // Types 1, 2 and 3 go to the course settings action on the manage page; every other
            // type, for example 5, goes to the employee dashboard's completion action.
            switch (actionType) {
                case 1:
                case 2:
                case 3:
                    endPonit = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=saveUserCourseSettings&page=manage";
                    break;
                default:
                    endPonit = AppUtils.baseUrl + "ajax/employeeDashboard/actions.php?action=saveUserCompletionData&page=dashboard";
            }

            String paramStr = request.getJSONObject("param").toString();
            return ApiService.INSTANCE.doPostRequest(endPonit, 0, null, paramStr, true);
        } catch (JSONException e) {
            AppUtils.logException(e);
            return "";
        }
    }
}

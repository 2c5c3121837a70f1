/*
 * POSTs the "param" object from unlockCourse to the unlock action; only that inner object is
 * serialised, not the wrapper around it.
 */
package app.course.task;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

public class UnlockCourseTask extends ApiService.ApiTask {

    private final JSONObject request;

    public UnlockCourseTask(JSONObject request, ApiService.ApiTaskListener listener) {
        super(listener);
        this.request = request;
    }

    @Override
    public String doInBackground(Void... params) {
        try {
            String endPonit = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=unlockCourse&page=manage";
            String paramStr = request.getJSONObject("param").toString();

            return ApiService.INSTANCE.doPostRequest(endPonit, 0, null, paramStr, true);
        } catch (JSONException e) {
            AppUtils.logException(e);
            return "";
        }
    }
}

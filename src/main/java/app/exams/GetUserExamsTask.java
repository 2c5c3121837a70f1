/*
 * POSTs the JSON text of the nested "param" object to the getUserExams action in the background.
 * Its caller, ExamRepository.getUserExams, turns the reply into an ExamAttemptInfo.
 */
package app.exams;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserExamsTask extends ApiService.ApiTask {

    private final JSONObject params;

    public GetUserExamsTask(JSONObject params, ApiService.ApiTaskListener listener) {
        super(listener);
        this.params = params;
    }

    @Override
    public String doInBackground(Void... voids) {
        try {
            String urlAction = AppUtils.serverUrl + "ajax/employeeDashboard/actions.php?action=getUserExams&page=dashboard";
            return ApiService.INSTANCE.doPostRequest(
                    urlAction,
                    0,
                    null,
                    params.getJSONObject("param").toString(),
                    true
            );
        } catch (JSONException e) {
            // If params has no "param" object, the request is never sent and an empty string is
            // returned in place of a reply.
            AppUtils.logException(e);
            return "";
        }
    }

}

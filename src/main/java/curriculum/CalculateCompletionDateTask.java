/*
 * Sends the param object of the given JSON in a POST to the completion-date calculation action and
 * returns the raw response text to the ApiTask flow.
 */
package curriculum;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CalculateCompletionDateTask extends ApiService.ApiTask {
    private final JSONObject params;

    public CalculateCompletionDateTask(JSONObject pParams, ApiService.ApiTaskListener pListener) {
        super(pListener);
        params = pParams;
    }

    @Override
    public String doInBackground(Void... pVoid) {
        String result = "";
        try {
            String url = AppUtils.apiBaseUrl + "academies/panel/organize/actions.php?action=calculateActionOnSetCompletionDateCurriculum&page=manage";
            // getJSONObject throws when param is missing or not an object; the exception is logged
            // and the empty string is returned with no request made.
            result = ApiService.INSTANCE.doPostRequest(url, 0, null, params.getJSONObject("param").toString(), true);
        } catch (JSONException ex) {
            AppUtils.logException(ex);
        }

        return result;
    }
}

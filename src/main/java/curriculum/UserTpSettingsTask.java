/*
 * Posts the param object of the given JSON to the user settings action and returns the raw
 * response text to the ApiTask flow.
 */
package curriculum;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTpSettingsTask extends ApiService.ApiTask {
    private final JSONObject params;

    public UserTpSettingsTask(JSONObject pParams, ApiService.ApiTaskListener pListener) {
        super(pListener);
        params = pParams;
    }

    @Override
    public String doInBackground(Void... pVoid) {
        String result = "";
        try {
            String url = AppUtils.apiBaseUrl+ "academies/panel/organize/actions.php?action=getUserTpSettings&page=manage";
            // If param is missing or not an object, the JSONException is logged and the empty
            // string is returned with no request made.
            result = ApiService.INSTANCE.doPostRequest(url, 0, null, params.getJSONObject("param").toString(), true);
        } catch (JSONException ex) {
            AppUtils.logException(ex);
        }

        return result;
    }

}

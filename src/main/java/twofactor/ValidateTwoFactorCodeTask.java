/*
 * POSTs a code validation request built from the caller's JSON: "serviceURL" is appended to
 * AppUtils.apiUrl and the "param" object is sent as the body. If either key is missing, the
 * JSONException is logged and an empty string is returned.
 */
package twofactor;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateTwoFactorCodeTask extends ApiService.ApiTask {

    private final JSONObject request;

    public ValidateTwoFactorCodeTask(JSONObject jsonObject, ApiService.ApiTaskListener listener) {
        super(listener);
        request = jsonObject;
    }

    @Override
    public String performRequest(Void... voids) {

        String serviceURL = "";
        try {
            serviceURL = AppUtils.apiUrl + request.getString("serviceURL");
            return ApiService.INSTANCE.doPostRequest(serviceURL, 0, null, request.getJSONObject("param").toString(), true);
        } catch (JSONException e) {
            AppUtils.logException(e);
            return "";
        }
    }

}

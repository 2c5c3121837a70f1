/*
 * POSTs a request to send a two-factor code. The caller's JSON must hold a "serviceURL" string,
 * appended to AppUtils.apiUrl, and a "param" object sent as the body; if either is missing or
 * mistyped, the error is logged and an empty string is returned.
 */
package twofactor;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SendTwoFactorCodeTask extends ApiService.ApiTask {

    private final JSONObject request;

    public SendTwoFactorCodeTask(JSONObject jsonObject, ApiService.ApiTaskListener listener) {
        super(listener);
        request = jsonObject;
    }

    @Override
    public String performRequest(Void... voids) {
        String serviceURL = "";
        try {
            serviceURL = AppUtils.apiUrl + request.getString("serviceURL");
            return ApiService.INSTANCE.doPostRequest(serviceURL, 0, null, request.getJSONObject("param").toString(), true);
        } catch (JSONException exception) {
            AppUtils.logException(exception);
        }
        return "";

    }
}

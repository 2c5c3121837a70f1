/*
 * Performs a two-factor action as a POST: the caller's JSON supplies the path in "serviceURL",
 * joined to AppUtils.apiUrl, and the body in "param". A missing or mistyped key is logged and
 * yields an empty string instead of a server response.
 */
package twofactor;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TwoFactorActionTask extends ApiService.ApiTask {

    private final JSONObject request;

    public TwoFactorActionTask(JSONObject jsonObject, ApiService.ApiTaskListener listener) {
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
            return "";
        }

    }

}

/*
 * Builds the status URL from AppUtils.apiUrl, the caller's "serviceURL" entry and a fields query
 * naming both method statuses, then issues a GET. The map is copied at construction, so later
 * caller changes do not affect it; parameters must be non-null.
 */
package twofactor;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class FetchTwoFactorStatusTask extends ApiService.ApiTask {

    private final HashMap params = new HashMap();

    public FetchTwoFactorStatusTask(HashMap parameters, ApiService.ApiTaskListener listener) {
        super(listener);
        params.putAll(parameters);
    }

    @Override
    public String performRequest(Void... voids) {
        String serviceUrl = AppUtils.apiUrl
                + (String) params.get("serviceURL")
                + "?fields=authenticatorAppMethodStatus,emailMethodStatus";
        return ApiService.INSTANCE.doGetRequest(serviceUrl, true);
    }

}

/*
 * Background task that GETs the two-factor options path under AppUtils.baseUrl and hands the
 * string from doGetRequest back to ApiTask.
 */
package twofactor;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

public class FetchTwoFactorOptionsTask extends ApiService.ApiTask {

    public FetchTwoFactorOptionsTask(ApiService.ApiTaskListener listener) {
        super(listener);
    }

    @Override
    public String performRequest(Void... voids) {
        String serviceUrl = AppUtils.baseUrl + "api/v2/two-factor-authentication/options";
        return ApiService.INSTANCE.doGetRequest(serviceUrl, true);
    }
}

/*
 * Sends the compliance dashboard parameters to the server's dashboard endpoint when the ApiTask
 * base class calls performRequest, and returns the string that doPostRequest gives back.
 */
package compliance2;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class ComplianceDashboardTask extends ApiService.ApiTask {
    private final HashMap<String, Object> params = new HashMap<>();

    public ComplianceDashboardTask(HashMap<String, String> requestParams, ApiService.ApiTaskListener listener) {
        super(listener);
        // Copies the caller's entries into this task's own map, so later changes to requestParams
        // do not change the request.
        params.putAll(requestParams);
    }

    @Override
    protected String performRequest(Void... params) {
        String url = AppUtils.serverUrl + "mobile/dashboard.php?action=get_compliance_dashboard";
        // this.params is needed because the varargs parameter of the same name hides the field.
        return ApiService.INSTANCE.doPostRequest(url, 1, this.params, null, true);
    }
}

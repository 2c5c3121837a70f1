/*
 * Requests employee dashboard statistics for one key: performRequest appends the key to a
 * dashboardActions.php query on AppUtils.baseUrl and returns the string from ApiService's GET
 * request.
 */
package app.dashboard;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

public class EmployeesStatsTask extends ApiService.ApiTask {
    private String key;

    public EmployeesStatsTask(String key, ApiService.ApiTaskListener listener) {
        super(listener);
        this.key = key;
    }

    @Override
    protected String performRequest(Void... voids) {
        String url = AppUtils.baseUrl + "academies/ajax/dashboardActions.php?action=dashboardEmployeesStats&key=" + key;
        return ApiService.INSTANCE.doGetRequest(url, true);
    }
}

/*
 * Requests the general dashboard for the current academy, narrowed by an organization filter.
 * performRequest reads the academy id from the application's academy and the four filter ids from
 * the FilterSelection given at construction, puts them into the query string and returns the GET
 * response string.
 */
package app.dashboard;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import app.filter.FilterSelection;

public class GeneralDashboardTask extends ApiService.ApiTask {
    private FilterSelection filters;

    public GeneralDashboardTask(FilterSelection filters, ApiService.ApiTaskListener listener) {
        super(listener);
        this.filters = filters;
    }

    @Override
    protected String performRequest(Void... voids) {
        String url = AppUtils.baseUrl + "mobile/dashboard.php?action=get_general_dashboard&acadId=" + Application_Schoox.getInstance().getAcademy().getId() + "&sType=" + filters.getStyleType() + "&sAboveUnit=" + filters.getAboveUnit() + "&sUnit=" + filters.getUnit() + "&sJob=" + filters.getJob();
        return ApiService.INSTANCE.doGetRequest(url, true);
    }
}

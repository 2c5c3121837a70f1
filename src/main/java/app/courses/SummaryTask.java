/*
 * Fetches curriculum details: the caller's parameters, plus the session's academy id and the
 * action "get_details", are posted to the mobile curriculum endpoint, and the response string is
 * returned.
 */
package app.courses;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class SummaryTask extends ApiService.ApiTask {

    private HashMap params = new HashMap();

    public SummaryTask(HashMap params, ApiService.ApiTaskListener task) {
        super(task);
        this.params.putAll(params);
    }

    @Override
    public String doInBackground(Void... voids) {
        Application_Schoox application = Application_Schoox.getInstance();
        long acadId = application.getSession().getAcademyId();

        final String url = AppUtils.BASE_URL + "mobile/curriculum.php?";

        // Each run puts the same two keys again, so repeated calls overwrite these entries rather
        // than add new ones.
        try {
            params.put("acadId", String.valueOf(acadId));
            params.put("action", "get_details");
        } catch (NullPointerException e) {
            AppUtils.logException(e);
        }
        return ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);
    }

}

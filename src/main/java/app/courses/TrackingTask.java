/*
 * Requests curriculum management data with the action "get_manage", posting it with the caller's
 * parameters and the session's academy id to the mobile curriculum endpoint, and returns the
 * response string.
 */
package app.courses;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class TrackingTask extends ApiService.ApiTask {
    private HashMap params = new HashMap();

    /**
     * Copies the given entries, so the keys that doInBackground adds replace same-named caller
     * values in this copy only.
     */
    public TrackingTask(HashMap params, ApiService.ApiTaskListener task) {
        super(task);
        this.params.putAll(params);
    }

    @Override
    protected String doInBackground(Void... voids) {
        Application_Schoox application = Application_Schoox.getInstance();
        long acadId = application.getSession().getAcademyId();

        final String url = AppUtils.BASE_URL +  "mobile/curriculum.php?";

        try {
            params.put("acadId", String.valueOf(acadId));
            params.put("action", "get_manage");
        } catch (NullPointerException e) {
            AppUtils.logException(e);
        }
        return ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);
    }
}

/*
 * Sends the "init" action for the curriculum, with the caller's parameters and the session's
 * academy id, to the mobile curriculum endpoint, and returns the response string.
 */
package app.courses;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class ProgressTask extends ApiService.ApiTask {

    private HashMap params = new HashMap();
    /**
     * Takes a snapshot of the given entries, so later additions or removals in either map don't
     * reach the other.
     */
    public ProgressTask(HashMap params, ApiService.ApiTaskListener task) {
        super(task);
        this.params.putAll(params);
    }

    @Override
    public String doInBackground(Void... voids) {
        Application_Schoox application = Application_Schoox.getInstance();
        long acadId = application.getSession().getAcademyId();

        final String url = AppUtils.BASE_URL  + "mobile/curriculum.php?";

        try {
            params.put("acadId", String.valueOf(acadId));
            params.put("action", "init");
        } catch (NullPointerException e) {
            AppUtils.logException(e);
        }
        return ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);
    }

}

/*
 * Background API task that refreshes the session, then posts the caller's parameters plus action 2
 * and the current epoch seconds to academies/tp/index.php. The raw response string goes back
 * through the ApiTask listener.
 */
package app.courses;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.DateTimeUtils;

import java.util.HashMap;

public class TpDetailTask extends ApiService.ApiTask {
    private HashMap params = new HashMap();

    public TpDetailTask(HashMap params, ApiService.ApiTaskListener listener) {
        super(listener);
        // Copies the caller's entries into this task's own map, so the puts below never change the
        // caller's map.
        this.params.putAll(params);
    }

    @Override
    protected String doInBackground(Void... arg0) {
        Application_Schoox.getInstance().getSessionManager().refresh();
        String str_url = AppUtils.baseUrl + "academies/tp/index.php?";
        try {
            // Overwrites any action or time_x the caller supplied. The action value is what
            // separates this task from TpStatusTask.
            params.put("action", "2");
            params.put("time_x", String.valueOf(DateTimeUtils.currentEpochSeconds()));
        } catch (NullPointerException e) {
            AppUtils.logException(e);
        }
        return ApiService.INSTANCE.doPostRequest(str_url, 1, params, null, true);
    }
}

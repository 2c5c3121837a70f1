/*
 * Background API task that refreshes the session, then posts the caller's parameters plus action 1
 * and the current epoch seconds to academies/tp/index.php. The response string goes back through
 * the ApiTask listener.
 */
package app.courses;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.DateTimeUtils;

import java.util.HashMap;

public class TpStatusTask extends ApiService.ApiTask {
    private HashMap params = new HashMap();

    public TpStatusTask(HashMap params, ApiService.ApiTaskListener listener) {
        super(listener);
        // Copies the caller's entries into this task's own map, so adding action and time_x leaves
        // the caller's map unchanged.
        this.params.putAll(params);
    }

    @Override
    protected String doInBackground(Void... voids) {
        Application_Schoox.getInstance().getSessionManager().refresh();
        String str_url = AppUtils.baseUrl + "academies/tp/index.php?";
        try {
            // Overrides any caller-supplied action or time_x. Action 1 is the only difference from
            // TpDetailTask's request.
            params.put("action", "1");
            params.put("time_x", String.valueOf(DateTimeUtils.currentEpochSeconds()));
        } catch (NullPointerException e) {
            AppUtils.logException(e);
        }
        return ApiService.INSTANCE.doPostRequest(str_url, 1, params, null, true);
    }
}

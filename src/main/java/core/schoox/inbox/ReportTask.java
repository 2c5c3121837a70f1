package core.schoox.inbox;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

/**
 * Reports a message by POSTing its id to the mailbox actions endpoint, and returns the response
 * string, or null if a NullPointerException is raised.
 */
public class ReportTask extends ApiService.ApiTask {
    private final int id;

    ReportTask(int id, ApiService.ApiTaskListener listener) {
        super(listener);
        this.id = id;
    }

    @Override
    public String doInBackground(Void... voids) {
        try {
            String url = AppUtils.baseUrl + "mailbox/include/actions.php?action=report";

            HashMap<String, Object> params = new HashMap<>();
            // The id is sent as a string under the "messageid" key.
            params.put("messageid", String.valueOf(id));
            ApiService apiService = ApiService.INSTANCE;
            return apiService.doPostRequest(url, 1, params, null, true);
        } catch (NullPointerException e) {
            AppUtils.logException(e);
        }
        return null;
    }
}

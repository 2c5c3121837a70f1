/*
 * Requests the inbox permissions for an academy with a GET request built from the action and
 * academy id, and returns the raw response string.
 */
package core.schoox.inbox;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

public class PermissionsTask extends ApiService.ApiTask {
    private final long accountId;
    private final String action;

    PermissionsTask(String action, long accountId, ApiService.ApiTaskListener listener) {
        super(listener);
        this.action = action;
        this.accountId = accountId;
    }

    @Override
    public String doInBackground(Void... voids) {
        // The fragment passes "get_inbox_permissions" as the action.
        String url = AppUtils.baseUrl + "mobile/inbox.php?action=" + action + "&acadId=" + accountId;
        ApiService apiService = ApiService.INSTANCE;
        return apiService.doGetRequest(url, true);
    }
}

/*
 * Loads a page of inbox messages with a GET request built from the action, page offset, academy id
 * and sort order, and returns the raw response string.
 */
package core.schoox.inbox;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

public class MessagesTask extends ApiService.ApiTask {
    private final int offset;
    private final String action;
    private final String sortOrder;
    private final long accountId;

    MessagesTask(String action, int offset, long accountId, String sortOrder, ApiService.ApiTaskListener listener) {
        super(listener);
        this.action = action;
        this.offset = offset;
        this.accountId = accountId;
        this.sortOrder = sortOrder;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            // "ASC" in any case maps to Oldest, and every other value maps to Newest.
            String sort = sortOrder.equalsIgnoreCase("ASC")?  "Oldest": "Newest";
            String url = AppUtils.baseUrl + "mobile/inbox.php?action=" + action
                    + "&offset=" + offset + "&acadId=" + accountId + "&sort=" + sort;
            ApiService apiService = ApiService.INSTANCE;
            return apiService.doGetRequest(url, true);
        } catch (NullPointerException e) {
            AppUtils.logException(e);
        }
        return null;
    }
}

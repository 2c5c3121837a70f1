/*
 * Sends a reply to a message as a GET request that carries the reply text in the query string, and
 * returns the raw response string.
 */
package core.schoox.inbox;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

public class ReplyTask extends ApiService.ApiTask {
    private final long messageId;
    private final long accountId;
    private final String action;
    private final String replyText;

    /**
     * replyText must already be URL-encoded, as MessageDetailFragment does before it builds the
     * task, because it is concatenated into the URL unchanged.
     */
    ReplyTask(String action, long messageId, long accountId, String replyText, ApiService.ApiTaskListener listener) {
        super(listener);
        this.action = action;
        this.messageId = messageId;
        this.accountId = accountId;
        this.replyText = replyText;

    }

    @Override
    protected String doInBackground(Void... params) {
        String url = AppUtils.baseUrl + "mobile/inbox.php?action=" + action + "&message_id="
                + messageId + "&acadId=" + accountId + "&reply=" + replyText;

        ApiService apiService = ApiService.INSTANCE;
        return apiService.doGetRequest(url, true);
    }
}

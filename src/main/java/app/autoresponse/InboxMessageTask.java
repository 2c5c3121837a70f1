/*
 * Sends one GET to inbox.php that applies a caller-chosen action to a single message, identified
 * by message id, academy id and created time.
 */
package app.autoresponse;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

public class InboxMessageTask extends ApiService.ApiTask
{
    private final String inboxAction;
    private final long academyId;
    private final long messageId;
    private final long createdTime;

    public InboxMessageTask(String action, long academyId, long messageId, long createdTime, ApiService.ApiTaskListener listener)
    {
        super(listener);
        this.inboxAction = action;
        this.academyId = academyId;
        this.messageId = messageId;
        this.createdTime = createdTime;
    }

    @Override
    public String doInBackground(Void... args)
    {
        // The values are concatenated without URL encoding, so the action must already be safe to
        // place in a query string.
        String url = AppUtils.baseUrl + "mobile/inbox.php?action=" + inboxAction + "&message_id=" + messageId +
                "&acadId=" + academyId + "&created_time=" + createdTime;
        return ApiService.INSTANCE.doGetRequest(url, true);
    }
}

/*
 * Marks an inbox message through a GET request whose action is chosen by the caller, then
 * refreshes the unread counter in the same background call. The counter refresh runs only for
 * actions that change message state, so it does not run after fetching messages, fetching the
 * count itself or replying. The response of the first request is what the task returns; the
 * counter response only updates the notification flag and the session.
 */
package core.schoox.inbox;

import core.schoox.NotificationHelper;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkReadTask extends ApiService.ApiTask {
    private final int messageId;
    private final String action;

    MarkReadTask(String action, int messageId, ApiService.ApiTaskListener listener) {
        super(listener);
        this.messageId = messageId;
        this.action = action;
    }

    @Override
    protected String doInBackground(Void... params) {
        ApiService apiService = ApiService.INSTANCE;
        String url = AppUtils.baseUrl + "mobile/inbox.php?"
                + "action=" + action
                + "&message_id=" + messageId
                + "&acadId=" + Application_Schoox.getInstance().getSession().getAcademyId();

        // Kept as the task's result, even though a second request may follow.
        String result = apiService.doGetRequest(url, true);

        // Actions that change a message's state also refresh the unread counter
        if (!action.equalsIgnoreCase("get_messages") && !action.equalsIgnoreCase("get_unread") && !action.equalsIgnoreCase("reply")) {
            url = AppUtils.baseUrl + "mobile/inbox.php?"
                    + "action=get_unread"
                    + "&version=2"
                    + "&acadId=" + Application_Schoox.getInstance().getSession().getAcademyId();

            String unreadResult = apiService.doGetRequest(url, true);
            // An empty or missing counter response leaves the notification flag and session count
            // as they were.
            if (AppUtils.nullIfEmpty(unreadResult) != null) {
                JSONObject unreadJson = null;
                try {
                    unreadJson = new JSONObject(unreadResult);
                } catch (JSONException e) {
                    // A malformed body is only printed, and the null check below then skips the
                    // update.
                    e.printStackTrace();
                }

                if (unreadJson != null) {
                    // optInt falls back to 0 when "unread" is missing, which clears the
                    // notification flag and stores a count of 0.
                    int unreadCount = unreadJson.optInt("unread");
                    NotificationHelper.setUnreadNotifications(Application_Schoox.getInstance(), unreadCount > 0);
                    Application_Schoox.getInstance().getSession().setUnreadCount(unreadCount);
                }
            }
        }

        return result;
    }
}

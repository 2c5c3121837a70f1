/*
 * Fetches the user's automated response for one academy with a GET to mailbox.php, passing both
 * ids in the query string; the listener given to the constructor receives the result.
 */
package app.autoresponse;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

public class AutomatedResponseFetchTask extends ApiService.ApiTask
{
    private final long academyId;
    private final long userId;

    AutomatedResponseFetchTask(long academyId, long userId, ApiService.ApiTaskListener listener)
    {
        super(listener);
        this.academyId = academyId;
        this.userId = userId;
    }

    @Override
    protected String doInBackground(Void... voids)
    {
        String url = AppUtils.baseUrl + "mobile/mailbox.php?action=getAutomatedResponse" + "&academyId=" + academyId + "&userId=" + userId;
        return ApiService.INSTANCE.doGetRequest(url, true);
    }
}

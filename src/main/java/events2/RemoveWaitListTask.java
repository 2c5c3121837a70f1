/*
 * POSTs a request to take one user off an event's wait list, with an empty form body. type 0
 * targets live events and any other value targets virtual events.
 */
package events2;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class RemoveWaitListTask extends ApiService.ApiTask {

    private long academyId;
    private long userId;
    private long eventId;
    private int type;
    private boolean approve;

    public RemoveWaitListTask(long academyId, long userId, long eventId, int type, boolean approve, ApiService.ApiTaskListener listener) {
        super(listener);
        this.academyId = academyId;
        this.eventId = eventId;
        this.userId = userId;
        this.approve = approve;
        this.type = type;
    }

    @Override
    protected String performRequest(Void... params) {

        HashMap<String, Object> postData = new HashMap<>();
        String url;

        String eventKind = "virtual";

        if (type == 0) {
            eventKind = "live";
        }

        // With approve false, "&refuse=1" is appended; with approve true, the request carries no
        // extra flag.
        url = AppUtils.baseUrl + "academies/panel/event/" + eventKind + "/actions.php?action=removeUserFromWaitList&academyId=" + academyId + "&userId=" + userId + "&eventId=" + eventId + (approve ? "" : "&refuse=1");

        return ApiService.INSTANCE.doPostRequest(url, 1, postData, null, true);
    }
}

/*
 * GETs an event's basic info. The eventId and eventType values come from a copied map and are
 * concatenated unencoded; a missing key appears as "null". onPreExecute only defers to the base
 * task.
 */
package events2;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class EventBasicInfoTask extends ApiService.ApiTask {

    private HashMap params = new HashMap();

    public EventBasicInfoTask(HashMap params, ApiService.ApiTaskListener listener) {
        super(listener);
        this.params.putAll(params);
    }

    @Override
    public String performRequest(Void... params) {

        String url = AppUtils.baseUrl + "mobile/events.php?action=getBasicInfo&eventId=" + this.params.get("eventId") + "&type=" + this.params.get("eventType");
        return ApiService.INSTANCE.doGetRequest(url, true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}

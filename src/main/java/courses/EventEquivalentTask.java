/*
 * Sends a background POST asking for one event's equivalents, with academy id, event id and event
 * type (as "context") in the body, and returns the raw response string.
 */
package courses;

import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;

import java.util.HashMap;

public class EventEquivalentTask extends HttpClient.ApiTask<Void, Void, String> {
    HashMap params;

    public EventEquivalentTask(HashMap params, HttpClient.ApiCallback callback) {
        super(callback);
        this.params = new HashMap();
        this.params.putAll(params);
    }

    @Override
    public String doInBackground(Void... params) {
        // Values are sent as text; a missing key becomes the string "null" in the body.
        String eventId = String.valueOf(this.params.get("eventId"));
        String academyId = String.valueOf(this.params.get("academyId"));
        String context = String.valueOf(this.params.get("eventType"));
        String url = AppUtils.baseUrl + "academies/ajax/eventEquivalent.php?action=getEventEquivalentsForEventCard&page=eventEquivalent";
        HashMap<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("academyId", academyId);
        bodyMap.put("eventId", eventId);
        bodyMap.put("context", context);
        return HttpClient.INSTANCE.doPostRequest(url,1,bodyMap,null,true);
    }
}

/*
 * POSTs a copy of the caller's map as form fields to an event action endpoint. The URL path
 * segment comes from the map's "eventType" entry.
 */
package events2;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class EventActionTask extends ApiService.ApiTask {

    private HashMap params = new HashMap();

    public EventActionTask(HashMap params, ApiService.ApiTaskListener listener) {
        super(listener);
        this.params.putAll(params);
    }

    @Override
    protected String performRequest(Void... params) {


        String url = AppUtils.baseUrl + "academies/panel/event/" + this.params.get("eventType") + "/actions.php?";
        // Removed after building the URL, so eventType appears only in the path and is not posted
        // as a form field.
        this.params.remove("eventType");

        return ApiService.INSTANCE.doPostRequest(url, 1, this.params, null, true);
    }
}

/*
 * GETs the materials for one event page. The session's academyId is added to the query, along with
 * five values from a copied map, concatenated unencoded. onPreExecute only defers to the base
 * task.
 */
package events2;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class EventMaterialsTask extends ApiService.ApiTask {

    private HashMap params = new HashMap();

    public EventMaterialsTask(HashMap params, ApiService.ApiTaskListener listener) {
        super(listener);
        this.params.putAll(params);
    }

    @Override
    public String performRequest(Void... params) {
        // eventType is sent as context. Any of eventId, eventType, sort, sortBy or langId that is
        // absent appears as "null".
        String url = AppUtils.baseUrl + "academies/panel/event/all/actions.php?action=getMaterialsForEventPage&academyId=" + Application_Schoox.getInstance().getSession().getAcademyId() + "&eventId=" + this.params.get("eventId") + "&context=" + this.params.get("eventType") + "&sort=" + this.params.get("sort") + "&sortBy=" + this.params.get("sortBy") + "&langId=" + this.params.get("langId");
        return ApiService.INSTANCE.doGetRequest(url, true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}

/*
 * POSTs every entry of a copied map as form fields to a fixed event-equivalents URL. Callers
 * choose the fields by what they put into the map. onPreExecute only defers to super.
 */
package events2;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class EventEquivalentsTask extends ApiService.ApiTask {

    private HashMap params = new HashMap();

    public EventEquivalentsTask(HashMap map, ApiService.ApiTaskListener listener) {
        super(listener);
        this.params.putAll(map);
    }

    @Override
    public String performRequest(Void... params) {

        String url = AppUtils.baseUrl + "academies/ajax/eventEquivalent.php?action=getEventEquivalentsForEventCard&page=eventEquivalent";

        return ApiService.INSTANCE.doPostRequest(url, 1, this.params, null, true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}

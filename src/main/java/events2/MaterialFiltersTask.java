/*
 * POSTs a copied map as form fields to the endpoint that returns the filters available for event
 * materials.
 */
package events2;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class MaterialFiltersTask extends ApiService.ApiTask {

    private HashMap params = new HashMap();

    public MaterialFiltersTask(HashMap params, ApiService.ApiTaskListener listener) {
        super(listener);
        this.params.putAll(params);
    }

    @Override
    protected String performRequest(Void... paramVarArgs) {
        String url = AppUtils.baseUrl + "academies/panel/event/all/actions.php?action=getMaterialFilters";

        return ApiService.INSTANCE.doPostRequest(url, 1, this.params, null, true);
    }
}

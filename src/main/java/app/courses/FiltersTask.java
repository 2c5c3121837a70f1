/*
 * Loads material filters: the caller's parameters are posted to the academies tp ajax endpoint
 * together with the academy id, the "getMaterialFilters" action, type "tp" and cId "-1", and the
 * response string is returned.
 */
package app.courses;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class FiltersTask extends ApiService.ApiTask {

	private HashMap params = new HashMap();

	public FiltersTask(HashMap params, ApiService.ApiTaskListener task) {
		super(task);
		this.params.putAll(params);
	}

	@Override
    protected String doInBackground(Void... voids) {
        Application_Schoox application = Application_Schoox.getInstance();
        long acadId = application.getSession().getAcademyId();

        final String url = AppUtils.BASE_URL + "academies/tp/ajax/actions.php?";

        // These four keys win over caller entries with the same names, because they are put after
        // the constructor copies the map.
        try {
			params.put("acadId", String.valueOf(acadId));
			params.put("action", "getMaterialFilters");
			params.put("type", "tp");
			params.put("cId", "-1");
        } catch (NullPointerException e) {
            AppUtils.logException(e);
        }
        return ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);
    }
}

/*
 * Requests supplemental material info by posting the caller's parameters, the academy id and the
 * action "getSupplementalMaterialInfo" to the academies tp ajax endpoint.
 */
package app.courses;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class SearchTask extends ApiService.ApiTask {

	private HashMap params = new HashMap();

	public SearchTask(HashMap params, ApiService.ApiTaskListener task) {
		super(task);
		this.params.putAll(params);
	}

	@Override
	protected String doInBackground(Void... voids) {
		final String url = AppUtils.BASE_URL + "academies/tp/ajax/actions.php?";
		Application_Schoox application = Application_Schoox.getInstance();
		long acadId = application.getSession().getAcademyId();

		// The fixed keys override caller entries of the same name, and the caller's own map is
		// untouched because the constructor copied it.
		params.put("acadId", String.valueOf(acadId));
		params.put("action", "getSupplementalMaterialInfo");
		return ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);
	}

}

/*
 * Fetches prerequisites for the steps page: the caller's parameters, the academy id, the action
 * "getPrerequisites" and page "steps" go to the academies tp actions endpoint, and the response
 * string comes back.
 */
package app.courses;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class PageTask extends ApiService.ApiTask {

	private HashMap params = new HashMap();

	public PageTask(HashMap params, ApiService.ApiTaskListener task) {
		super(task);
		this.params.putAll(params);
	}

	@Override
	protected String doInBackground(Void... voids) {
		Application_Schoox application = Application_Schoox.getInstance();
		long acadId = application.getSession().getAcademyId();

		final String url = AppUtils.BASE_URL + "academies/tp/actions.php?";

		// These are put after the copy, so they win over caller keys with the same names.
		try {
			params.put("acadId", String.valueOf(acadId));
			params.put("action", "getPrerequisites");
			params.put("page", "steps");
		} catch (NullPointerException e) {
			AppUtils.logException(e);
		}
		return ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);
	}

}

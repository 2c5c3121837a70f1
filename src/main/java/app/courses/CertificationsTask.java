/*
 * Posts the caller's parameters, plus the session's academy id and the action for curriculum
 * certifications, to the mobile curriculum endpoint, and returns the response string from the
 * shared ApiService.
 */
package app.courses;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class CertificationsTask extends ApiService.ApiTask {

	private HashMap params = new HashMap();

	public CertificationsTask(HashMap params, ApiService.ApiTaskListener task) {
		super(task);
		this.params.putAll(params);
	}

	@Override
	protected String doInBackground(Void... voids) {
		Application_Schoox application = Application_Schoox.getInstance();
		long acadId = application.getSession().getAcademyId();

		final String url = AppUtils.BASE_URL  + "mobile/curriculum.php?";

		// These keys are added after the constructor's copy, so they replace any caller entries
		// with the same keys and never reach the caller's own map.
		try {
			params.put("action", "get_curriculum_certifications");
			params.put("acadId", String.valueOf(acadId));
		} catch (NullPointerException e) {
			AppUtils.logException(e);
		}
		return ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);
	}

}

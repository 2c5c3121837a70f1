/*
 * Posts the caller's parameters, the session's academy id and the "getCurriculumMetrics" action to
 * the academies tp actions endpoint, and returns the response string.
 */
package app.courses;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class ItemsTask extends ApiService.ApiTask {

	private HashMap params = new HashMap();

	/**
	 * Copying keeps the caller's map free of the keys added in doInBackground.
	 */
	public ItemsTask(HashMap params, ApiService.ApiTaskListener task) {
		super(task);
		this.params.putAll(params);
	}

	@Override
	protected String doInBackground(Void... voids) {
		Application_Schoox application = Application_Schoox.getInstance();
		long acadId = application.getSession().getAcademyId();

		final String url = AppUtils.BASE_URL + "academies/tp/actions.php?";

		try {
			params.put("acadId", String.valueOf(acadId));
			params.put("action", "getCurriculumMetrics");
		} catch (NullPointerException e) {
			AppUtils.logException(e);
		}
		return ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);
	}

}

/*
 * Fetches progress for a course within a section: the caller's parameters, the session's academy
 * id and a fixed action are posted to the mobile curriculum endpoint, and the response string is
 * returned.
 */
package app.courses;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class CompletionTask extends ApiService.ApiTask {

	private HashMap params = new HashMap();

	/**
	 * Entries are copied, so the keys that doInBackground adds stay out of the caller's map.
	 */
	public CompletionTask(HashMap params, ApiService.ApiTaskListener task) {
		super(task);
		this.params.putAll(params);
	}

	@Override
	protected String doInBackground(Void... voids) {
		Application_Schoox application = Application_Schoox.getInstance();
		long acadId = application.getSession().getAcademyId();

		final String url = AppUtils.BASE_URL + "mobile/curriculum.php?";

		try {
			params.put("acadId", String.valueOf(acadId));
			params.put("action", "get_progress_for_course_in_section");
		} catch (NullPointerException e) {
			AppUtils.logException(e);
		}
		return ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);
	}

}

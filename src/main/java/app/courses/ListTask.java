/*
 * Retrieves curriculum steps by posting the caller's parameters, with the academy id and the
 * action "get_steps", to the mobile curriculum endpoint.
 */
package app.courses;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class ListTask extends ApiService.ApiTask {

	private HashMap params = new HashMap();

	public ListTask(HashMap params, ApiService.ApiTaskListener task) {
		super(task);
		this.params.putAll(params);
	}

	@Override
	public String doInBackground(Void... voids) {
		Application_Schoox application = Application_Schoox.getInstance();
		long acadId = application.getSession().getAcademyId();

		final String url = AppUtils.BASE_URL  + "mobile/curriculum.php?";
		params.put("acadId", String.valueOf(acadId));
		params.put("action", "get_steps");
		return ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);
	}

}

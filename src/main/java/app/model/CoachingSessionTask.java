/*
 * Background GET task. It appends the serviceURL entry from its own copy of the caller's map to
 * the base URL, adds a fixed fields and embed query, and returns the response string from
 * ApiService.
 */
package app.model;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

public class CoachingSessionTask extends ApiService.ApiTask {
	private final HashMap params = new HashMap();

	public CoachingSessionTask(HashMap params, ApiService.ApiTaskListener listener) {
		super(listener);
		this.params.putAll(params);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	public String doInBackground(Void... voids) {
		String serviceUrl = AppUtils.baseUrl + (String) params.get("serviceURL")+"?fields=id,formId,state,status&embed=topic,coachees,event";
		return ApiService.INSTANCE.doGetRequest(serviceUrl,true);
	}
}

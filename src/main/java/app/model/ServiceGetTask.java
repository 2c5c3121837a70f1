/*
 * Background GET task that requests the base URL plus the caller's serviceURL entry unchanged and
 * returns the response string.
 */
package app.model;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

public class ServiceGetTask extends ApiService.ApiTask {
	private HashMap params = new HashMap();
	
	public ServiceGetTask(HashMap params, ApiService.ApiTaskListener listener) {
		super(listener);
		// Copying the map keeps later changes to the caller's map out of the request.
		this.params.putAll(params);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	public String doInBackground(Void... voids) {
		String serviceUrl = AppUtils.baseUrl + (String) params.get("serviceURL");
		return ApiService.INSTANCE.doGetRequest(serviceUrl, true);
	}

}

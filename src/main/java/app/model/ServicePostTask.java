/*
 * Background POST task. It reads serviceURL and a nested param object from the given JSON, posts
 * param serialized as a string to the base URL plus serviceURL, and returns the response.
 */
package app.model;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

public class ServicePostTask extends ApiService.ApiTask {
	private final JSONObject params;

	public ServicePostTask(JSONObject params, ApiService.ApiTaskListener listener) {
		super(listener);
		this.params = params;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	public String doInBackground(Void... voids) {
		try {
			String serviceUrl = AppUtils.baseUrl + params.getString("serviceURL");
			String postParams = params.getJSONObject("param").toString();
			return ApiService.INSTANCE.doPostRequest(serviceUrl, 0, null, postParams,true);
		} catch (JSONException e) {
			AppUtils.logException(e);
		}
		// Reached when serviceURL or param is missing or has the wrong type; after logging, the
		// caller gets an empty string.
		return "";
	}
}

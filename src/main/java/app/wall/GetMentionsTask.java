/*
 * Background request for mention suggestions. The constructor stores wall, query and theId, and
 * doInBackground hands off to performRequest. performRequest posts buildParams' JSON text to the
 * getMentions endpoint and returns the response string to the ApiTask machinery.
 */
package app.wall;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMentionsTask extends ApiService.ApiTask {

	private String wall;
	private String query;
	private long theId;

    public GetMentionsTask(String wall, String query, long theId, ApiService.ApiTaskListener listener) {
        super(listener);
		this.wall = wall;
		this.query = query;
		this.theId = theId;
    }

	/**
	 * If a put fails, the error is logged and the partly filled object is still returned and sent.
	 */
	private JSONObject buildParams() {

		JSONObject requestBody = new JSONObject();
		try {
			requestBody.put("wall", this.wall);
			requestBody.put("theId", this.theId);
			requestBody.put("query", this.query);
		} catch (JSONException e) {
			AppUtils.logException(e);
		}

		return requestBody;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected String performRequest(Void... params) {

		super.performRequest(params);

		String requestURL = (AppUtils.baseUrl + "stream/wall.php?type=getMentions");

		return ApiService.INSTANCE.doPostRequest(requestURL, 0, null, buildParams().toString(), true);
	}

	@Override
	protected String doInBackground(Void... params) {
		return performRequest(params);
	}

}

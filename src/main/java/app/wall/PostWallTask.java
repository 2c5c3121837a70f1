/*
 * Background task that posts a caller-supplied parameter map, unchanged, to the stream/wall.php
 * endpoint and returns the response text; doInBackground only delegates to performRequest.
 */
package app.wall;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class PostWallTask extends ApiService.ApiTask {

	private HashMap params;

	public PostWallTask(HashMap params, ApiService.ApiTaskListener listener) {
		super(listener);
		this.params = params;
	}

    @Override
	protected String performRequest(Void... params) {

		String requestURL = (AppUtils.baseUrl + "stream/wall.php");

		return ApiService.INSTANCE.doPostRequest(requestURL, 1, this.params, null, true);
	}

	@Override
	protected String doInBackground(Void... params) {
		return performRequest(params);
	}

}

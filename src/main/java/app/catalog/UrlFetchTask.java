/*
 * Runs a GET on the first URL in the background. It calls onRequestStarted with the key before the
 * request and onRequestDone with the response and key after, both on the main thread, so one
 * callback can tell requests apart.
 */
package app.catalog;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;

class UrlFetchTask extends AsyncTask<String, Void, String> {

	private ResultCallback callback;
	private String key;

	UrlFetchTask(String key, ResultCallback callback) {
		this.key = key;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(String... params) {
		String url = params[0];
		return ApiService.INSTANCE.doGetRequest(url, true);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (callback != null) {
			callback.onRequestStarted(key);
		}
	}

	@Override
	protected void onPostExecute(String title) {
		if (callback != null) {
			callback.onRequestDone(title, key);
		}
	}
}

/*
 * Performs a GET on the first URL off the main thread and passes the response to the callback on
 * the main thread; any exception is logged and delivered as a null response through
 * onRequestSucceeded.
 */
package app.catalog;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

class CallbackFetchTask extends AsyncTask<String, Void, String>
{
	private ResultCallback callback;

	public CallbackFetchTask(ResultCallback callback)
	{
		this.callback = callback;
	}

	@Override
	protected String doInBackground(String... urls)
	{
		try
		{
			String url = urls[0];
			return ApiService.INSTANCE.doGetRequest(url, true);
		} catch (Exception e)
		{
			AppUtils.logException(e);
		}

		return null;
	}

	@Override
	protected void onPostExecute(String response)
	{
		super.onPostExecute(response);

		if (callback != null)
			callback.onRequestSucceeded(response);
	}
}

/*
 * Requests the announcement filter types for one tab in the background and posts the raw response,
 * or null, to the LiveData given at construction. doInBackground builds and sends the POST,
 * onPostExecute forwards the string through deliverResult, and onCancelled posts null so an
 * observer is not left waiting.
 */
package announcements;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

class AnnouncementFilterTypesTask extends AsyncTask
{
	private MutableLiveData resultData;
	private int tab;

	AnnouncementFilterTypesTask(MutableLiveData resultData, int tab) {
		this.resultData = resultData;
		this.tab = tab;
	}

	/**
	 * Unlike the files request, action and page sit in the URL query string, and only acadId and
	 * tab go in the body. A response rejected by AppUtils.validOrNull, or a NullPointerException
	 * along the way, yields null.
	 */
	protected String fetchFilterTypes(String... params)
	{
		String result = null;
		
		try 
		{
			String url = AppUtils.baseUrl + "academies/ajax/actions.php?action=getAnnouncementFilterTypes&page=announcements";

			int acadId = Application_Schoox.getInstance().getCurrentAcademy().getId();

			HashMap<String, Object> parameters = new HashMap<>();			
			parameters.put("acadId", String.valueOf(acadId));
			parameters.put("tab", String.valueOf(tab));
			String response = ApiService.INSTANCE.doPostRequest(url, 1, parameters, null, true);
			String validResponse = AppUtils.validOrNull(response);
			
			if (validResponse == null){ return null; }
			
			result = response;
		}
		catch (NullPointerException e) 
		{ 
			AppUtils.logException(e);
		}
		
		return result;
	}

	protected void deliverResult(String data)
	{
		super.onPostExecute(data);
		resultData.postValue(data);
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return fetchFilterTypes(java.util.Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		resultData.postValue(null);
	}

	@Override
	protected void onPostExecute(Object object) {
		deliverResult((String) object);
	}
}

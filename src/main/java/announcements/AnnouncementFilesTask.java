/*
 * Fetches the file list of one announcement on a background thread and hands the raw response
 * string to a LiveData. doInBackground sends a POST built from the constructor's tab and
 * announcement id plus the current academy id. onPostExecute passes the result to deliverResult,
 * which posts it, and onCancelled posts null. Observers therefore see either the unparsed
 * response, or null on failure or cancellation.
 */
package announcements;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

class AnnouncementFilesTask extends AsyncTask
{
	private MutableLiveData resultData;
	private int tab;
	private long announcementId;

	AnnouncementFilesTask(MutableLiveData resultData, int tab, long announcementId) {
		this.resultData = resultData;
		this.tab = tab;
		this.announcementId = announcementId;
	}

	/**
	 * Returns null when AppUtils.validOrNull rejects the response, or when a NullPointerException
	 * is thrown while reading the academy or sending the request; only that exception type is
	 * caught. Here the action and page travel as POST parameters, after a URL that ends in a bare
	 * question mark.
	 */
	protected String fetchFiles(String... params)
	{
		String result = null;
		
		try 
		{
			String url = AppUtils.baseUrl + "academies/ajax/actions.php?";

			int acadId = Application_Schoox.getInstance().getCurrentAcademy().getId();

			HashMap<String, Object> parameters = new HashMap<>();			
			parameters.put("action", "getAnnouncementFiles");
			parameters.put("page", "announcements");
			parameters.put("acadId", String.valueOf(acadId));
			parameters.put("tab", String.valueOf(tab));
			parameters.put("announcementId", String.valueOf(announcementId));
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
		// postValue may be called from any thread, and the value reaches observers on the main
		// thread.
		resultData.postValue(data);
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return fetchFiles(java.util.Arrays.copyOf(params, params.length, String[].class));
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

/*
 * Loads the recipients of one announcement in the background and posts the raw response string, or
 * null on failure or cancellation, to the LiveData passed in. The request carries the current
 * academy id together with the constructor's tab, announcement id and request type, all sent as
 * strings. As with the other announcement tasks, onPostExecute forwards through deliverResult and
 * onCancelled posts null.
 */
package announcements;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

class AnnouncementRecipientsTask extends AsyncTask
{
	private MutableLiveData resultData;
	private int tab;
	private long announcementId;
	private int requestType;

	AnnouncementRecipientsTask(MutableLiveData resultData, int tab, long announcementId, int requestType) {
		this.resultData = resultData;
		this.tab = tab;
		this.announcementId = announcementId;
		this.requestType = requestType;
	}

	/**
	 * requestType is sent as its decimal string, so 2 becomes "2". Null comes back when
	 * AppUtils.validOrNull rejects the response or when a NullPointerException is caught while
	 * reading the academy or posting; other runtime exceptions are not caught here.
	 */
	protected String fetchRecipients(String... params)
	{
		String result = null;
		
		try 
		{
			String url = AppUtils.baseUrl + "academies/ajax/actions.php?";

			int acadId = Application_Schoox.getInstance().getCurrentAcademy().getId();

			HashMap<String, Object> parameters = new HashMap<>();			
			parameters.put("action", "getAnnouncementRecipients");
			parameters.put("page", "announcements");
			parameters.put("acadId", String.valueOf(acadId));
			parameters.put("tab", String.valueOf(tab));
			parameters.put("announcementId", String.valueOf(announcementId));
			parameters.put("requestType", String.valueOf(requestType));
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
		return fetchRecipients(java.util.Arrays.copyOf(params, params.length, String[].class));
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

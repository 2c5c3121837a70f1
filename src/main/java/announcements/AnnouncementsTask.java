/*
 * Fetches one page of announcements in the background and posts the raw response, or null, to the
 * LiveData given at construction. The constructor fixes the paging offset, tab, source id, sender
 * id and a filter map. doInBackground turns them into POST parameters, onPostExecute forwards the
 * string through deliverResult, and onCancelled posts null.
 */
package announcements;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

class AnnouncementsTask extends AsyncTask
{
	private MutableLiveData resultData;
	private int offset;
	private int tab;
	private long sourceId;
	private HashMap filters;
	private long senderId;

	AnnouncementsTask(MutableLiveData resultData, int offset, int tab, long sourceId, long senderId, HashMap filters) {
		this.resultData = resultData;
		this.offset = offset;
		this.tab = tab;
		this.sourceId = sourceId;
		this.filters = filters;
		this.senderId = senderId;
	}

	/**
	 * Filters are copied in after the fixed parameters, so a filter key equal to one of them wins:
	 * filters {"tab": "3"} with tab 1 send tab=3. A null filter map makes putAll throw a
	 * NullPointerException, which is caught and logged, so the method returns null without sending
	 * anything.
	 */
	protected String fetchAnnouncements(String... params)
	{
		String result = null;
		
		try 
		{
			String url = AppUtils.baseUrl + "academies/ajax/actions.php?action=getAnnouncements&page=announcements";

			int acadId = Application_Schoox.getInstance().getCurrentAcademy().getId();

			HashMap<String, Object> parameters = new HashMap<>();			
			parameters.put("acadId", String.valueOf(acadId));
			parameters.put("offset", String.valueOf(offset));
			parameters.put("tab", String.valueOf(tab));
			parameters.put("sourceId", String.valueOf(sourceId));
			parameters.put("senderId", String.valueOf(senderId));

			HashMap<String, Object> per = new HashMap<>();
			per.putAll(filters);
			parameters.putAll(per);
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
		return fetchAnnouncements(java.util.Arrays.copyOf(params, params.length, String[].class));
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

/*
 * Runs one events request per fetchEvents call on an AsyncTask and returns a new LiveData. That
 * LiveData receives the parsed EventList, or null when the request throws, returns nothing, cannot
 * be parsed or is cancelled. The task builds POST parameters from the paging, query and scope
 * arguments, merges in the caller's filters and sends them through ApiService.
 */
package events;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class LiveEvents {

	/**
	 * Every call starts a new task and returns a new LiveData; nothing is shared or cached between
	 * calls. AsyncTask.execute has to be called from the main thread.
	 */
	public static LiveData fetchEvents(int start, String query, int categoryId,
	                                   int academyId, int packageId, String mine, HashMap filters) {
		MutableLiveData result = new MutableLiveData();

		new EventFetchTask(result, start, query, categoryId, academyId, packageId, mine, filters).execute();

		return result;
	}

	private static class EventFetchTask extends AsyncTask<Void, Void, EventList> {
		final MutableLiveData result;
		String url= AppUtils.baseUrl+"academies/panel/event/live/get_event_elements.php?";
		private int start;
		private String query;
		private int categoryId;
		private int academyId;
		private int packageId;
		private String mine;
		private HashMap filters;

		public EventFetchTask(MutableLiveData result, int start, String query, int categoryId,
		                      int academyId, int packageId, String mine, HashMap filters) {
			this.result = result;
			this.start=start;
			this.query=query;
			this.categoryId=categoryId;
			this.academyId=academyId;
			this.packageId=packageId;
			this.mine=mine;
			this.filters=filters;
		}

		@Override
		protected EventList doInBackground(Void... voids) {
			try {
				// Numbers are sent as decimal strings, and several fixed keys are sent as empty
				// strings.
				HashMap requestParams=new HashMap<>();
				requestParams.put("type","events");
				requestParams.put("start",String.valueOf(start));
				requestParams.put("acad_id",String.valueOf(academyId));
				requestParams.put("category_id",String.valueOf(categoryId));
				requestParams.put("mine",mine);
				requestParams.put("q",query);
				requestParams.put("package",String.valueOf(packageId));
				requestParams.put("create_tp","");
				requestParams.put("tp_id","");
				requestParams.put("user_id","");
				requestParams.put("includeConnectedInfo",String.valueOf(true));
				// The filters are copied so that removing the sort keys leaves the caller's map
				// untouched. A null filters map makes this constructor throw a
				// NullPointerException, which the outer catch turns into a null result.
				HashMap map=new HashMap(filters);

				// Sort filters are sent as a single JSON "sorting" parameter
				if(map.containsKey("sortBy")||map.containsKey("sort")){
					// For example, sortBy "date" with sort "asc" gives {"date":1}; any other sort
					// value, or none, gives 2.
					requestParams.put("sorting","{\"" + (String) map.get("sortBy") + "\":" + (("asc".equalsIgnoreCase((String) map.get("sort"))) ? "1" : "2") + "}");
					map.remove("sortBy");
					map.remove("sort");
				}

				// The remaining filters are added last, so a filter whose key matches a built-in
				// parameter replaces that parameter.
				requestParams.putAll(map);

				String result= ApiService.INSTANCE.doPostRequest(url,1,requestParams,null,true);
				// A null or empty response skips parsing and falls through to the null result.
				if(result!=null&&!result.equalsIgnoreCase("")){
					try {
						return EventList.fromJson(new JSONObject(result));
					} catch (Exception e) {
						AppUtils.logException(e);
					}
				}
			}catch (NullPointerException e){
				AppUtils.logException(e);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			result.postValue(null);
		}

		@Override
		protected void onPostExecute(EventList events) {
			deliverResult(events);
		}

		protected void deliverResult(EventList events) {
			result.postValue(events);
		}
	}
}

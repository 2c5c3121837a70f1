/*
 * Fetches an academy's trainings on a background thread with a GET request and hands the raw
 * response text to a TextResultListener. The constructor captures the academy id, search and
 * sorting values. doInBackground builds the URL in fetchTrainings. onPostExecute then goes through
 * deliverResult, which sends non-null text to onText, and a null response or an exception thrown
 * by onText to onFailure. Cancellation is reported to the listener before the superclass handler
 * runs.
 */
package app.dashboard2;

import android.os.AsyncTask;


import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

public class AcademyTrainingsTask extends AsyncTask {

	private final TextResultListener listener;

    private int academyId;
    private String search;
    private String sorting;


	public AcademyTrainingsTask(int academyId, String search, String sorting, TextResultListener listener) {
		this.listener = listener;

		this.academyId = academyId;
		this.search = search;
		this.sorting = sorting;

	}

	protected String fetchTrainings(String... params) {
		String url = AppUtils.baseUrl;

        // Search and sorting are URL-encoded so that spaces or ampersands in them
        // do not change the query.
        url += "common/exports/exportsHandler.php?academyId=" + Integer.toString(academyId) + "&action=getAcademyTrainings" +
                "&background=true&page=dashboard&search=" + AppUtils.encodeText(String.valueOf(search)) + "&sorting=" + AppUtils.encodeText(String.valueOf(sorting));
		final String result = ApiService.INSTANCE.doGetRequest(url, true);
        return result;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
        // The AsyncTask params are copied into a String[] only to match fetchTrainings' signature;
        // fetchTrainings never reads them, and copyOf throws ArrayStoreException if any element is
        // not a String.
        return fetchTrainings(java.util.Arrays.copyOf(objects, objects.length, String[].class));
	}

	@Override
	protected void onCancelled() {
		listener.onCancelled(this);
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
        deliverResult((String) result);
	}

    protected void deliverResult(String response) {
		super.onPostExecute(response);
		try {
            if (response != null) {
				listener.onText(this, response);
            } else {
				listener.onFailure(this, null);
            }
        }//end of "try"
        catch (Exception e) {
			listener.onFailure(this, null);
        }//end of "catch"
    }

}

/*
 * Fetches one page of badges off the main thread. doInBackground puts search, start and
 * typeDropdown in the URL query and posts academyId along with fixed form fields. It hands back
 * the raw response text. That text goes to the caller's MutableLiveData when the task finishes. An
 * empty response, a caught NullPointerException or cancellation all post null instead, so
 * observers read null as a failed or abandoned load.
 */
package badges;

import android.net.Uri;
import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

class BadgePageTask extends AsyncTask<String,Void,String> {

    /**
     * LiveData owned by the caller. This task only posts into it, once from onPostExecute or once
     * from onCancelled.
     */
    private MutableLiveData callback;
    private String search;
    private int start;
    private int typeDropdown;
    private long academyId;

    BadgePageTask(MutableLiveData pcallback, String pSearch, int pStart, int pTypeDropdown, long pAcademyId) {
        callback = pcallback;
        start = pStart;
        typeDropdown = pTypeDropdown;
        academyId = pAcademyId;
        search = pSearch;
    }

    protected String loadPage(String... strings) {
        try {

            // Search text is percent-encoded before it goes into the query string.
            String url = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=getAll&page=assignPage&search="+Uri.encode(search)+"&start="+start+"&type=badges&typeDropdown="+typeDropdown;

            String responseStr = null;

            HashMap<String, Object> map = new HashMap<>();
            map.put("academyId", String.valueOf(academyId));
            map.put("restrictList", "undefined");
            map.put("unassign", "undefined");
            map.put("categoryId", "0");

            ApiService api = ApiService.INSTANCE;
            Integer requestType = 1;
            responseStr = api.doPostRequest(url, requestType, map, null, true);

            // Null and empty text are both turned into null, so the observer has a single failure
            // value to check.
            if (responseStr != null && !responseStr.equalsIgnoreCase(""))
                return responseStr;

            return null;

        } catch (NullPointerException e) {
            AppUtils.logException(e);

        }
        return null;
    }

    protected void deliverResult(String result) {
        super.onPostExecute(result);
        callback.postValue(result);
    }

    @Override
    protected String doInBackground(String[] objects) {
        return loadPage(objects);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback.postValue(null);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }
}

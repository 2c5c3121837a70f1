/*
 * Loads one page of curricula from the dashboard actions endpoint on a background thread and
 * reports the outcome to a CurriculumLoadCallback. The constructor stores the query values.
 * onPreExecute turns them into POST parameters on the main thread, and doInBackground posts them
 * and parses the reply into a CurriculaPage. onPostExecute then hands that page, with the starting
 * offset, to the listener, and cancellation is reported through the same listener.
 */
package app.curriculum;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

public class CurriculaLoadTask extends AsyncTask {

    private final CurriculumLoadCallback listener;
    private int academyId;
    private int categoryId;
    /**
     * Filled only in onPreExecute, which runs before doInBackground posts it, so the request
     * carries every parameter set there.
     */
    private HashMap requestParams = new HashMap();
    private String search;
    private String sortBy;
    private int start;
    private String status;
    private int membersType;
    private int complianceDashboard;

    public CurriculaLoadTask(int academyId, int categoryId, int membersType, String sortBy, String status, int start, String search, int complianceDashboard, CurriculumLoadCallback listener) {
        this.listener = listener;
        this.academyId = academyId;
        this.membersType = membersType;
        this.sortBy = sortBy;
        this.status = status;
        this.categoryId = categoryId;
        this.start = start;
        this.search = search;
        this.complianceDashboard = complianceDashboard;
    }

    protected CurriculaPage fetchCurricula(String... args) {
        String url = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=getCurricula&page=dashboard";
        return CurriculaPage.parse(ApiService.INSTANCE.doPostRequest(url, 1, requestParams, null, true));
    }

    /**
     * A null page is reported as onError with a null payload. So is any exception thrown while
     * handling the page, including one thrown from onLoaded itself, so a listener can see onLoaded
     * followed by onError.
     */
    protected void handleResult(CurriculaPage result) {
        super.onPostExecute(result);
        try {
            if (result != null) {
                listener.onLoaded(this, result, start);
            } else {
                listener.onError(this, null);
            }
        } catch (Exception e) {
            listener.onError(this, null);
        }
    }

    @Override
    protected Object doInBackground(Object[] args) {
        // Every element of args must be a String, because Arrays.copyOf into a String array throws
        // ArrayStoreException otherwise.
        return fetchCurricula(java.util.Arrays.copyOf(args, args.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        listener.onCancelled(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((CurriculaPage) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        requestParams.put("academyId", Integer.toString(academyId));
        requestParams.put("membersType", Integer.toString(membersType));
        requestParams.put("sortBy", sortBy);
        // For the compliance dashboard (complianceDashboard 1), status is left out of the request
        // entirely.
        if (complianceDashboard != 1) {
            requestParams.put("status", status);
        }
        requestParams.put("search", search);
        requestParams.put("start", Integer.toString(start));
        requestParams.put("category_id", Integer.toString(categoryId));
        requestParams.put("complianceDashboard", Integer.toString(complianceDashboard));
        // The compliance dashboard always queries without organisation filters
        if (complianceDashboard == 1) {
            requestParams.put("sDropDowns[sType]", Integer.toString(0));
            requestParams.put("sDropDowns[sAboveUnit]", Integer.toString(0));
            requestParams.put("sDropDowns[sUnit]", Integer.toString(0));
            requestParams.put("sDropDowns[sJob]", Integer.toString(0));
        }
    }
}

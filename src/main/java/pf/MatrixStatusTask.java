/*
 * Sends the calculateExportMatrixViewBackgroundStatus action as a background POST with the current
 * filters and posts the response text to the LiveData passed in. The request carries the signed-in
 * user's academy id, read when the task runs, plus the constructor's filter values. Observers
 * receive the body on success. They receive null when the body is missing or empty, when a
 * NullPointerException occurs while building or sending the request, or when the task is
 * cancelled. MatrixViewModel passes its statusResult, so all of its status loads share one
 * observable.
 */
package pf;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.HttpClient;

import java.util.HashMap;

class MatrixStatusTask extends AsyncTask<String, Void, String> {

    private MutableLiveData<String> result;
    private String filterBy, jobId, sType, dueDate, aboveUnit, unit, jobFilter, key, sort, sortBy;
    private int jtType;

    MatrixStatusTask(MutableLiveData<String> result, String filterBy, String jobId, String sType, String aboveUnit, String unit, String jobFilter, String key, String sort, String sortBy, String selectedDate, int jtType) {
        this.result = result;
        this.filterBy = filterBy;
        this.jobId = jobId;
        this.sType = sType;
        this.aboveUnit = aboveUnit;
        this.unit = unit;
        this.jobFilter = jobFilter;
        this.key = key;
        this.sort = sort;
        this.sortBy = sortBy;
        this.dueDate = selectedDate;
        this.jtType = jtType;
    }

    @Override
    protected String doInBackground(String... args) {
        String json;
        HashMap<String, Object> params;

        try {
            String url = AppUtils.baseUrl + "ajax/ojt/actions.php?";
            int acadId = Application_Schoox.getInstance().getUser().getAcadId();

            params = new HashMap<String, Object>();

            // Only this action value differs from MatrixCsvTask; the other keys and values are
            // built the same way.
            params.put("action", "calculateExportMatrixViewBackgroundStatus");
            params.put("page", "dashboard");
            params.put("acadId", String.valueOf(acadId));
            params.put("jid", jobId);
            params.put("filterBy", filterBy);
            params.put("sType", sType);
            params.put("sAboveUnit", aboveUnit);
            params.put("sUnit", unit);
            params.put("sJob", jobFilter);
            params.put("key", key);
            params.put("sort", sort);
            params.put("sortBy", sortBy);
            params.put("dueDate", dueDate);
            params.put("jtType", String.valueOf(jtType));

            json = HttpClient.INSTANCE.doPostRequest(url, 1, params, null, true);

            if (json != null && !json.equalsIgnoreCase(""))
                return json;
            else return null;

        } catch (NullPointerException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String json) {
        deliver(json);
    }
    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled task skips onPostExecute, so posting null here is the only value its
        // observers get.
        result.postValue(null);
    }
    protected void deliver(String json) {
        // The base onPostExecute does nothing; the body, or null, reaches observers through
        // postValue.
        super.onPostExecute(json);
        result.postValue(json);
    }
}

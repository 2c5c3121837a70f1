/*
 * Sends the matrix view CSV export action as a background POST with the current filters. The
 * parameter set is the same one MatrixStatusTask and MatrixUsersTask send, apart from the action
 * name and the users task's offset. The academy id comes from the signed-in user when the task
 * runs, not from the constructor. doInBackground returns the body, or null when the body is
 * missing or empty or a NullPointerException occurs. onPostExecute passes that value to deliver,
 * which only calls the base AsyncTask method.
 */
package pf;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.HttpClient;

import java.util.HashMap;

class MatrixCsvTask extends AsyncTask<String, Void, String> {

    /**
     * Filter values posted unchanged as parameters; dueDate holds the constructor's selectedDate.
     */
    private String filterBy, jobId, sType, dueDate, aboveUnit, unit, jobFilter, key, sort, sortBy;
    private int jtType;

    MatrixCsvTask(String filterBy, String jobId, String sType, String aboveUnit, String unit, String jobFilter, String key, String sort, String sortBy, String selectedDate, int jtType) {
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
            // Read at run time from the application's current user; a missing user throws
            // NullPointerException, which is logged and becomes a null result.
            int acadId = Application_Schoox.getInstance().getUser().getAcadId();

            params = new HashMap<String, Object>();

            // The action value selects the server operation; "page" and the remaining keys are the
            // same as in the status and users requests.
            params.put("action", "exportMatrixViewCsv");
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

            // An empty body is treated like no body, so both give null.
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
    }
    protected void deliver(String json) {
        super.onPostExecute(json);
    }
}

/*
 * Loads one page of employee profiles for a review instance, filtered by job, type, unit and
 * above-unit, and parses the reply into EmployeePage in the background. buildParams nests the four
 * filter values in a dropdowns object inside the JSON body. The requested offset is returned to an
 * IndexedActionListener with the page. A null parse or an exception from onSuccess ends in
 * onFailure, and cancellation ends in onCancel.
 */
package performance.review;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import reviews.employees.EmployeePage;

public class GetUserProfilesTask extends AsyncTask {
    private final IndexedActionListener callback;
    private int acadId;
    private String key;
    private int instanceId;
    private int offset;
    private String sAboveUnit;
    private String sJob;
    private String sType;
    private String sUnit;
    private String sortBy;

    /**
     * The parameter order differs from the field order (sortBy comes before key and offset), so
     * callers must follow this signature rather than the field list.
     */
    public GetUserProfilesTask(IndexedActionListener callback, int acadId, int instanceId, String sortBy, String key, int offset, String sJob, String sType, String sUnit, String sAboveUnit) {
        this.callback = callback;
        this.acadId = acadId;
        this.instanceId = instanceId;
        this.sortBy = sortBy;
        this.offset = offset;
        this.key = key;
        this.sJob = sJob;
        this.sType = sType;
        this.sUnit = sUnit;
        this.sAboveUnit = sAboveUnit;
    }

    private JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("acadId", this.acadId);
            params.put("instance_id", this.instanceId);
            params.put("offset", this.offset);
            params.put("key", this.key);
            params.put("sortBy", this.sortBy);
            // The four filters go into their own object under dropdowns instead of at the top
            // level of the body.
            JSONObject dropdowns = new JSONObject();
            dropdowns.put("sJob", this.sJob);
            dropdowns.put("sType", this.sType);
            dropdowns.put("sUnit", this.sUnit);
            dropdowns.put("sAboveUnit", this.sAboveUnit);
            params.put("dropdowns", dropdowns);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return params;
    }

    protected EmployeePage requestData(String... args) {
        // EmployeePage.parse runs on the worker thread, and its null return is what deliverResult
        // treats as failure.
        return EmployeePage.parse(ApiService.INSTANCE.doPostRequest(AppUtils.serverUrl + "ajax/performanceReview/actions.php?action=getUserProfiles&page=performance", 0, null, buildParams().toString(), true));
    }

    protected void deliverResult(EmployeePage employeePage) {
        super.onPostExecute(employeePage);
        try {
            if (employeePage != null) {
                // offset is passed back so the listener receives the page index this response
                // belongs to.
                this.callback.onSuccess(this, employeePage, this.offset);
            } else {
                this.callback.onFailure(this, null);
            }
        } catch (Exception e) {
            this.callback.onFailure(this, null);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Arrays.copyOf with String[].class throws ArrayStoreException if any argument passed to
        // execute is not a String.
        return requestData(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        this.callback.onCancel(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((EmployeePage) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}

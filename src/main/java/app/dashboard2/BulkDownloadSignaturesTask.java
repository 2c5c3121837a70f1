/*
 * Posts the same set of dashboard filter values as BulkDownloadHomeTask, but to the bulk signature
 * download action, and returns the reply text as the task result. The filters are fixed at
 * construction. buildParams turns them into a JSON body when performRequest runs on the background
 * thread through doInBackground. The ApiService.ApiTask base class passes the result to the
 * listener.
 */
package app.dashboard2;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BulkDownloadSignaturesTask extends ApiService.ApiTask {
    private long academyId;
    private int dueDate;
    private String filterBy;
    private long jobId;
    private int jtType;
    private String key;
    private String sAboveUnit;
    private String sJob;
    private String sType;
    private String sUnit;

    public BulkDownloadSignaturesTask(long academyId, int dueDate, String filterBy, long jobId, int jtType, String key, String sAboveUnit, String sJob, String sType, String sUnit, ApiService.ApiTaskListener taskListener) {
        super(taskListener);
        this.academyId = academyId;
        this.dueDate = dueDate;
        this.filterBy = filterBy;
        this.jobId = jobId;
        this.jtType = jtType;
        this.key = key;
        this.sAboveUnit = sAboveUnit;
        this.sJob = sJob;
        this.sType = sType;
        this.sUnit = sUnit;
    }

    /**
     * Each call makes a new object. A null String filter removes its key under org.json, so it is
     * omitted from the posted body.
     */
    private JSONObject buildParams() {
        JSONObject json = new JSONObject();
        try {
            json.put("acadId", academyId);
            json.put("dueDate", dueDate);
            json.put("filterBy", filterBy);
            json.put("jid", jobId);
            json.put("jtType", jtType);
            json.put("key", key);
            json.put("sAboveUnit", sAboveUnit);
            json.put("sJob", sJob);
            json.put("sType", sType);
            json.put("sUnit", sUnit);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return json;
    }

    @Override
    protected String performRequest(Void... params) {
        String url = AppUtils.baseUrl + "ajax/ojt/actions.php?action=bulkDownloadSignatures&page=dashboard";
        // The serialised JSON is the POST body; the raw reply string is what the task yields.
        return ApiService.INSTANCE.doPostRequest(url, 0, null, buildParams().toString(), true);
    }

    @Override
    protected String doInBackground(Void... params) {
        // Runs the request on the background thread by delegating to performRequest.
        return performRequest(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}

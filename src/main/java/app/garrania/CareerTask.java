/*
 * Loads the career member listing for an academy and job from the dashboard endpoint and reports
 * to a CareerLoadListener. onPreExecute announces the load with an empty-payload CareerResult
 * carrying the owner, count and hasMore flag. doInBackground builds the form parameters and posts
 * them. onPostExecute wraps the raw response text in a CareerResult for the listener. Every
 * filter, sort and paging value is fixed at construction, so one task instance stands for exactly
 * one request.
 */
package app.garrania;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

public class CareerTask extends AsyncTask {
    private final MemberListFragment owner;
    private final CareerLoadListener listener;
    /**
     * Filled inside fetchCareer on the background thread, not in onPreExecute.
     */
    HashMap params = new HashMap<>();
    private final int academyId;
    private final String type, aboveUnit, unit, job, sorting,language;
    private final int count, sorting_type, jobId,order,membersType,dueDate,tpGroupId;
    private final boolean hasMore;
    private final String search;

    public CareerTask(MemberListFragment owner, int id, String type, String aboveUnit, String unit, String job, int count, String search, int order, String sorting, int sorting_type, int jobId, int membersType, int dueDate, boolean hasMore,String language,int tpGroupId, CareerLoadListener listener) {
        this.owner = owner;
        academyId = id;
        this.type = type;
        this.aboveUnit = aboveUnit;
        this.unit = unit;
        this.job = job;
        this.count = count;
        this.hasMore = hasMore;
        this.listener = listener;
        this.search = search;
        this.order = order;
        this.sorting = sorting;
        this.sorting_type = sorting_type;
        this.jobId = jobId;
        this.membersType = membersType;
        this.dueDate = dueDate;
        this.language = language;
        this.tpGroupId = tpGroupId;

    }

    /**
     * The string arguments from execute are ignored. Both boolean flags are always sent as "true",
     * and count goes out under the key "all".
     */
    protected String fetchCareer(String... strings) {
        String url = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=getCareer&page=dashboard";
        params.put("academyId", String.valueOf(academyId));
        params.put("membersType", String.valueOf(membersType));
        params.put("jobId", String.valueOf(jobId));
        params.put("sDropDowns[sType]", type);
        params.put("sDropDowns[sAboveUnit]", aboveUnit);
        params.put("sDropDowns[sUnit]", unit);
        params.put("sDropDowns[sJob]", job);
        params.put("search", search);
        params.put("order", Integer.toString(order));
        params.put("dueDate", Integer.toString(dueDate));
        params.put("sorting_type", Integer.toString(sorting_type));
        params.put("sorting", sorting);
        params.put("returnDropDowns", Boolean.toString(true));
        params.put("language", language);
        params.put("tpGroupId", Integer.toString(tpGroupId));
        params.put("reload", Boolean.toString(true));
        params.put("all", String.valueOf(count));
        return ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);
    }

    protected void deliverResult(String result) {
        super.onPostExecute(result);
        try {
            if (result != null) {
                listener.onTaskFailed(CareerTask.this, new CareerResult(owner, count, hasMore, result));
            } else {
                listener.onTaskSuccess(CareerTask.this, null);
            }
        } catch (Exception e) {
            listener.onTaskSuccess(CareerTask.this, null);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Non-String execute arguments make Arrays.copyOf throw ArrayStoreException before any
        // request is sent.
        return fetchCareer(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        // AsyncTask skips onPostExecute for a cancelled task, so this is the listener's only
        // notice and no CareerResult is built.
        listener.onTaskCancelled(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object object) {
        deliverResult((String) object);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The empty payload marks this as a start notice. The response text reaches the listener
        // only later, through onPostExecute and deliverResult.
        listener.onLoadStarted(new CareerResult(owner, count, hasMore, ""));
    }
}

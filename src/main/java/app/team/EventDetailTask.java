/*
 * Fetches one event's member list for the dashboard. The constructor captures the list fragment
 * and every filter, and onPreExecute reports onStarted on the UI thread with an empty response.
 * doInBackground builds and posts the request, and onPostExecute reports the raw response string.
 * Every report wraps the same fragment, includeAll and autoRefresh values, so each one can be
 * routed back to the list that asked for it.
 */
package app.team;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

public class EventDetailTask extends AsyncTask {

    /**
     * Filled in requestEvent on the background thread, not in onPreExecute as the other tasks do.
     */
    HashMap params = new HashMap();

    private final EmployeeListFragment fragment;

    /**
     * Callback used to notify the class's owner the status of this task.
     */
    private final EventDetailListener callback;

    private final int academyId;
    private final String typeId;
    private final String aboveUnitId;
    private final String unitId;
    private final String jobId;
    private final long eventId;
    private final int eventType;
    private final int includeAll;
    private final int membersType;
    private final boolean autoRefresh;
    private final String search;
    private final int order;
    private final String sorting;
    private final int sortingType;

    public EventDetailTask(EmployeeListFragment fragment,
                           int academyId,
                           String typeId,
                           String aboveUnitId,
                           String unitId,
                           String jobId,
                           int includeAll,
                           String search,
                           int order,
                           String sorting,
                           int sortingType,
                           long eventId,
                           int eventType,
                           int membersType,
                           boolean autoRefresh,
                           EventDetailListener callback) {
        this.fragment = fragment;
        this.academyId = academyId;
        this.typeId = typeId;
        this.aboveUnitId = aboveUnitId;
        this.unitId = unitId;
        this.jobId = jobId;
        this.includeAll = includeAll;
        this.autoRefresh = autoRefresh;
        this.callback = callback;
        this.search = search;
        this.order = order;
        this.sortingType = sortingType;
        this.eventId = eventId;
        this.membersType = membersType;
        this.eventType = eventType;
        this.sorting = sorting;
    }


    /**
     * The args are ignored. Every value comes from fields set in the constructor, and the raw
     * response string is returned unparsed.
     */
    protected String requestEvent(String... args) {
        String result = "";

        // academyId, eventId and membersType go in the query string, and the remaining filters go
        // in the POST body.
        String url = AppUtils.baseUrl + "academies/panel/organize/actions.php?academyId=" + academyId + "&action=getEvent&eventId=" + eventId+"&membersType="+this.membersType +"&page=dashboard";

        this.params.put("sDropDowns[sType]", "0");
        this.params.put("sDropDowns[sAboveUnit]", "0");
        // String.valueOf turns a null unitId or jobId into the text "null".
        this.params.put("sDropDowns[sUnit]", String.valueOf(unitId));
        this.params.put("sDropDowns[sJob]", String.valueOf(jobId));
        this.params.put("search", search);
        this.params.put("order", Integer.toString(order));
        this.params.put("sorting", sorting);
        this.params.put("sorting_type", Integer.toString(sortingType));
        this.params.put("returnDropDowns", Boolean.toString(true));
        this.params.put("eventType", Integer.toString(eventType));
        // includeAll is the page number from the dashboard's onLoadMore, or 0 for a first load or
        // refresh.
        this.params.put("all", String.valueOf(includeAll));

        result = ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);

        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Only the empty response marks this as a start notice. The real response arrives later
        // through onSucceeded.
        this.callback.onStarted(new EmployeesResult(this.fragment, this.includeAll, this.autoRefresh, ""));
    }

    /**
     * A null response reports onFailed. An exception thrown by the listener's onSucceeded is
     * caught and also reported as onFailed.
     */
    protected void handleResult(String result) {
        super.onPostExecute(result);
        try {
            if (result != null) {
                this.callback.onSucceeded(this, new EmployeesResult(this.fragment, this.includeAll, this.autoRefresh, result));
            } else {
                this.callback.onFailed(this, null);
            }
        } catch (Exception error) {
            this.callback.onFailed(this, null);
        }

    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // All execute arguments must be Strings, or Arrays.copyOf throws ArrayStoreException.
        return requestEvent(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after cancel, so a cancelled run gets
        // neither a success nor a failure report.
        callback.onCancelled(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((String)result);
    }
}

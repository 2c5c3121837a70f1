/*
 * Loads one page of an academy's events in the background. onPreExecute copies the constructor's
 * filters into requestParams on the UI thread, doInBackground posts them to the events endpoint
 * and parses the reply into an EventsPage, and onPostExecute reports the outcome through the
 * listener. A success also passes back the start value as the stamp, which ties the reply to the
 * page that was requested.
 */
package app.team;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

public class AcademyEventsTask extends AsyncTask {

    /**
     * Filled once in onPreExecute. Every value is a String or null, and numeric fields are
     * converted with Integer.toString.
     */
    private HashMap requestParams = new HashMap();

    /**
     * Callback used to notify the class's owner the status of this task.
     */
    public final AcademyEventsListener callback;

    private int academyId;
    private int categoryId;
    private int membersType;
    private String sortBy;
    private String eventStatus;
    private int start;
    private int from;
    private int to;
    private String search;
    private String masterId;
    private String masterTitle;

    public AcademyEventsTask(int academyId, int categoryId, int membersType, String sortBy,
                             String eventStatus, int start, String search, String masterId, String masterTitle,
                             int from, int to, AcademyEventsListener callback) {
        this.callback = callback;
        this.academyId = academyId;
        this.categoryId = categoryId;
        this.membersType = membersType;
        this.sortBy = sortBy;
        this.eventStatus = eventStatus;
        this.start = start;
        this.search = search;
        this.masterId = masterId;
        this.masterTitle = masterTitle;
        this.from = from;
        this.to = to;
    }

    /**
     * The args are ignored and all request data comes from requestParams, so onPreExecute must
     * already have run, which AsyncTask guarantees. If EventsPage.fromJson returns null,
     * handleResult turns that into a failure.
     */
    protected EventsPage requestAcademyEvents(String... args) {
        EventsPage result = null;

        String url = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=getAcademyEvents&page=dashboard";

        String json = ApiService.INSTANCE.doPostRequest(url, 1, requestParams, null, true);

        result = EventsPage.fromJson(json);

        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        requestParams.put("academyId", Integer.toString(academyId));
        requestParams.put("category_id", Integer.toString(categoryId));
        requestParams.put("membersType", Integer.toString(membersType));
        requestParams.put("sortBy", sortBy);
        requestParams.put("master[id]", masterId);
        requestParams.put("master[title]", masterTitle);
        requestParams.put("search", search);
        requestParams.put("eventStatus", eventStatus);
        requestParams.put("start", Integer.toString(start));
        requestParams.put("from", Integer.toString(from));
        requestParams.put("to", Integer.toString(to));

    }

    /**
     * A null page reports onFailed. An exception thrown by the listener's onSucceeded is caught
     * and also reported as onFailed, so one run can deliver both calls to the listener.
     */
    protected void handleResult(EventsPage result) {
        super.onPostExecute(result);
        try {
            if (result != null) {
                this.callback.onSucceeded(this, result, this.start);
            } else {
                this.callback.onFailed(this, null);
            }
        } catch (Exception error) {
            this.callback.onFailed(this, null);
        }

    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Arrays.copyOf with String[].class throws ArrayStoreException if execute is given a
        // non-String argument. With no arguments it yields an empty array.
        return requestAcademyEvents(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after cancel, so a cancelled run reports
        // onCancelled and neither success nor failure.
        callback.onCancelled(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((EventsPage)result);
    }
}

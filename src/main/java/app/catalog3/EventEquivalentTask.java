/*
 * Loads the equivalents of one event with a POST request in an AsyncTask and hands the parsed
 * result to a TaskCallback. onPreExecute sets the url and fills params with academyId, eventId and
 * context on the main thread. doInBackground then posts that same map, so the task has to be
 * started with execute for the request to carry these fields. onPostExecute sends a non-null
 * result to onSucceeded and a null one to onFailed.
 */
package app.catalog3;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;

import java.util.HashMap;

public class EventEquivalentTask extends AsyncTask {

    private TaskCallback listener;
    private int eventId,academyId;
    private String context, url;
    /**
     * Filled only in onPreExecute. An AsyncTask can be executed once, so the map holds the entries
     * of a single request.
     */
    HashMap params = new HashMap();

    public EventEquivalentTask(int academyId, int eventId, String context, TaskCallback listener){
        this.eventId = eventId;
        this.academyId = academyId;
        this.context = context;
        this.listener = listener;
    }

    protected PrerequisitesResult fetchEventEquivalents(String... urls) {
        return PrerequisitesResult.parseEventEquivalents(HttpClient.INSTANCE.doPostRequest(url, 1, params, null, true));
    }

    /**
     * An exception thrown inside onSucceeded is caught and turned into an onFailed call with a
     * null result.
     */
    protected void deliverResult(PrerequisitesResult result) {
        super.onPostExecute(result);
        try {
            if (result != null) {
                listener.onSucceeded(this, result);
            } else {
                listener.onFailed(this, null);
            }
        } catch (Exception e) {
            listener.onFailed(this, null);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchEventEquivalents(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        listener.onTaskCancelled(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((PrerequisitesResult) o);
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        url = AppUtils.baseUrl + "academies/ajax/eventEquivalent.php?action=getEventEquivalentsForEventCard&page=eventEquivalent" ;
        params.put("academyId",String.valueOf(academyId));
        params.put("eventId",String.valueOf(eventId));
        params.put("context",context);
    }
}

/*
 * Loads a page of review instances matching a filter selection and a search text, and parses the
 * reply into ReviewCyclesResponse off the main thread. The constructor copies the selection's
 * label, display name and sort settings into fields, and buildParams turns them into the JSON body
 * for the POST. The result goes to an IndexedItemListener together with the requested offset. A
 * null parse leads to onFailure, and cancellation leads to onCancel.
 */
package performance.review;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import org.json.JSONException;
import org.json.JSONObject;

import app.filter.FilterSelection;
import app.reviews.ReviewCyclesResponse;

public class GetInstancesTask extends AsyncTask {
    private final IndexedItemListener callback;
    private int acadId;
    private String current;
    private int offset;
    private String profileId;
    private String search;
    private String sort;
    private String sortBy;

    /**
     * The four values are read from filterSelection once, here, and a null filterSelection throws
     * NullPointerException before the task can start.
     */
    public GetInstancesTask(IndexedItemListener callback, int acadId, FilterSelection filterSelection, String search, int offset) {
        this.callback = callback;
        this.acadId = acadId;
        this.current = filterSelection.getSelectedLabel();
        // profile_id is filled from the selection's display name, not from a separate id field.
        this.profileId = filterSelection.getDisplayName();
        this.sort = filterSelection.getSort();
        this.sortBy = filterSelection.getSortBy();
        this.offset = offset;
        this.search = search;
    }

    private JSONObject buildParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("acadId", this.acadId);
            params.put("current", this.current);
            params.put("profile_id", this.profileId);
            params.put("sort", this.sort);
            params.put("sortBy", this.sortBy);
            params.put("offset", this.offset);
            // A null search text leaves the search key out of the request, since org.json drops
            // keys set to null.
            params.put("search", this.search);
            return params;
        } catch (JSONException e) {
            // Logging does not stop the request; the keys added before the failure are still sent.
            AppUtils.logException(e);
            return params;
        }
    }

    protected ReviewCyclesResponse requestData(String... args) {
        String doPostRequest = ApiService.INSTANCE.doPostRequest(AppUtils.serverUrl + "mobile/performanceReview.php?action=getInstances&page=performance", 0, null, buildParams().toString(), true);
        // ReviewCyclesResponse.parse runs on the worker thread, and its null result is what
        // deliverResult reports as failure.
        return ReviewCyclesResponse.parse(doPostRequest);
    }

    protected void deliverResult(ReviewCyclesResponse reviewCyclesResponse) {
        super.onPostExecute(reviewCyclesResponse);
        try {
            if (reviewCyclesResponse != null) {
                // offset is passed back so the listener receives the page index this response was
                // requested for.
                this.callback.onSuccess(this, reviewCyclesResponse, this.offset);
            } else {
                this.callback.onFailure(this, null);
            }
        } catch (Exception e) {
            this.callback.onFailure(this, null);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestData(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        this.callback.onCancel(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ReviewCyclesResponse) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}

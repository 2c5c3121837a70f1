/*
 * Fetches the filter settings for the sort/filter dialog off the UI thread and hands the raw
 * response string to a FiltersLoadListener. The constructor captures the request inputs.
 * doInBackground builds a POST to the filters endpoint from the academy id, type, mine and query.
 * It adds an optional category and a copy of the current selection with the sort keys removed.
 * onPostExecute then passes the body, or null on failure, to the listener on the main thread.
 */
package app.filter;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

/**
 * Loader for Filtering Dialog
 *
 */

public class FetchFiltersTask extends AsyncTask {

    private FiltersLoadListener listener;
    /**
     * Current selection values that are merged into the request parameters; the short constructor
     * leaves this null, so no selection is sent.
     */
    private HashMap stateMap;
    /**
     * categoryId starts as "" so the short constructor sends no category_id.
     */
    private String type, mine, categoryId = "", query;

    public FetchFiltersTask(String type, FiltersLoadListener listener, String mine, String query) {
        this.type = type;
        this.listener = listener;
        this.mine = mine;
        this.query = query;
    }

    /**
     * Used when the server should compute the settings against the user's current selection, for
     * example after a refreshable section changes.
     */
    public FetchFiltersTask(String type, FiltersLoadListener listener, String mine, String categoryId, HashMap stateMap, String query) {
        this.type = type;
        this.listener = listener;
        this.mine = mine;
        this.categoryId = categoryId;
        this.stateMap = stateMap;
        this.query = query;
    }

    /**
     * Returns the non-empty response body, or null for a null or empty response, or when a
     * NullPointerException occurs while building or sending the request (for example, no current
     * user).
     */
    protected String fetchFilters(String... args) {
        String fetchResult = null;
        try {
            String url = AppUtils.baseUrl + "ajax/filters/actions.php?";
            HashMap params = new HashMap<>();
            HashMap extraParams = new HashMap<>();
            int acadId = Application_Schoox.getInstance().getCurrentUser().getAcademyId();
            params.put("acadId", String.valueOf(acadId));
            params.put("type", type);
            params.put("action", "getFiltersSettings");
            params.put("mine", mine);
            params.put("q", query);
            // category_id is added only when AppUtils.emptyToNull gives a non-null result for
            // categoryId.
            if (AppUtils.emptyToNull(categoryId) != null)
                params.put("category_id", String.valueOf(categoryId));
            if (stateMap != null) {
                // The state is copied into extraParams so the sort keys can be removed without
                // changing the caller's map. For example, {sortBy:"name", sort:"ASC", type_id:"3"}
                // adds only type_id:"3".
                extraParams.putAll(stateMap);
                // sorting is not sent with the filter settings request
                if (extraParams.containsKey("sortBy") || extraParams.containsKey("sort")) {
                    extraParams.remove("sortBy");
                    extraParams.remove("sort");
                }
                // Added after the fixed parameters, so a state key with the same name as a fixed
                // one (such as "type") overrides it.
                params.putAll(extraParams);
            }
            fetchResult = ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);
            // An empty body is turned into null, so the listener sees a single failure value.
            if (fetchResult != null && !fetchResult.equalsIgnoreCase("")) {
                return fetchResult;
            } else {
                return null;
            }
        } catch (NullPointerException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    protected void deliverResult(String result) {
        // With no listener the result is silently dropped.
        if (this.listener != null)
            listener.onFiltersLoaded(result);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The raw AsyncTask passes Object[]; Arrays.copyOf with String[].class converts it to the
        // String varargs that fetchFilters takes.
        return fetchFilters(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        // Runs on the main thread, so the listener may touch views. The cast holds because
        // doInBackground only returns a String or null.
        deliverResult((String) o);
    }
}

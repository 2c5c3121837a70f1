/*
 * Loads one course's material filter definition on a background thread and hands the raw JSON
 * string to a FiltersCallback on the main thread. doInBackground turns its arguments into a String
 * array and calls fetchFilters, which posts the request. onPostExecute passes the result to
 * deliverFilters, which calls the listener. A cancelled task reports an empty string instead, and
 * a failed or empty response reaches the listener as null.
 */
package app.catalog2;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

public class FilterLoadTask extends AsyncTask {

    private FiltersCallback listener;
    private int courseId;

    public FilterLoadTask(FiltersCallback listener, int courseId) {
        this.listener = listener;
        this.courseId = courseId;
    }

    /**
     * The params are ignored; the request is built from courseId alone, with lid fixed to "0". A
     * null or empty response both become null. Only NullPointerException is caught here, so other
     * runtime exceptions leave this method.
     */
    protected String fetchFilters(String... params) {
        try {
            String url = AppUtils.baseUrl + "course/card/actions/actions.php?";

            HashMap<String, Object> m = new HashMap<>();
            m.put("action", "getMaterialFilters");
            m.put("type", "course");
            m.put("cid", String.valueOf(courseId));
            m.put("lid", "0");

            ApiService service = ApiService.INSTANCE;
            String response = service.doPostRequest(url, 1, m, null, true);

            return response != null && !response.equalsIgnoreCase("") ? response : null;
        } catch (NullPointerException ignore) {
            AppUtils.logException(ignore);
            return null;
        }
    }

    protected void deliverFilters(String json) {
        super.onPostExecute(json);
        listener.onFiltersLoaded(json);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Arrays.copyOf into String[].class throws ArrayStoreException if any argument is not a
        // String; the fragment passes an empty String array.
        return fetchFilters(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancellation sends an empty string, so the listener's empty check treats it the same as
        // having no filters.
        listener.onFiltersLoaded("");
    }

    @Override
    protected void onPostExecute(Object object) {
        deliverFilters((String) object);
    }
}

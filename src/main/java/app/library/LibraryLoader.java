/*
 * Fetches library elements and accepts library terms over HTTP, each through a one-shot AsyncTask
 * that posts into a fresh LiveData returned to the caller. loadElements builds a GET URL from the
 * stored user id, paging, search, scope and filter values off the main thread. It then parses the
 * JSON on the main thread into a LibraryResult holding either a list, a restriction message and
 * link, or a failure mark. acceptTerms posts the accept action for an academy and reports true
 * when a response body came back, false otherwise. Nothing is cached: every call starts a new task
 * and a new LiveData.
 */
package app.library;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.ApiService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public abstract class LibraryLoader {
    /**
     * Result of one element request. parseElements builds it in one of three shapes: items with no
     * message, a message and link with null items, or null items marked restricted.
     */
    public static class LibraryResult {
        public final List items;
        // true when the request failed
        public final boolean restricted;
        public final String message;
        public final String link;

        LibraryResult(List items, boolean restricted, String message, String link) {
            this.items = items;
            this.restricted = restricted;
            this.message = message;
            this.link = link;
        }
    }

    /**
     * Holds the request inputs and the LiveData to post into; fetching runs in doInBackground and
     * parsing in onPostExecute.
     */
    private static class ElementsTask extends AsyncTask<String, Void, String> {
        private long acadId;
        private long groupId;
        private int start;
        private String query;
        private MutableLiveData<LibraryResult> resultData;
        private HashMap filters;

        ElementsTask(long acadId, long groupId, int start, String query, MutableLiveData<LibraryResult> data, HashMap filters) {
            this.acadId = acadId;
            this.groupId = groupId;
            this.start = start;
            this.query = query;
            this.resultData = data;
            this.filters = filters;
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchElements(params);
        }

        @Override
        protected void onPostExecute(String s) {
            parseElements(s);
        }

        protected String fetchElements(String... params) {
            Application_Schoox instance = Application_Schoox.getInstance();
            SharedPreferences prefs = AppUtils.getPrefs(instance);
            // Falls back to "0" when no user id is stored.
            String userId = prefs.getString("userid", "0");
            String url = AppUtils.baseUrl + "library/ajax/v2/get_elements.php?sub_type_id=0&type_id=0&user_id=" + userId + "&start=" + this.start + "&category_id=0";
            try {
                // Only the query is URL-encoded; if UTF-8 encoding fails, the error is logged and
                // the q parameter is left off.
                url = url + "&q=" + URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                AppUtils.logError(e);
            }
            // A positive group id selects group scope and the academy id is ignored; otherwise an
            // academy id of 0 is sent as an empty acad_id value.
            if (this.groupId > 0L) {
                url = url + "&type=groups&group_id=" + this.groupId;
            } else {
                url = url + "&acad_id=" + (this.acadId == 0L ? "" : this.acadId);
            }

            // Working copy, so removing the sort keys below does not change the caller's map.
            HashMap tempFilters = new HashMap();
            tempFilters.putAll(filters);

            if (tempFilters.containsKey("sortBy") || tempFilters.containsKey("sort")) {
                // Both sort keys become one sorting value. For example, sortBy "title" with sort
                // "ASC" gives &sorting={"title":1}, any other sort value gives 2, and a missing
                // sortBy is concatenated as null.
                url = url + "&sorting={\"" + (String) tempFilters.get("sortBy") + "\":" + ("asc".equalsIgnoreCase((String) tempFilters.get("sort")) ? "1" : "2") + "}";
                tempFilters.remove("sortBy");
                tempFilters.remove("sort");
            }
            // Remaining entries are appended unencoded as key=value pairs, in the map's iteration
            // order.
            for (Map.Entry<String, String> filter : (Set<Map.Entry<String, String>>) tempFilters.entrySet()) {
                url = url + "&" + filter.getKey() + "=" + filter.getValue();
            }

            return ApiService.INSTANCE.doGetRequest(url, true);
        }

        protected void parseElements(String json) {
            try {
                Application_Schoox.getInstance();
                JSONObject obj = new JSONObject(json);
                // Media items are parsed before the restrict check, so a restrict object takes
                // precedence even when a list is present.
                List list = ApiJsonParser.parseMediaItems(obj);
                if (obj.has("restrict")) {
                    // A restrict object yields null items with restricted false, so the caller
                    // gets a message and link instead of a failure.
                    resultData.postValue(new LibraryResult(null, false, obj.optJSONObject("restrict").optString("message"), obj.optJSONObject("restrict").optString("link")));
                } else if (list != null) {
                    resultData.postValue(new LibraryResult(list, false, null, null));
                } else {
                    // A body with no restriction and no parsable list counts as a failure.
                    resultData.postValue(new LibraryResult(null, true, null, null));
                }
            } catch (Exception e) {
                // A parse error, including a null or non-JSON body, is logged and still produces
                // one failure result for observers.
                AppUtils.logError(e);
                resultData.postValue(new LibraryResult(null, true, null, null));
            }
        }
    }

    public static LiveData loadElements(long acadId, long groupId, int start, String query, HashMap filters) {
        MutableLiveData<LibraryResult> data = new MutableLiveData<>();
        ElementsTask task = new ElementsTask(acadId, groupId, start, query, data, filters);
        // The returned LiveData stays empty until onPostExecute posts the parsed result.
        task.execute();
        return data;
    }

    public static MutableLiveData acceptTerms(long acadId) {
        MutableLiveData data = new MutableLiveData<>();
        new TermsAcceptTask(acadId, data).execute();
        return data;
    }


    private static class TermsAcceptTask extends AsyncTask<String, Void, String> {
        private long acadId;
        private MutableLiveData<Boolean> resultData;

        public TermsAcceptTask(long acadId, MutableLiveData<Boolean> data) {
            this.acadId = acadId;
            resultData = data;
        }

        @Override
        protected String doInBackground(String... params) {
            return postAcceptTerms(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleTermsResponse(result);
        }

        protected String postAcceptTerms(String... params) {
            String url = AppUtils.baseUrl + "academies/ajax/actions.php";
            HashMap<String, Object> data = new HashMap<>();
            data.put("acadId", Long.toString(acadId));
            data.put("action", "accept_library_terms");
            // Sends the academy id and the accept action; the returned string is handed to
            // onPostExecute.
            return ApiService.INSTANCE.doPostRequest(url, 1, data, null, true);
        }

        protected void handleTermsResponse(String result) {
            super.onPostExecute(result);
            try {
                // Only presence is checked: any non-null body, whatever its content, is reported
                // as true.
                if (result != null) {
                    resultData.postValue(true);
                } else {
                    resultData.postValue(false);
                }
            } catch (Exception e) {
                resultData.postValue(false);
            }
        }
    }
}

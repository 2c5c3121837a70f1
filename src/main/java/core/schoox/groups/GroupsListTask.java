/*
 * Loads one page of groups in the background by POSTing form fields built from the academy, page,
 * category, search text and sort options, then routes the parsed items to a GroupsListCallbacks
 * listener on the main thread. Page 0 counts as a refresh and goes to onGroupsRefreshed, preceded
 * by onLoadingChanged with a flag read from the response; later pages go to onGroupsUpdated.
 * Failed requests and parse errors show an error and still call the matching listener method with
 * null.
 */
package core.schoox.groups;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

import org.json.JSONObject;

public class GroupsListTask extends AsyncTask {
    private GroupsListCallbacks listener;
    private long acadId;
    private int page;
    private long categoryId;
    private String query;
    private Activity activity;
    private HashMap sortOptions;

    GroupsListTask(Activity activity, GroupsListCallbacks listener, long acadId, int page, long categoryId, String query, HashMap sortOptions) {
        this.listener = listener;
        this.acadId = acadId;
        this.page = page;
        this.categoryId = categoryId;
        this.query = query;
        this.activity = activity;
        this.sortOptions = sortOptions;
    }

    protected String fetchGroups(String... args) {
        String url = AppUtils.baseUrl + "groups/ajax/get_elements.php?";
        HashMap params = new HashMap();

        // An acadId of -1 selects the personal list type, which sends no acad_id.
        if (acadId != -1) {
            params.put("acad_id", String.valueOf(acadId));
            params.put("type", "groupsList");
        } else {
            params.put("type", "groupsPersonal");
        }

        params.put("start", String.valueOf(page));
        params.put("package", "0");

        // Both branches give the same text as String.valueOf(categoryId), so -1 is sent as "-1".
        if (categoryId != -1) {
            params.put("category_id", String.valueOf(categoryId));
        } else {
            params.put("category_id", "-1");
        }

        if (!TextUtils.isEmpty(query)) {
            params.put("q", query);
        }

        // Working on a copy lets the two sort keys be removed below without changing the caller's
        // map.
        HashMap sorting = new HashMap();
        sorting.putAll(sortOptions);

        String sorting_val;
        //Setting sorting part
        if (sorting.containsKey("sortBy") || sorting.containsKey("sort")) {
            // The two sort keys become one JSON object: sortBy "name" with sort "ASC" gives
            // {"name":1}, and any sort value other than asc, compared case-insensitively, gives 2.
            sorting_val = "{\"" + (String) sorting.get("sortBy") + "\":" + ("asc".equalsIgnoreCase((String) sorting.get("sort")) ? "1" : "2") + "}";
            sorting.remove("sortBy");
            sorting.remove("sort");
        } else {
            // Without either key the list is sorted by date_added with 2, the same value used for
            // a non-ascending sort.
            sorting_val = "{\"date_added\":2}";
        }
        params.put("sorting", sorting_val);
        // Any remaining entries from sortOptions are sent as extra form fields next to sorting.
        params.putAll(sorting);

        return ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_FORM, params, null, true);
    }

    protected void handleGroupsResult(String result) {
        super.onPostExecute(result);
        if (result == null) { //Failed Request
            AppUtils.showError(activity);
            // As on a parse failure, the listener gets a null list, so its loading state can end.
            if (page == 0) {
                listener.onGroupsRefreshed(null);
            } else {
                listener.onGroupsUpdated(null);
            }
        } else {
            try {
                if (page == 0) {
                    // The response is parsed separately for each call; if items is missing,
                    // onLoadingChanged has already received the parsed flag and the catch then
                    // calls it again with false.
                    listener.onLoadingChanged(GroupJsonParser.isCreate(new JSONObject(result)));
                    listener.onGroupsRefreshed(GroupJsonParser.parseItems(new JSONObject(result).getJSONArray("items")));
                } else {
                    listener.onGroupsUpdated(GroupJsonParser.parseItems(new JSONObject(result).getJSONArray("items")));
                }
            } catch (Exception e) {
                AppUtils.logException(e);
                AppUtils.showError(activity);
                // The page number decides which listener method receives the null, matching the
                // success path.
                if (page == 0) {
                    listener.onLoadingChanged(false);
                    listener.onGroupsRefreshed(null);
                } else {
                    listener.onGroupsUpdated(null);
                }
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return fetchGroups(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        handleGroupsResult((String) o);
    }
}

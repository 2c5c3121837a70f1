/*
 * Fetches one page of goal items from the server on a background thread and hands the raw reply
 * text to a MessageListener together with the offset it was asked for. The constructors read the
 * search key, category, the four organizational filter ids and the extra filter map out of a
 * FilterSelection when the task is built. doInBackground turns these fields into a JSON body and
 * posts it. onPostExecute then passes the reply, or null on any failure, to the listener's
 * onMessageCode.
 */
package core.schoox.goalListing;

import android.os.AsyncTask;

import app.filter.FilterSelection;
import app.model2.MessageListener;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class GoalItemsTask extends AsyncTask {
    private MessageListener listener;
    private int offset;
    private String viewType;
    /**
     * Stays 0 unless the second constructor is used, and is only sent for the "teams-goals-member"
     * view.
     */
    private long userId = 0;
    private String key = "";
    private String category = "";
    String sType = "", sAboveUnit = "", sUnit = "", sJob = "";
    /**
     * Extra name/value pairs from the selection that are merged into the request body after the
     * fixed fields.
     */
    private HashMap filters;

    GoalItemsTask(String viewType, int offset, FilterSelection filterSelection, MessageListener listener) {
        this.viewType = viewType;
        this.offset = offset;
        this.key = filterSelection.getKey();
        this.category = filterSelection.getCategory();
        this.sType = filterSelection.getStyleType();
        this.sAboveUnit = filterSelection.getAboveUnit();
        this.sUnit = filterSelection.getUnit();
        this.sJob = filterSelection.getJob();
        this.listener = listener;
        filters = filterSelection.getValues();
    }

    /**
     * Same as the first constructor, but also records the member whose goals are requested.
     */
    GoalItemsTask(String viewType, int offset, FilterSelection filterSelection, MessageListener listener, long userId) {
        this.viewType = viewType;
        this.offset = offset;
        this.key = filterSelection.getKey();
        this.category = filterSelection.getCategory();
        this.sType = filterSelection.getStyleType();
        this.sAboveUnit = filterSelection.getAboveUnit();
        this.sUnit = filterSelection.getUnit();
        this.sJob = filterSelection.getJob();
        this.listener = listener;
        this.userId = userId;
        filters = filterSelection.getValues();
    }


    /**
     * Returns the reply body, or null when the JSON body cannot be built, the reply is null or
     * empty, or a NullPointerException is thrown while reading the session or posting. The data
     * argument is not read.
     */
    protected String fetchGoalItems(String... data) {
        try {
            HashMap postDataParams = new HashMap<>();
            String postUrl = AppUtils.baseUrl + "ajax/goals/actions.php?action=getGoalItems&page=dashboard";

            int acadId = Application_Schoox.getInstance().getSession().getAcademyId();

            JSONObject postObj = new JSONObject();

            try {

                // Numeric values are sent as strings, so offset 20 goes out as "20".
                postObj.put("acadId", String.valueOf(acadId));
                postObj.put("viewType", viewType);
                postObj.put("offset", String.valueOf(offset));
                postObj.put("key", key);
                postObj.put("category", category);
                postObj.put("sType", sType);
                postObj.put("sAboveUnit", sAboveUnit);
                postObj.put("sUnit", sUnit);
                postObj.put("sJob", sJob);

                // The comparison ignores case, so "Teams-Goals-Member" also adds user_id.
                if ("teams-goals-member".equalsIgnoreCase(viewType)) {
                    postObj.put("user_id", userId);
                }

                if (filters != null && !filters.isEmpty()) {
                    // The entries are copied into a fresh map, so the removals below leave the
                    // selection's own map untouched.
                    postDataParams.putAll(filters);

                    // JSONObject.put replaces an existing key, so if these keys stayed they would
                    // overwrite the fields set above. For example, a map entry "key"="old" would
                    // replace the current search text "abc".
                    if (postDataParams.containsKey("category")) {
                        postDataParams.remove("category");
                    }
                    if (postDataParams.containsKey("key")) {
                        postDataParams.remove("key");
                    }
                    if (postDataParams.containsKey("sAboveUnit")) {
                        postDataParams.remove("sAboveUnit");
                    }
                    if (postDataParams.containsKey("sJob")) {
                        postDataParams.remove("sJob");
                    }
                    if (postDataParams.containsKey("sType")) {
                        postDataParams.remove("sType");
                    }
                    if (postDataParams.containsKey("sUnit")) {
                        postDataParams.remove("sUnit");
                    }

                    // The remaining entries, such as sort or type values, are added as they are,
                    // and their keys are expected to be Strings.
                    for (Map.Entry entry : (Set<Map.Entry>) postDataParams.entrySet()) {
                        postObj.put((String) entry.getKey(), entry.getValue());
                    }

                } else {
                    // With no extra filters, the request falls back to type "0", filter "0" and
                    // empty sort fields.
                    postObj.put("type", "0");
                    postObj.put("sort", "");
                    postObj.put("sortBy", "");
                    postObj.put("filter", "0");
                }

            } catch (JSONException e) {
                AppUtils.logException(e);
                return null;
            }

            String resp = ApiService.INSTANCE.doPostRequest(postUrl, 0, null, postObj.toString(), true);

            // An empty reply is turned into null, so the listener gets a single failure signal.
            if (resp == null || resp.equalsIgnoreCase("")) {
                return null;
            }

            return resp;

        } catch (NullPointerException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /**
     * The offset is passed back so the receiver can tell a first page (0) from a later one.
     */
    protected void deliverResult(String result) {
        if (listener != null) {
            listener.onMessageCode(result, offset);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // At least one argument must be passed to execute, as in execute(""), because objects[0]
        // is read even though its value is unused.
        return fetchGoalItems((String) objects[0]); // perform the work here
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);       // notify the fragment
    }
}

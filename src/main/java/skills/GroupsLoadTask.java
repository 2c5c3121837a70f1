/*
 * Loads the list of groups that skill requests can be filtered by and turns them into RequestItem
 * entries for a GroupsCallback. doInBackground only fetches the raw response; parsing happens in
 * onPostExecute on the main thread. Four optional JSON arrays are read in a fixed order (initials,
 * dates, units, jobs), so the list keeps that grouping. onLoadStarted fires before the fetch, and
 * onCancel fires on cancellation.
 */
package skills;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsLoadTask extends AsyncTask<String, Object, String> {
    private final String actionName = "get_groups";
    private GroupsCallback callback;
    private final String direction;
    private final String group;
    private final long academyId;

    public GroupsLoadTask(GroupsCallback callback, String group, String direction, long academyId) {
        this.callback = callback;
        this.group = group;
        this.direction = direction;
        this.academyId = academyId;
    }

    @Override
    protected String doInBackground(String ... params) {
        final String url = AppUtils.baseUrl + "mobile/skillManagement.php?group=" + this.group + "&direction=" + this.direction + "&action=" + this.actionName + "&acadId=" + this.academyId;
        return ApiService.INSTANCE.doGetRequest(url, true);
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        // The list starts empty, so a JSONException still delivers a list, possibly partial,
        // rather than null.
        List<RequestItem> items = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray initialsObjects = jsonObject.optJSONArray("initials");
            // Each initial becomes a 'name' item with a prefixed label. For example, initial "A"
            // gives the label 'Name starts with A' and the value "A".
            if(initialsObjects != null) for(int i = 0; i < initialsObjects.length(); i++) {
                String initial = initialsObjects.optString(i);
                items.add(new RequestItem("Name starts with " + initial, "name", initial));
            }

            JSONArray datesObjects = jsonObject.optJSONArray("dates");
            if(datesObjects != null) for(int i = 0; i < datesObjects.length(); i++) {
                JSONObject object = datesObjects.optJSONObject(i);
                // Date entries use the server's code as the value and its date text as the label.
                items.add(new RequestItem(object.optString("date"), "date", object.optString("code")));
            }

            JSONArray unitsObjects = jsonObject.optJSONArray("units");
            if(unitsObjects != null) for(int i = 0; i < unitsObjects.length(); i++) {
                JSONObject object = unitsObjects.optJSONObject(i);
                // Unit ids are read as ints and turned into strings, so a missing id becomes "0"
                // through optInt's default.
                items.add(new RequestItem(object.optString("name"), "unit", String.valueOf(object.optInt("id"))));
            }

            JSONArray jobsObjects = jsonObject.optJSONArray("jobs");
            if(jobsObjects != null) for(int i = 0; i < jobsObjects.length(); i++) {
                JSONObject object = jobsObjects.optJSONObject(i);
                items.add(new RequestItem(object.optString("name"), "job", String.valueOf(object.optInt("id"))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is called even after a JSONException, with the group this task was created for.
        this.callback.onGroupsLoaded(this.group, items);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        this.callback.onCancel();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.callback.onLoadStarted();
    }
}

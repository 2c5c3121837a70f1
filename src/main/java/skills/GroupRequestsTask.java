/*
 * Fetches one page of skill requests restricted to a single group value with a GET request and
 * passes the parsed page to a RequestsCallback. onPreExecute signals onLoadStarted before the
 * background fetch starts. doInBackground builds the query URL and parses the reply into a
 * SkillRequestPage, and onPostExecute hands that page over. A cancelled task calls onCancel
 * instead.
 */
package skills;

import android.net.Uri;
import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class GroupRequestsTask extends AsyncTask<String, Object, SkillRequestPage> {
    private final String actionName = "get_requests_for_group";
    private final RequestsCallback callback;
    private final String group;
    private final String groupValue;
    private final long academyId;
    private final String sort;
    private final int offset;
    private final String direction;

    public GroupRequestsTask(RequestsCallback callback, String sort, String direction, String group, String groupValue, long academyId, int offset) {
        this.callback = callback;
        this.sort = sort;
        this.direction = direction;
        this.group = group;
        this.groupValue = groupValue;
        this.academyId = academyId;
        this.offset = offset;
    }

    @Override
    protected SkillRequestPage doInBackground(String ... params) {
        // Values are joined into the query, the group value URL-encoded; offset picks the page start.
        final String url = AppUtils.baseUrl + "mobile/skillManagement.php?sort=" + this.sort + "&direction=" + this.direction + "&group=" + this.group + "&groupValue=" + Uri.encode(this.groupValue) + "&action=" + this.actionName + "&offset=" + this.offset + "&acadId=" + this.academyId;
        String response = ApiService.INSTANCE.doGetRequest(url, true);
        SkillRequestPage requestPage;
        try {
            JSONObject jsonObject = new JSONObject(response);
            requestPage = SkillRequestPage.fromJson(jsonObject);
        } catch (Exception e) {
            requestPage = null;
        }
        return requestPage;
    }

    @Override
    protected void onPostExecute(SkillRequestPage response) {
        super.onPostExecute(response);
        this.callback.onRequestsLoaded(response);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancellation calls onCancel and never onRequestsLoaded, because AsyncTask skips
        // onPostExecute for cancelled tasks.
        this.callback.onCancel();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.callback.onLoadStarted();
    }
}

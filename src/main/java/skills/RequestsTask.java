/*
 * Fetches one page of skill requests matching a search text, sorted and offset as given, and
 * delivers it to a RequestsCallback. onLoadStarted fires before the GET request is sent.
 * doInBackground parses the reply into a SkillRequestPage, and onPostExecute passes it on.
 * Cancellation reports onCancel instead.
 */
package skills;

import android.net.Uri;
import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class RequestsTask extends AsyncTask<String, Object, SkillRequestPage> {
    private final String actionName = "get_requests";
    private final RequestsCallback callback;
    private final String search;
    private final long academyId;
    private final String sort;
    private final int offset;
    private final String direction;

    public RequestsTask(RequestsCallback callback, String sort, String direction, String search, long academyId, int offset) {
        this.callback = callback;
        this.sort = sort;
        this.direction = direction;
        this.search = search;
        this.academyId = academyId;
        this.offset = offset;
    }

    @Override
    protected SkillRequestPage doInBackground(String ... params) {
        // search is percent-encoded before it is appended to the URL.
        final String url = AppUtils.baseUrl + "mobile/skillManagement.php?sort=" + this.sort + "&direction=" + this.direction + "&search=" + Uri.encode(this.search) + "&action=" + this.actionName + "&offset=" + this.offset + "&acadId=" + this.academyId;
        String response = ApiService.INSTANCE.doGetRequest(url, true);
        SkillRequestPage requestPage;
        try {
            JSONObject jsonObject = new JSONObject(response);
            requestPage = SkillRequestPage.fromJson(jsonObject);
        } catch (Exception e) {
            // A response that is not JSON, or any exception in SkillRequestPage.fromJson, leaves
            // the page null, and onRequestsLoaded then receives null.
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
        // Cancelled tasks get only this call; onRequestsLoaded is not reached.
        this.callback.onCancel();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.callback.onLoadStarted();
    }
}

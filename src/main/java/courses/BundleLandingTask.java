/*
 * Builds a GET URL for a bundle landing page from a copy of the caller's parameters and returns
 * the raw response string from HttpClient.
 */
package courses;

import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;

import java.util.HashMap;

public class BundleLandingTask extends HttpClient.ApiTask<Void, Void, String> {
    HashMap params;

    public BundleLandingTask(HashMap params, HttpClient.ApiCallback callback) {
        super(callback);
        // Copying the map keeps later changes to the caller's map out of this request.
        this.params = new HashMap();
        this.params.putAll(params);
    }

    @Override
    public String doInBackground(Void... params) {
        // String.valueOf turns a missing key into the text "null" rather than a null reference.
        String sortBy = String.valueOf(this.params.get("sortBy"));
        String sortDirection = String.valueOf(this.params.get("sortDirection"));
        String searchString = String.valueOf(this.params.get("searchString"));

        // Sorting is appended only when both field and direction are non-empty. For example,
        // sortBy "title" with direction "asc" adds "&sortBy=title&direction=asc".
        String add = AppUtils.nullIfEmpty(sortBy) == null || AppUtils.nullIfEmpty(sortDirection) == null ? "" : "&sortBy=" + sortBy + "&direction=" + sortDirection;
        String src = AppUtils.nullIfEmpty(searchString) == null ? "" : "&searchString=" + AppUtils.encodeText(searchString);

        // "type" must be present and numeric, or parseInt throws; 0 selects ilt_event and any
        // other number selects vc_event.
        int typeCode = Integer.parseInt(String.valueOf(this.params.get("type")));
        String type = typeCode == 0 ? "ilt_event" : "vc_event";
        // masterId and offset are concatenated as they are, and only the search string goes
        // through encodeText.
        String url = AppUtils.baseUrl + "mobile/events.php?action=get_bundle_landing_page&type=" + type + "&masterId=" + this.params.get("masterId") + "&offset=" + this.params.get("offset") + add + src ;

        return HttpClient.INSTANCE.doGetRequest(url, true);
    }
}

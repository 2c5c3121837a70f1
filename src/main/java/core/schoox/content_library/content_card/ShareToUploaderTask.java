/*
 * Posts a request that adds one library item to several uploader categories; the request is built
 * from a copy of the caller's parameters when the task runs in the background.
 */
package core.schoox.content_library.content_card;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

// API task for sharing library items to uploader destinations
public class ShareToUploaderTask extends ApiService.ApiTask {
    private HashMap params = new HashMap(); // request parameters

    private ArrayList destinations; // destination category IDs

    public ShareToUploaderTask(HashMap params, ApiService.ApiTaskListener listener) {
        super(listener);
        // Copies the entries, so later additions or removals in the caller's map do not affect the
        // request.
        this.params.putAll(params);
    }

    // builds JSON request for uploader share operation
    private JSONObject buildShareRequest() {
        JSONObject request = new JSONObject();

        try {
            request.put("action", "shareLibraryItemToMultipleUploaderDestinations");
            request.put("acadId", params.get("academy_id"));
            request.put("id", params.get("element_id"));

            JSONArray destinations = new JSONArray();

            // Expects an ArrayList under the key destinations; if the key is absent, size() throws
            // a NullPointerException, which doInBackground catches and turns into a null result.
            this.destinations = (ArrayList) params.get("destinations");
            for (int i = 0; i < this.destinations.size(); i++)
                destinations.put(this.destinations.get(i));

            request.put("categoryIdsToAddTo", destinations);
        } catch (JSONException ex) {
            // On a JSON error the partly filled request is still returned and sent.
            AppUtils.logError(ex);
        }

        return request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... arg0) {
        try {
            String url = AppUtils.baseUrl + "ajax/uploader/mobile/actions.php";

            return ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_JSON, null, buildShareRequest().toString(), true);
        } catch (NullPointerException ex) {
            AppUtils.logError(ex);
            return null;
        }
    }
}

/*
 * Background API task that shares one library element to several destinations by posting a JSON
 * body to the uploader actions endpoint. The constructor copies the caller's params.
 * doInBackground then builds the body from academy_id, element_id, destinations and additionType
 * and sends it.
 */
package core.schoox.content_library.content_card;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareToDestinationsTask extends ApiService.ApiTask {
    private HashMap params = new HashMap();
    private ArrayList destinations;

    public ShareToDestinationsTask(HashMap params, ApiService.ApiTaskListener listener) {

        super(listener);
        this.params.putAll(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... nulls) {

        try {
            String url = AppUtils.baseUrl + "ajax/uploader/mobile/actions.php";
            ApiService api = ApiService.INSTANCE;
            return api.doPostRequest(url, ApiService.TYPE_JSON, null, buildRequestBody().toString(), true);
        } catch (NullPointerException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    private JSONObject buildRequestBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("action", "shareLibraryItemToMultipleUploaderDestinations");
            body.put("acadId", params.get("academy_id"));
            body.put("id", params.get("element_id"));

            JSONArray destinationsArray = new JSONArray();
            // destinations must be an ArrayList, and its elements go into the JSON array in order.
            destinations = (ArrayList) params.get("destinations");
            for (int i = 0; i < destinations.size(); i++) {
                destinationsArray.put(destinations.get(i));
            }

            // additionType supplies the body key for the array, so the caller chooses which
            // destination field is sent.
            body.put((String) params.get("additionType"), destinationsArray);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return body;
    }
}

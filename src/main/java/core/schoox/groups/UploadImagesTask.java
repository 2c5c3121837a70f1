package core.schoox.groups;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask that sends a request to group endpoint for uploading the logo of a group
 */
public class UploadImagesTask extends AsyncTask<String, Void, String> {

    private final GroupEditListener callback;

    private String requestUrl = AppUtils.baseUrl + "common/upload/saveimages.php";

    private final HashMap params;

    /**
     * Constructor
     * 
     * @param callback
     *            the listener notified with the upload result
     * @param item
     *            the id of the group.
     * @param file
     *            the file that will be uploaded
     */
    UploadImagesTask(GroupEditListener callback, int item, String file) {
        
        this.callback = callback;
        
        params = new HashMap();
        
        // Image limits sent with the upload: at most 1920 by 1280 and at least 320 by 190 pixels.
        params.put("sourceId", String.valueOf(item));
        params.put("source", "groups");
        params.put("type", "12");
        params.put("max_width", String.valueOf(1920));
        params.put("max_height", String.valueOf(1280));
        params.put("min_width", String.valueOf(320));
        params.put("min_height", String.valueOf(190));
        params.put("file", file);
    }

    protected String sendRequest(String... urls) {
        String response = ApiService.INSTANCE.doPostRequest(requestUrl, ApiService.TYPE_FORM, params, null, true);
        AppUtils.log(response);
        return response;
    }

    /**
     * A JSON reply with a "file" key goes to onLogoUploaded; a JSON reply without it falls through
     * to showMessage with its "error" text, and an unparsable reply calls showMessage with null.
     */
    protected void handleResponse(String response) {
        JSONObject json = null;
        try {
            json = new JSONObject(response);
            callback.onLogoUploaded(json.getString("file"));
            return;
        } catch (JSONException e) {

        }

        if (json != null) {
            String errorMsg = json.optString("error");
            callback.showMessage(errorMsg);

        } else {
            callback.showMessage(null);
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        return sendRequest(urls);
    }

    @Override
    protected void onPostExecute(String response) {
        handleResponse(response);
    }
}

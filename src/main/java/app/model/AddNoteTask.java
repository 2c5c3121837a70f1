/*
 * Posts a note via ApiService and returns the response string; the path is the serviceURL map
 * entry appended to AppUtils.baseUrl.
 */
package app.model;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class AddNoteTask extends ApiService.ApiTask {
    private HashMap params;

    public AddNoteTask(HashMap params, ApiService.ApiTaskListener listener) {
        super(listener);
        // A copy of the map, so later puts or removes on the caller's map do not change the
        // request.
        this.params = new HashMap();
        this.params.putAll(params);
    }

    @Override
    public String performRequest(Void... params) {
        // noteText is appended URL encoded as UTF-8; a null value becomes the literal
        // "null".
        String url = AppUtils.baseUrl + (String) this.params.get("serviceURL") + "?text=" + AppUtils.encodeText(String.valueOf((String) this.params.get("noteText")));
        return ApiService.INSTANCE.doPostRequest(url, true);
    }

    @Override
    protected String doInBackground(Void... params) {
        return performRequest(params);
    }
}

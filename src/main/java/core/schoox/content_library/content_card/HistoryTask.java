/*
 * Fetches the history of one library element with a GET request built from the "element_id" entry,
 * and returns the raw response string.
 */
package core.schoox.content_library.content_card;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class HistoryTask extends ApiService.ApiTask {

    private HashMap params = new HashMap();

    public HistoryTask(HashMap params, ApiService.ApiTaskListener listener) {
        super(listener);
        // Copies the entries into its own map, so later changes to the caller's map do not change
        // the request.
        this.params.putAll(params);
    }

    @Override
    protected String doInBackground(Void... voids) {
        String url = AppUtils.baseUrl + "/mobile/library.php?action=getHistory&elementId=" + params.get("element_id");
        return ApiService.INSTANCE.doGetRequest(url, true);
    }
}

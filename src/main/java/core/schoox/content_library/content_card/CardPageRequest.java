/*
 * Fetches one page of an element's comments as an ApiTask: element_id and count from the parameter
 * map become the elementId and offset query values of a background GET.
 */
package core.schoox.content_library.content_card;

import android.net.Uri;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

/**
 * Loads a page of an element's comments: "element_id", starting after "count" comments already shown.
 */
public class CardPageRequest extends ApiService.ApiTask {

    /**
     * A copy of the caller's map, so later changes to that map do not affect this request.
     */
    private HashMap<String, String> params = new HashMap<>();

    public CardPageRequest(HashMap<String, String> params, ApiService.ApiTaskListener listener) {
        super(listener);
        this.params.putAll(params);
    }

    private String param(String key) {
        return params.get(key) == null ? "" : Uri.encode(params.get(key));
    }

    @Override
    protected String doInBackground(Void... voids) {
        // count is sent as the offset, so with 10 comments already shown the next page starts at
        // offset=10; a missing count sends an empty offset.
        String url = AppUtils.baseUrl + "mobile/library.php?action=getComments&elementId=" + param("element_id") + "&offset=" + param("count");
        return ApiService.INSTANCE.doGetRequest(url, true);
    }
}

/*
 * Requests the categories of one library element as an ApiTask: the element_id entry from the
 * parameter map fills the getElementCategories URL, and the GET runs in the background.
 */
package core.schoox.content_library.content_card;

import android.net.Uri;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

/**
 * Loads the categories a library element ("element_id") is filed under.
 */
public class AttachmentsRequest extends ApiService.ApiTask {

    /**
     * A copy of the caller's map, so later changes to that map do not affect this request.
     */
    private HashMap<String, String> params = new HashMap<>();

    public AttachmentsRequest(HashMap<String, String> params, ApiService.ApiTaskListener listener) {
        super(listener);
        this.params.putAll(params);
    }

    private String param(String key) {
        // A missing key gives an empty value and a present one is URI-encoded, e.g. "a b" becomes
        // "a%20b".
        return params.get(key) == null ? "" : Uri.encode(params.get(key));
    }

    @Override
    protected String doInBackground(Void... voids) {
        String url = AppUtils.baseUrl + "mobile/library.php?action=getElementCategories&elementId=" + param("element_id");
        return ApiService.INSTANCE.doGetRequest(url, true);
    }
}

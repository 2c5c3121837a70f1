/*
 * Sends a rating for one library element as a GET request with the "element_id" and "rate" values,
 * and returns the response string.
 */
package core.schoox.content_library.content_card;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class RatingTask extends ApiService.ApiTask {

    private HashMap params = new HashMap();

    public RatingTask(HashMap params, ApiService.ApiTaskListener listener) {
        super(listener);
        // Copies the entries, so the caller can reuse its map without changing this request.
        this.params.putAll(params);
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The values are joined as text, so a missing key puts the word "null" into the query.
        String url = AppUtils.baseUrl + "library/ajax/v2/set_rating.php?id=" + params.get("element_id") + "&rating=" + params.get("rate");
        return ApiService.INSTANCE.doGetRequest(url, true);
    }
}

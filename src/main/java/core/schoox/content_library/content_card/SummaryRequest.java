/*
 * Builds the destinations search URL from the caller's parameters, which the constructor copies
 * into its own map, and fetches it with a GET through the shared ApiService, returning the raw
 * response text as the task's result.
 */
package core.schoox.content_library.content_card;

import android.net.Uri;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

/**
 * Searches the destinations an element can be added to: "search" text, "destinationType", page "offset" and the "destinationAcademy".
 */
public class SummaryRequest extends ApiService.ApiTask {

    private HashMap<String, String> params = new HashMap<>();

    public SummaryRequest(HashMap<String, String> params, ApiService.ApiTaskListener listener) {
        super(listener);
        this.params.putAll(params);
    }

    private String param(String key) {
        // A missing key becomes an empty value and every present value is percent-encoded, so a
        // search of "a b&c" goes out as "a%20b%26c" and cannot split the query.
        return params.get(key) == null ? "" : Uri.encode(params.get(key));
    }

    @Override
    protected String doInBackground(Void... voids) {
        String url = AppUtils.baseUrl + "mobile/library.php?action=getDestinations&type=" + param("destinationType") + "&offset=" + param("offset") + "&academyId=" + param("destinationAcademy") + "&search=" + param("search");
        return ApiService.INSTANCE.doGetRequest(url, true);
    }
}

/*
 * Builds a GET request from AppUtils.serviceBaseUrl and the serviceURL parameter. The request asks
 * for title, description and type for the given sessionId, with statues 0 and 1, and embeds body
 * and formItems.
 */
package app.model;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class SessionFormItemsTask extends ApiService.ApiTask {
    private HashMap params = new HashMap();

    public SessionFormItemsTask(HashMap map, ApiService.ApiTaskListener listener) {
        super(listener);
        this.params.putAll(map);
    }

    @Override
    public String doInBackground(Void... voids) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(AppUtils.serviceBaseUrl);
        urlBuilder.append((String) params.get("serviceURL"));
        urlBuilder.append("?fields=title,description,type&sessionId=");
        // sessionId must be a String in the map, and a missing value is appended as null.
        urlBuilder.append((String) params.get("sessionId"));
        urlBuilder.append("&statues=0,1&embed=body,formItems");

        return ApiService.INSTANCE.doGetRequest(urlBuilder.toString(), true);
    }
}

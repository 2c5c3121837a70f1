/*
 * Requests one page of an academy's groups, filtered by a search text, by posting a JSON body.
 * offset selects the page, and the listener given to the superclass receives the response text.
 */
package model;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MetricsGroupsRequest extends ApiService.ApiTask {
    private final int academyId;
    private final int offset;
    private final String search;

    /**
     * @param academyId academy to list the groups of
     * @param search    is name to search for
     * @param offset    offset for pagination
     * @param listener  to get response
     */
    public MetricsGroupsRequest(int academyId, String search, int offset, ApiService.ApiTaskListener listener) {
        super(listener);
        this.academyId = academyId;
        this.offset = offset;
        this.search = search;
    }

    private JSONObject buildJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("acadId", academyId);
            json.put("assign", 1);
            json.put("offset", offset);
            json.put("page", "skills");
            // With org.json, putting a null search removes the key, so no search field is sent.
            json.put("search", search);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return json;
    }

    @Override
    protected String doInBackground(Void... voids) {
        super.doInBackground(voids);

        String url = AppUtils.baseUrl + "/talentManagement/ajax/actions.php?action=getGroups&page=skills";
        // Uses mode 0 with no form parameters, and the JSON text as the body, as the other skill
        // requests in this package do.
        return ApiService.INSTANCE.doPostRequest(url, 0, null, buildJson().toString(), true);
    }
}

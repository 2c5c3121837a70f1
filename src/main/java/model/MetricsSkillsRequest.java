/*
 * Requests one page of skills for an academy and an academy category by posting a JSON body.
 * buildJson turns the caller's filters map into the request's sort object and category_id field.
 * It works on a copy, so the caller's map is left unchanged.
 */
package model;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MetricsSkillsRequest extends ApiService.ApiTask {
    private int academyId;
    private int offset;
    private String search;
    private HashMap filters;
    private long academyCategoryId;

    /**
     * @param academyId  academy to list the skills of
     * @param search     is name to search for
     * @param offset     offset for pagination
     * @param categoryId academy category the skills belong to
     * @param filters    sort and filter options
     * @param listener   to get response
     */
    public MetricsSkillsRequest(int academyId, String search, int offset, long categoryId, HashMap filters, ApiService.ApiTaskListener listener) {
        super(listener);
        this.academyId = academyId;
        this.offset = offset;
        this.search = search;
        this.filters = filters;
        this.academyCategoryId = categoryId;
    }

    private JSONObject buildJson() {
        JSONObject json = new JSONObject();
        try {
            // filters must not be null, because putAll would throw NullPointerException, which the
            // JSONException handler below does not catch.
            HashMap tempFilters = new HashMap();
            tempFilters.putAll(filters);
            json.put("assign", 1);
            json.put("page", "skills");
            json.put("acadId", academyId);
            json.put("search", search);

            JSONObject sort = new JSONObject();
            sort.put("by", "name");
            if (tempFilters.containsKey("sort")) {
                // The sort value must be a String. "asc" in any case gives true, and any other
                // value gives false. Without a sort key, the object holds only by=name.
                boolean asc = "asc".equalsIgnoreCase((String) tempFilters.get("sort"));
                sort.put("asc", asc);
                tempFilters.remove("sort");
            }
            json.put("sort", sort);

            if (tempFilters.containsKey("filter")) {
                // The filter value is sent as category_id unchanged. Any other keys left in the
                // copy are never sent.
                json.put("category_id", tempFilters.get("filter"));
                tempFilters.remove("filter");
            }

            json.put("offset", offset);
            // academy_category_id is always sent, even when a filter has also set category_id.
            json.put("academy_category_id", academyCategoryId);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return json;
    }

    @Override
    protected String doInBackground(Void... voids) {
        super.doInBackground(voids);
        String url = AppUtils.baseUrl + "/talentManagement/ajax/actions.php?action=getSkillsToConnect&page=skills";
        return ApiService.INSTANCE.doPostRequest(url, 0, null, buildJson().toString(), true);
    }
}

/*
 * Posts a request for the main performance data. buildPostBody merges the academy id, an empty
 * "range", every filter entry and the paging offset into one JSON object, and performRequest sends
 * it. doInBackground returns the raw response string as the task result.
 */
package app.performance;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceMainTask extends ApiService.ApiTask {
    private long acadId;

    private HashMap filters;
    private int offset;

    public PerformanceMainTask(long macadId, HashMap filters, int moffset, ApiService.ApiTaskListener listener) {
    super(listener);
        this.acadId = macadId;
        this.offset = moffset;
        this.filters = filters;
    }

    private JSONObject buildPostBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("acadId", this.acadId);
            body.put("range", "");
            // The loop runs over a copy of the filter map. Every key must be a String, or the cast
            // throws. A filter named "acadId" or "range" overwrites the value put above. "offset"
            // is put after the loop, so the constructor's offset always wins.
            HashMap form = new HashMap(this.filters);

            for (Object item : form.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                body.put((String) entry.getKey(),  entry.getValue());
            }
            body.put("offset", this.offset);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        return body;
    }

    @Override
    protected String performRequest(Void... params) {
        String url = AppUtils.baseUrl + "ajax/userDashboard/actions.php?action=getMain&page=performance";
        String data = buildPostBody().toString();
        return ApiService.INSTANCE.doPostRequest(url, 0, null, data, true);
    }

    @Override
    protected String doInBackground(Void... params) {
        return performRequest(params);
    }
}

package app.model;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

/**
 * Task that sends a PUT whose note text is carried in the query string and not in a body.
 */
public class PutNoteTask extends ApiService.ApiTask {

    private HashMap params = new HashMap();

    public PutNoteTask(HashMap params, ApiService.ApiTaskListener listener) {
        super(listener);
        this.params.putAll(params);
    }

    @Override
    public String doInBackground(Void... voids) {
        // The note text is URL-encoded before it is joined in. A missing entry gives the literal "null".
        String url = AppUtils.baseUrl + (String) params.get("serviceURL") + "?text=" + AppUtils.encodeText(String.valueOf((String) params.get("noteText")));
        return ApiService.INSTANCE.doPutRequest(url, true);
    }

}

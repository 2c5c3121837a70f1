/*
 * Sends a form POST whose address and fields come from the "url" and "params" entries of the map
 * passed in, and returns the response string.
 */
package core.schoox.content_library.content_card;

import core.schoox.utils.ApiService;

import java.util.HashMap;

public class PostTask extends ApiService.ApiTask {

    private HashMap params = new HashMap();

    private String url;
    private HashMap postParams = new HashMap();

    public PostTask(HashMap params, ApiService.ApiTaskListener listener) {
        super(listener);
        // Keeps the caller's map itself, so changes made before onPreExecute reads it still reach
        // the request.
        this.params = params;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return ApiService.INSTANCE.doPostRequest(url, ApiService.TYPE_FORM, postParams, null, true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // url and postParams are filled here, so doInBackground depends on this method having run
        // first.
        url = (String) params.get("url");
        postParams = (HashMap) params.get("params");
    }
}

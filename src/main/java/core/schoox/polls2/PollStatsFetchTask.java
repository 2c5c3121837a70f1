/*
 * Background request that posts the caller's parameters, plus action=getStats, to the mobile polls
 * endpoint and returns the raw response string.
 */
package core.schoox.polls2;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

public class PollStatsFetchTask  extends ApiService.ApiTask
{

    private final HashMap params = new HashMap();


    PollStatsFetchTask(HashMap map, ApiService.ApiTaskListener listener) {
        super(listener);
        // The caller's entries are copied, so changing that map later does not alter this request.
        params.putAll(map);
    }

    @Override
    public String performRequest(Void... voids) {
        String urlToSend = AppUtils.baseUrl + "mobile/polls.php";
        // This overwrites any action key the caller passed in.
        params.put("action", "getStats");
        return ApiService.INSTANCE.doPostRequest(urlToSend, 1, params, null,true);

    }


    @Override
    protected String doInBackground(Void... objects) {
        return performRequest(objects);
    }
}

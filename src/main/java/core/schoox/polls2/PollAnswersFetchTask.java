/*
 * Background request that posts the caller's parameters, plus action=getAnswers, to the polls
 * actions endpoint and returns the raw response string.
 */
package core.schoox.polls2;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

public class PollAnswersFetchTask extends ApiService.ApiTask
{

    private final HashMap params = new HashMap();


    PollAnswersFetchTask(HashMap map, ApiService.ApiTaskListener listener) {
        super(listener);
        // The entries are copied into this task's own map, so a later change to the caller's map
        // does not alter the request.
        params.putAll(map);
    }

    @Override
    public String performRequest(Void... voids) {
        String urlToSend = AppUtils.baseUrl + "Polls/actions.php";
        // This overwrites any action key the caller supplied.
        params.put("action", "getAnswers");
        return ApiService.INSTANCE.doPostRequest(urlToSend, 1, params, null,true);

    }


    @Override
    protected String doInBackground(Void... objects) {
        return performRequest(objects);
    }
}

/*
 * Sends a goal status change in the background, with the same fields, URL and reply handling as
 * ChangeGoalStatusRequest.
 */
package goal.tasks;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class ChangeGoalStatusTask extends ApiService.ApiTask {

    private HashMap<String, Object> params = new HashMap<>();


    public ChangeGoalStatusTask(HashMap<String, String> params, ApiService.ApiTaskListener callback) {

        super(callback);

        // Caller's fields are copied here; doInBackground later adds acadId and posts them,
        // returning the raw reply string unparsed.
        this.params.putAll(params);

    }


    @Override
    public String doInBackground(Void... arg) {


        long acadId = Application_Schoox.getInstance().getUser().getAcademyId();

        String url = AppUtils.baseUrl + "ajax/goals/actions.php?action=changeStatus&page=goal";

        params.put("acadId", String.valueOf(acadId));

        String response = ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);

        return response;

    }


}

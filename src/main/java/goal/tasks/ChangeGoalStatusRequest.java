/*
 * Sends a goal status change in the background: the caller's string fields are copied into params
 * once, in the constructor.
 */
package goal.tasks;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class ChangeGoalStatusRequest extends ApiService.ApiTask {

  private HashMap<String, Object> params = new HashMap<>();


  public ChangeGoalStatusRequest(HashMap<String, String> params, ApiService.ApiTaskListener callback) {

    super(callback);

    this.params.putAll(params);

  }


  @Override
  public String doInBackground(Void... arg) {


    // doInBackground then adds the current user's academy id and posts everything to the
    // changeStatus action, returning the raw reply string to the ApiService task.
    long acadId = Application_Schoox.getInstance().getUser().getAcademyId();

    String url = AppUtils.baseUrl + "ajax/goals/actions.php?action=changeStatus&page=goal";

    params.put("acadId", String.valueOf(acadId));

    String response = ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);

    return response;

  }


}

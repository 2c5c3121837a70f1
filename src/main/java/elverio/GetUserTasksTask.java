/*
 * Sends the getSyraLorUserTasks POST in the background step and returns the reply string. The
 * request uses a copy of the caller's parameters plus the session's academy id.
 */
package elverio;

import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

/**
 * Fetches the job training tasks of a user.
 */
public class GetUserTasksTask extends ApiService.ApiTask {
    private HashMap params = new HashMap<>();
    public GetUserTasksTask(HashMap params, ApiService.ApiTaskListener callback) {
        super(callback);
        this.params.putAll(params);
    }

    @Override
    public String doInBackground(Void... v) {
        // The academy id is read when the task runs, not when it is built, and it overwrites any
        // acadId passed in.
        long acadId = Application_Schoox.getInstance().getSession().getAcademyId();
        String url = AppUtils.serverUrl + "ajax/ojt/actions.php?action=getSyraLorUserTasks&page=jobTrainings";

        try {
            params.put("acadId", String.valueOf(acadId));
        }catch (NullPointerException e){
            AppUtils.logException(e);
        }

        return ApiService.INSTANCE.doPostRequest(url,1, params, null, true);
    }
}

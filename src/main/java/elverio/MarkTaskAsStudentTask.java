/*
 * Sends the postMarkTaskAsStudent POST in the background step and returns the reply string. The
 * request uses a copy of the caller's parameters plus the session's academy id.
 */
package elverio;

import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class MarkTaskAsStudentTask extends ApiService.ApiTask {
    private HashMap params = new HashMap<>();
    public MarkTaskAsStudentTask(HashMap params, ApiService.ApiTaskListener callback) {
        super(callback);
        // Copying keeps the acadId entry added later out of the caller's map.
        this.params.putAll(params);
    }

    @Override
    public String doInBackground(Void... v) {
        long acadId = Application_Schoox.getInstance().getSession().getAcademyId();
        String url = AppUtils.serverUrl + "ajax/ojt/actions.php?action=postMarkTaskAsStudent&page=jobTrainings";

        try {
            // Overwrites any acadId the caller supplied with the session's value at run time.
            params.put("acadId", String.valueOf(acadId));
        }catch (NullPointerException e){
            AppUtils.logException(e);
        }

        return ApiService.INSTANCE.doPostRequest(url,1, params, null, true);
    }
}

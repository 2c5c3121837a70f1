/*
 * Background task that checks a coachee's start-to-end range for session conflicts in the current
 * user's academy and returns the raw GET reply.
 */
package app.coaching;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class ValidateConflictsTask extends ApiService.ApiTask {

    /**
     * Holds the caller's map, not a copy, so later changes to it reach the URL.
     */
    private HashMap params;

    public ValidateConflictsTask(HashMap params, ApiService.ApiTaskListener mListener) {
        super(mListener);
        this.params = params;
    }

    @Override
    protected String doInBackground(Void... arg0) {
        super.doInBackground(arg0);

        long helperId = Application_Schoox.getInstance().getCurrentUser().getAcademyId();

        String urls = AppUtils.apiBaseUrl + "api/v2/coaching/academies/" + helperId + "/sessions/validate-conflicts?" + "coacheeId=" + params.get("coacheeId")
                + "&start=" + params.get("startDay")
                + "&end=" + params.get("endDay");
        // sessionId must be a String; "-1" leaves it out, while "57" adds "&sessionId=57".
        if (!((String) params.get("sessionId")).equalsIgnoreCase("-1")) {
            urls = urls + "&sessionId=" + params.get("sessionId");
        }
        return ApiService.INSTANCE.doGetRequest(urls, true);
    }
}

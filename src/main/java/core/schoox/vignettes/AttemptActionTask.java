/*
 * Posts one vignette attempt action to the attempts endpoint in the background, with the action
 * name chosen by the caller and the academy, user and vignette ids and the password sent as form
 * values. The constructor only stores the inputs, and doInBackground builds the parameters and
 * makes the single request.
 */
package core.schoox.vignettes;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

class AttemptActionTask extends ApiService.ApiTask {
    // attempts.php?action=<action>, the action being passed in by the caller
    String url = AppUtils.baseUrl + "academies/vignette/actions/attempts.php?action=";

    private final String action;
    private final long academyId;
    private final long userId;
    private final long vid;
    private final String password;

    public AttemptActionTask(final long academyId,
                             final long userId,
                             final long vid,
                             final String action,
                             String password,
                             final ApiService.ApiTaskListener listener) {
        super(listener);

        this.action = action;
        this.academyId = academyId;
        this.userId = userId;
        this.vid = vid;
        this.password = password;
    }

    @Override
    protected String doInBackground(Void... x) {
        HashMap<String, Object> params = new HashMap<>();

        params.put("academyId", String.valueOf(academyId));
        params.put("userId", String.valueOf(userId));
        params.put("vid", String.valueOf(vid));
        params.put("password", password);

        try {
            // The action is appended as given to the query string, so "pause" requests
            // attempts.php?action=pause; if the request throws, the error is logged and null is
            // returned instead of the response text.
            return ApiService.INSTANCE.doPostRequest(url + action, 1, params, null,
                    true);
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return null;
    }
}

/*
 * Starts a vignette attempt by posting the attempt_init action with academy, user and vignette
 * ids; the constructor stores them and doInBackground sends them in one background request.
 */
package core.schoox.vignettes;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

class AttemptInitTask extends ApiService.ApiTask {
    // attempts.php?action=attempt_init
    String url = AppUtils.baseUrl + "academies/vignette/actions/attempts.php?action=attempt_init";

    private final long academyId;
    private final long userId;
    private final long vid;

    public AttemptInitTask(long academyId, long userId, final long vid, final ApiService.ApiTaskListener listener) {
        super(listener);

        this.academyId = academyId;
        this.userId = userId;
        this.vid = vid;
    }

    @Override
    protected String doInBackground(Void... x) {
        HashMap<String, Object> params = new HashMap<>();

        params.put("academyId", String.valueOf(academyId));
        params.put("userId", String.valueOf(userId));
        params.put("vid", String.valueOf(vid));

        try {
            // Returns the server's response text, or null after logging when the request throws,
            // so a null result means the start request did not complete.
            return ApiService.INSTANCE.doPostRequest(url, 1, params, null,
                    true);
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return null;
    }
}

/*
 * Posts the attempt_finish action for one vignette in the background, sending only the academy and
 * vignette ids and no user id.
 */
package core.schoox.vignettes;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

class AttemptFinishTask extends ApiService.ApiTask {
    // attempts.php?action=attempt_finish
    String url = AppUtils.baseUrl + "academies/vignette/actions/attempts.php?action=attempt_finish";
    private final long academyId;
    private final long vid;

    public AttemptFinishTask(long academyId, long vid, final ApiService.ApiTaskListener listener) {
        super(listener);

        this.academyId = academyId;
        this.vid = vid;
    }

    @Override
    protected String doInBackground(Void... x) {
        HashMap<String, Object> params = new HashMap<>();

        params.put("academyId", String.valueOf(academyId));
        params.put("vid", String.valueOf(vid));

        try {
            // Ids go out as decimal strings, so vid 42 is sent as "42"; if the request throws, the
            // error is logged and null is returned.
            return ApiService.INSTANCE.doPostRequest(url, 1, params, null,
                    true);
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return null;
    }
}

/*
 * Requests the report of one attempt through the get_report action, naming it by academy, vignette
 * and attempt id, all stored at construction and sent in one background post.
 */
package core.schoox.vignettes;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

class ReportFetchTask extends ApiService.ApiTask {
    // attempts.php?action=get_report
    String url = AppUtils.baseUrl + "academies/vignette/actions/attempts.php?action=get_report";
    private final long academyId;
    private final long vid;
    private final long attemptId;

    public ReportFetchTask(long academyId, long vid, final long attemptId, final ApiService.ApiTaskListener listener) {
        super(listener);

        this.academyId = academyId;
        this.vid = vid;
        this.attemptId = attemptId;
    }

    @Override
    protected String doInBackground(Void... x) {
        HashMap<String, Object> params = new HashMap<>();

        params.put("academyId", String.valueOf(academyId));
        params.put("vid", String.valueOf(vid));
        params.put("attemptId", String.valueOf(attemptId));

        try {
            // Each id is sent as its decimal string; when the post throws, the exception is logged
            // and the method returns null instead of a report.
            return ApiService.INSTANCE.doPostRequest(url, 1, params, null,
                    true);
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return null;
    }
}

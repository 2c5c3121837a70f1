/*
 * Fetches one section of a vignette attempt through the get_section action, choosing it by the
 * index sent alongside the academy, user and vignette ids; the post runs in the background and
 * returns the raw response text.
 */
package core.schoox.vignettes;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

class SectionFetchTask extends ApiService.ApiTask {
    // attempts.php?action=get_section
    String url = AppUtils.baseUrl + "academies/vignette/actions/attempts.php?action=get_section";

    private final long academyId;
    private final long userId;
    private final long vid;
    private final long index;

    public SectionFetchTask(long academyId, long userId, final long vid, final long index, final ApiService.ApiTaskListener listener) {
        super(listener);

        this.academyId = academyId;
        this.userId = userId;
        this.vid = vid;
        this.index = index;
    }

    @Override
    protected String doInBackground(Void... x) {
        HashMap<String, Object> params = new HashMap<>();

        params.put("academyId", String.valueOf(academyId));
        params.put("userId", String.valueOf(userId));
        params.put("vid", String.valueOf(vid));
        // The index goes out as a decimal string, so 3 becomes "3"; on any exception the error is
        // logged and null comes back.
        params.put("index", String.valueOf(index));

        try {
            return ApiService.INSTANCE.doPostRequest(url, 1, params, null,

                    true);
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return null;
    }
}

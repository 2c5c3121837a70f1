/*
 * Saves the answers given in one vignette section through the save_progress action. The
 * constructor keeps the ids, the section position and id, and the answer map; doInBackground
 * flattens the map into indexed form fields next to those ids and sends them in one background
 * post.
 */
package core.schoox.vignettes;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class SaveProgressTask extends ApiService.ApiTask {
    // attempts.php?action=save_progress
    String url = AppUtils.baseUrl + "academies/vignette/actions/attempts.php?action=save_progress";

    private final long academyId;
    private final long userId;
    private final long vid;
    /**
     * Raw map whose keys become the id fields and whose values become the answer fields, both
     * through String.valueOf; it must not be null, because it is read outside the try block.
     */
    private final Map answers;
    private final long sectionId;

    private final long sectionIndex;

    public SaveProgressTask(long academyId,
                            long userId,
                            long vid,
                            long sectionIndex,
                            Map answers,
                            long sectionId,
                            final ApiService.ApiTaskListener listener) {
        super(listener);

        this.academyId = academyId;
        this.userId = userId;
        this.vid = vid;
        this.sectionIndex = sectionIndex;
        this.answers = answers;
        this.sectionId = sectionId;
    }

    @Override
    protected String doInBackground(Void... x) {
        HashMap<String, Object> params = new HashMap<>();

        params.put("academyId", String.valueOf(academyId));
        params.put("userId", String.valueOf(userId));
        params.put("vid", String.valueOf(vid));
        params.put("sectionIndex", String.valueOf(sectionIndex));
        // The section id travels under the short key "sec", while the section position uses
        // "sectionIndex".
        params.put("sec", String.valueOf(sectionId));

        // The pairs are numbered by map iteration order, so two entries give userAnswers[0] and
        // userAnswers[1] whatever their keys.
        int i = 0;
        // Example: a map holding 7 to 2 adds userAnswers[0][id]="7" and
        // userAnswers[0][answer]="2"; an empty map adds no answer fields at all.
        for (Map.Entry pair : (Set<Map.Entry>) answers.entrySet()) {
            params.put("userAnswers[" + i + "][id]", String.valueOf(pair.getKey()));
            params.put("userAnswers[" + i + "][answer]", String.valueOf(pair.getValue()));
            i++;
        }

        try {
            return ApiService.INSTANCE.doPostRequest(url, 1, params, null,
                    true);
        } catch (Exception e) {
            AppUtils.logException(e);
        }

        return null;
    }
}

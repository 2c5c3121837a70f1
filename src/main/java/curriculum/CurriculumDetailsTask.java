/*
 * Fetches one curriculum's details for one user with a single GET request in the background and
 * returns the raw response string to the ApiTask it extends.
 */
package curriculum;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.HashMap;

public class CurriculumDetailsTask extends ApiService.ApiTask {
    private final HashMap params = new HashMap<>();

    public CurriculumDetailsTask(HashMap params, ApiService.ApiTaskListener callback) {
        super(callback);
        // The entries are copied into this task's own map, so later changes to the caller's map do
        // not alter the URL; a missing key is appended as the text null.
        this.params.putAll(params);
    }

    @Override
    public String doInBackground(Void... voids) {
        long accountId = Application_Schoox.getInstance().getSession().getAcademyId();
        String url = AppUtils.BASE_URL + "api/v2/academies/" + accountId + "/curricula/" + params.get("curriculumId") + "?curriculumUserId=" + params.get("userId") +
                "&fields=title,image,estimatedDuration,numOfCourses,events,status,expiresAt" +
                "&embed=curriculumUser,user,stats,permissions,curriculumCertification,instructor&viewMode=reporting" +
                "&metadata=true";
        return ApiService.INSTANCE.doGetRequest(url, true);
    }
}

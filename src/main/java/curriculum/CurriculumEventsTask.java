/*
 * Fetches one user's curriculum events with a GET request and returns the raw response text. The
 * academy comes from the current session, while userId and curriculumId come from a copy of the
 * caller's map taken at construction, so later changes to that map do not affect the request.
 */
package curriculum;

import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class CurriculumEventsTask extends ApiService.ApiTask {
    private final HashMap<String, String> params = new HashMap<>();

    public CurriculumEventsTask(HashMap<String, String> pParams, ApiService.ApiTaskListener pListener) {
        super(pListener);

        this.params.putAll(pParams);
    }

    @Override
    public String doInBackground(Void... pVoid) {
        String result = "";
        long academyId = Application_Schoox.getInstance().getSession().getAcademyId();
        // Values are appended as given; a missing userId or curriculumId key appends the text
        // null.
        String url = AppUtils.apiBaseUrl+ "academies/panel/organize/actions.php?action=getCurriculumEvents&page=dashboard" +
                "&academyId=" + academyId +
                "&membersType=3" +
                "&userId=" + params.get("userId") +
                "&curriculumId=" + params.get("curriculumId") +
                "&onlyUserRegisteredEvents=2" +
                "&past=false";

        result = ApiService.INSTANCE.doGetRequest(url, true);

        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}

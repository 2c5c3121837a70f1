/*
 * Fetches curriculum section reporting for one user with a GET request and returns the raw
 * response text. userId and curriculumId come from a copy of the caller's map made at
 * construction, and the academy from the session when the task runs.
 */
package curriculum;

import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class CurriculumSectionsTask extends ApiService.ApiTask {
    private final HashMap<String, String> params = new HashMap<>();

    public CurriculumSectionsTask(HashMap<String, String> pParams, ApiService.ApiTaskListener pListener) {
        super(pListener);
        this.params.putAll(pParams);
    }

    @Override
    public String doInBackground(Void... pVoid) {
        String result = "";
        // The session is read on the background run, not at construction, so it reflects the
        // academy active when the task executes.
        long academyId = Application_Schoox.getInstance().getSession().getAcademyId();
        String url = AppUtils.apiBaseUrl + "academies/panel/organize/actions.php?action=getCurriculumSectionsReporting&page=dashboard" +
                "&academyId=" + academyId +
                "&membersType=3" +
                "&userId=" + params.get("userId") +
                "&curriculumId=" + params.get("curriculumId") +
                "&past=false";
        result = ApiService.INSTANCE.doGetRequest(url, true);

        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}

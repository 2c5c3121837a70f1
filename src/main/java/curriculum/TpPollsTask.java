/*
 * Fetches the polls for a curriculum and user with a GET request and returns the raw response
 * text. Its inputs are copied from the caller's map at construction, and the academy id is read
 * from the session when the task runs.
 */
package curriculum;

import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class TpPollsTask extends ApiService.ApiTask {
    private final HashMap<String, String> params = new HashMap<>();

    public TpPollsTask(HashMap<String, String> pParams, ApiService.ApiTaskListener pListener) {
        super(pListener);
        this.params.putAll(pParams);
    }

    @Override
    public String doInBackground(Void... pVoid) {
        String result = "";
        long academyId = Application_Schoox.getInstance().getSession().getAcademyId();
        // A missing curriculumId or userId key in the copied map appends the text null to the
        // query.
        String url = AppUtils.apiBaseUrl + "academies/panel/organize/actions.php?action=getTpPolls&page=dashboard" +
                "&academyId=" + academyId +
                "&curriculumId=" + params.get("curriculumId") +
                "&membersType=3" +
                "&userId=" + params.get("userId") +
                "&past=false";

        result = ApiService.INSTANCE.doGetRequest(url, true);

        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}

/*
 * Builds the admin-menu URL for one academy id and fetches it with ApiService's GET in
 * doInBackground, returning the raw response string; MenuFragment supplies the listener that
 * handles the result.
 */
package compliance;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

public class MenuLoadTask extends ApiService.ApiTask {

    private long academyId;

    public MenuLoadTask(long academyId,ApiService.ApiTaskListener listener) {
        super(listener);
        this.academyId=academyId;
    }

    @Override
    public String doInBackground(Void... params) {

        super.doInBackground(params);

        String url = AppUtils.baseUrl+"mobile/login.php?action=get_academy_administration_menu&acadId="+academyId;

        return ApiService.INSTANCE.doGetRequest(url, true);

    }
}

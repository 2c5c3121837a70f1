/*
 * Background API task that reads the current account's academy id, builds a GET request asking the
 * wall endpoint for that academy's brands, and returns the raw response string for the listener
 * given at construction.
 */
package core.schoox.wall;

import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

public class BrandsTask extends ApiService.ApiTask {

    /*
     *  CONSTRUCTORS
     */
    BrandsTask(ApiService.ApiTaskListener apiTaskListener) {
        super(apiTaskListener);
    }

    /*
     *  METHODS
     */
    @Override
    protected String doInBackground(Void... v) {
        int academyId = Application_Schoox.getInstance().getAccount().getAcademyId();
        String request = AppUtils.baseUrl + "stream/wall.php?academyId=" + academyId + "&type=getBrands";
        return ApiService.INSTANCE.doGetRequest(request, true);
    }

}

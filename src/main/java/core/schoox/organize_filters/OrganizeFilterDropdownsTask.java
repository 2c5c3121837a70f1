/*
 * Posts the organize-screen filter fields to the dropdowns endpoint on a background thread and
 * hands the raw response string to a callback on the main thread. The constructor fills the
 * parameter map once; doInBackground passes through loadDropdowns, and its result reaches the
 * callback via onPostExecute and showResult.
 */
package core.schoox.organize_filters;

import android.os.AsyncTask;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

class OrganizeFilterDropdownsTask extends AsyncTask {
    private HashMap params = new HashMap();
    private ui.StringCallback listener;

    OrganizeFilterDropdownsTask(ui.StringCallback stringCallback, String type, String aboveUnit, String unit, String job, String page, String onboardingId) {
        this.listener = stringCallback;
        this.params.put("academyId", String.valueOf(Application_Schoox.getInstance().getCurrentAcademy().getId()));
        this.params.put("page", page);
        this.params.put("membersType", "3");
        this.params.put("sDropDowns[sType]", type);
        this.params.put("sDropDowns[sAboveUnit]", aboveUnit);
        this.params.put("sDropDowns[sUnit]", unit);
        this.params.put("sDropDowns[sJob]", job);
        this.params.put("init", "false");
        // onboardingId is sent only when AppUtils.nullIfEmpty returns non-null for it; otherwise
        // the key is left out of the request.
        if (AppUtils.nullIfEmpty(onboardingId) != null) {
            this.params.put("onboardingId", onboardingId);
        }
    }

    protected String loadDropdowns(String... args) {
        String url = AppUtils.baseUrl + "academies/panel/organize/dropdowns.php";
        return ApiService.INSTANCE.doPostRequest(url, 1, this.params, null, true);
    }

    protected void showResult(String result) {
        ui.StringCallback stringCallback = this.listener;
        // With no callback set, the response is simply dropped.
        if (stringCallback != null) {
            stringCallback.onResult(result);
        }
    }

    @Override
    protected Object doInBackground(Object[] args) {
        // Arrays.copyOf into String[] throws ArrayStoreException if any argument is not a String,
        // although loadDropdowns does not read its arguments.
        return loadDropdowns(java.util.Arrays.copyOf(args, args.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((String) result);
    }
}

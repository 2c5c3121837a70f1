/*
 * Loads one page of the credit rules dashboard in the background. It POSTs the action, the current
 * academy, the paging key and offset, the cycle and four filter values to the panel actions
 * endpoint. The raw response text goes to the caller's MutableLiveData. A null or empty response,
 * a caught NullPointerException or cancellation posts null instead.
 */
package credits;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

class RulesDashboardTask extends AsyncTask<String,Void,String> {

    /**
     * LiveData passed in by the caller. Each run posts exactly one value into it, from either
     * onPostExecute or onCancelled.
     */
    private MutableLiveData callback;
    private String sType;
    private String aboveUnit;
    private String unit;
    private String job;
    private String key;
    private int offset;
    private int cycle;

    RulesDashboardTask(MutableLiveData callback, String sType, String aboveUnit, String unit, String job, String key, int offset, int cycle) {
        this.callback = callback;
        this.unit = unit;
        this.aboveUnit = aboveUnit;
        this.sType = sType;
        this.job = job;
        this.key = key;
        this.offset = offset;
        this.cycle = cycle;
    }

    protected String loadRulesDashboard(String... params) {
        try {

            String url = AppUtils.baseUrl + "academies/panel/ajax/actions.php?";


            // Read from the application singleton. If no academy is set, the NullPointerException
            // is caught below and the task yields null.
            int academyId = Application_Schoox.getInstance().getAcademy().getId();

            HashMap<String, Object> map = new HashMap<>();

            map.put("action", "getRulesDashboard");
            map.put("page", "credits");
            map.put("academyId", String.valueOf(academyId));
            map.put("key", key);
            map.put("offset", String.valueOf(offset));
            map.put("cycle", String.valueOf(cycle));
            // The sort is fixed at 0 here, while RuleUsersTask takes it from the caller.
            map.put("order", "0");

            // Filters

            map.put("sDropDowns[sType]", sType);
            map.put("sDropDowns[sAboveUnit]", aboveUnit);
            map.put("sDropDowns[sUnit]", unit);
            map.put("sDropDowns[sJob]", job);

            String responseStr = null;

            ApiService api = ApiService.INSTANCE;
            Integer requestType = 1;
            responseStr = api.doPostRequest(url, requestType, map, null, true);

            // Empty text becomes null, so observers get one failure value.
            if (responseStr != null && !responseStr.equalsIgnoreCase(""))
                return responseStr;

            return null;

        } catch (NullPointerException e) {
            AppUtils.logException(e);

        }
        return null;
    }

    protected void deliverResult(String result) {
        super.onPostExecute(result);
        callback.postValue(result);
    }

    @Override
    protected String doInBackground(String[] objects) {
        return loadRulesDashboard(objects);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        callback.postValue(null);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }
}

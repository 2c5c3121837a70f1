/*
 * Loads one page of users for a credit rule in the background. It POSTs form fields to the panel
 * actions endpoint and returns the raw response text through the caller's MutableLiveData. Paging
 * uses key and offset, sorting uses order, and the four filters are sent as sDropDowns entries.
 * Null is posted when the response is null or empty, when a NullPointerException is caught, or
 * when the task is cancelled.
 */
package credits;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

class RuleUsersTask extends AsyncTask<String,Void,String> {

    private MutableLiveData callback;
    private String sType;
    private String aboveUnit;
    private String unit;
    private String job;
    private String key;
    private int offset;
    private int cycle;
    private long ruleId;
    private String order;

    RuleUsersTask(MutableLiveData callback, String sType,
                  String aboveUnit, String unit, String job, String key, int offset, int cycle, long ruleId, String order) {
        this.callback = callback;
        this.unit = unit;
        this.aboveUnit = aboveUnit;
        this.sType = sType;
        this.job = job;
        this.key = key;
        this.offset = offset;
        this.cycle = cycle;
        this.ruleId = ruleId;
        this.order = order;
    }

    protected String loadRuleUsers(String... params) {
        try {

            // The query string is left empty. Every parameter, including the action, goes in the
            // POST body.
            String url = AppUtils.baseUrl + "academies/panel/ajax/actions.php?";


            // Read at run time from the application singleton. A missing academy throws a
            // NullPointerException that is caught below.
            int academyId = Application_Schoox.getInstance().getAcademy().getId();

            HashMap<String, Object> map = new HashMap<>();

            map.put("action", "getRuleUsers");
            map.put("page", "credits");
            map.put("ruleId", String.valueOf(ruleId));
            map.put("academyId", String.valueOf(academyId));
            // key and order are put as given, so a null here reaches ApiService as a null map
            // value.
            map.put("key", key);
            map.put("offset", String.valueOf(offset));
            map.put("cycle", String.valueOf(cycle));
            map.put("order", order);

            // Filters

            map.put("sDropDowns[sType]", sType);
            // Same four filter names as RulesDashboardTask, so both requests are filtered alike.
            map.put("sDropDowns[sAboveUnit]", aboveUnit);
            map.put("sDropDowns[sUnit]", unit);
            map.put("sDropDowns[sJob]", job);

            String responseStr = null;

            ApiService api = ApiService.INSTANCE;
            Integer requestType = 1;
            responseStr = api.doPostRequest(url, requestType, map, null, true);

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
        return loadRuleUsers(objects);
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

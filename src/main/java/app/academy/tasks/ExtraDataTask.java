/*
 * Fetches extra member-list data for one item from the academy organize endpoint on a background
 * thread and posts the raw reply to a MutableLiveData. The constructor stores the filter, search
 * and sorting inputs. doInBackground sends them with fixed defaults in one getExtraData POST. An
 * empty reply, a caught NullPointerException or cancellation all deliver null.
 */
package app.academy.tasks;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

class ExtraDataTask extends AsyncTask<String, Void, String> {
    private MutableLiveData listener;
    /**
     * The drop-down filters go out as sDropDowns[sType], sDropDowns[sAboveUnit], sDropDowns[sUnit]
     * and sDropDowns[sJob].
     */
    private String type, dropDownType, aboveUnit, unit, job, search, sorting, sortingType, assignMode, id;
    private int all;


    ExtraDataTask(MutableLiveData listener, String type, String id, String dropDownType, String aboveUnit, String unit, String job, String search, int all, String sorting, String sortingType, String assignMode) {
        this.listener = listener;
        this.type = type;
        this.id = id;
        this.dropDownType = dropDownType;
        this.aboveUnit = aboveUnit;
        this.unit = unit;
        this.job = job;
        this.search = search;
        this.all = all;
        this.sorting = sorting;
        this.sortingType = sortingType;
        this.assignMode = assignMode;
    }


    @Override
    protected String doInBackground(String... params) {
        String response = null;
        try {
            String url = AppUtils.baseUrl + "academies/panel/organize/actions.php?";

            int academyId = Application_Schoox.getInstance().getUser().getAcademyId();

            HashMap<String, Object> postParams = new HashMap<>();
            postParams.put("action", "getExtraData");
            postParams.put("page", "individual");
            postParams.put("academyId", academyId + "");
            postParams.put("id", id);
            postParams.put("type", type);
            postParams.put("sDropDowns[sType]", dropDownType);
            postParams.put("sDropDowns[sAboveUnit]", aboveUnit);
            postParams.put("sDropDowns[sUnit]", unit);
            postParams.put("sDropDowns[sJob]", job);
            postParams.put("search", search);
            postParams.put("all", all + "");
            // Mode "assing" asks for all members (only_assigned 0), and every other mode asks for
            // assigned members only (1). A null assignMode throws here, is caught, and yields
            // null.
            postParams.put("only_assigned", assignMode.equalsIgnoreCase("assing") ? "0" : "1");
            postParams.put("sorting", sorting);
            postParams.put("sorting_type", sortingType);
            // The remaining keys are constants and do not depend on the constructor arguments.
            postParams.put("order", "1");
            postParams.put("returnDropDowns", "false");
            postParams.put("onlyReg", "0");
            postParams.put("import_log_id", "0");
            postParams.put("which", "");
            postParams.put("num", "0");
            postParams.put("hasCompleted", "0");

            response = ApiService.INSTANCE.doPostRequest(url, 1, postParams, null, true);

            // An empty reply is passed on as null.
            if (response == null || response.equalsIgnoreCase("")) {
                return null;
            }

        } catch (NullPointerException e) {
            AppUtils.logException(e);
        }

        return response;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancellation posts null, just as a failed request does.
        listener.postValue(null);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    protected void deliverResult(String result) {
        super.onPostExecute(result);
        listener.postValue(result);
    }


}

/*
 * Loads the main member list for one item from the organize endpoint on a background thread and
 * posts the raw reply to a MutableLiveData. The constructor stores filters, sorting, mode and
 * flags. doInBackground maps them to one getMain POST. An empty reply, a caught
 * NullPointerException or cancellation deliver null.
 */
package app.academy.tasks;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

class MainDataTask extends AsyncTask<String, Void, String> {

    private MutableLiveData listener;
    private String type, dropDownType, aboveUnit, unit, job, search, sorting, sortingType, assignMode, id;
    private String completed, onlyReg;
    /**
     * A prerequisites value of -1 means the key is not sent.
     */
    private int all, prerequisites;

    MainDataTask(MutableLiveData listener, String type, String id, String dropDownType, String aboveUnit, String unit, String job, String search, int all, String sorting, String sortingType, String assignMode, String completed, String onlyReg, int prerequisites) {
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
        this.completed = completed;
        this.onlyReg = onlyReg;
        this.prerequisites = prerequisites;
    }


    @Override
    protected String doInBackground(String... params) {
        String response = null;
        try {
            String url = AppUtils.baseUrl + "academies/panel/organize/actions.php?";

            int academyId = Application_Schoox.getInstance().getUser().getAcademyId();

            HashMap<String, Object> postParams = new HashMap<>();
            postParams.put("action", "getMain");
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
            // The invite and register modes send no only_assigned key. "assing" sends 0, and any
            // other mode sends 1.
            if (!assignMode.equalsIgnoreCase("invite") && !assignMode.equalsIgnoreCase("register"))
                postParams.put("only_assigned", assignMode.equalsIgnoreCase("assing") ? "0" : "1");
            // This put replaces the earlier value. For example, type skills with mode unassign
            // first puts "1", then overwrites it with "true".
            if (type.equalsIgnoreCase("skills") && assignMode.equalsIgnoreCase("unassign"))
                postParams.put("only_assigned", String.valueOf(true));
            postParams.put("sorting", sorting);
            postParams.put("sorting_type", sortingType);
            postParams.put("order", "1");
            postParams.put("returnDropDowns", "false");
            // Unlike ExtraDataTask, onlyReg and hasCompleted come from the caller instead of being
            // fixed at "0".
            postParams.put("onlyReg", onlyReg);
            postParams.put("import_log_id", "0");
            postParams.put("which", "");
            postParams.put("num", "0");
            postParams.put("hasCompleted", completed);
            postParams.put("academyMembers", "0");

            // prerequisites is sent as its decimal string when it is anything other than -1.
            if (prerequisites != -1)
                postParams.put("prerequisites", String.valueOf(prerequisites));

            response = ApiService.INSTANCE.doPostRequest(url, 1, postParams, null, true);

            // An empty reply is passed on as null.
            if (response == null || response.equalsIgnoreCase("")) {
                return null;
            }

        } catch (NullPointerException e) {
            // The exception is logged, and response is returned, which is still null if the throw
            // came before the request.
            AppUtils.logException(e);
        }

        return response;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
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

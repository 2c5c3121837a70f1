/*
 * Runs one background POST that fetches curriculum member data for an academy and hands the raw
 * JSON back through a MembersLoadCallback. The constructor stores every filter value. onPreExecute
 * first notifies the listener with an empty CurriculaResult, doInBackground builds the form
 * parameters and sends the request, and onPostExecute routes the response to onTaskLoaded or
 * onTaskError. Cancellation is reported through onTaskCancelled.
 */
package app.curriculum;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class CurriculumListTask extends AsyncTask {
    private final CurriculumEmployeesFragment filter;
    private final int academyId;
    private final String sType;
    private final String sAboveUnit;
    private final String sUnit;
    private final String sJob;
    private final int all;
    private final String search;
    private final int order;
    private final String dueDate;
    private final int sortingType;
    private final String sorting;
    private final int curriculumId;
    private final int membersType;
    private final String language;
    private final boolean sortingUnused;
    private final String tpGroupId;
    private final int reload;
    /**
     * Filled by fetchCurricula on each run. A repeated key overwrites its earlier value, so the
     * map holds one value per parameter name.
     */
    HashMap params = new HashMap<>();
    private final MembersLoadCallback listener;

    public CurriculumListTask(CurriculumEmployeesFragment filter, int academyId, String sType, String sAboveUnit, String sUnit, String sJob, int all, String search, int order, String sorting, int sortingType, int curriculumId, int membersType, String dueDate, boolean sortingUnused, String language, String tpGroupId, int reload, MembersLoadCallback learningPathArrayListener) {
        this.filter = filter;
        this.academyId = academyId;
        this.sType = sType;
        this.sAboveUnit = sAboveUnit;
        this.sUnit = sUnit;
        this.sJob = sJob;
        this.all = all;
        this.search = search;
        this.order = order;
        this.sorting = sorting;
        this.sortingType = sortingType;
        this.curriculumId = curriculumId;
        this.membersType = membersType;
        this.dueDate = dueDate;
        this.sortingUnused = sortingUnused;
        this.language = language;
        this.tpGroupId = tpGroupId;
        this.reload = reload;

        this.listener = learningPathArrayListener;
    }


    /**
     * The strings argument is not read; every value comes from the constructor. Ints are sent as
     * decimal text, so an order of 2 becomes "2". String filters go in unchanged, and
     * returnDropDowns is always "true".
     */
    protected String fetchCurricula(String... strings) {

        String url = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=getCurriculum&page=dashboard";

        params.put("academyId", String.valueOf(this.academyId));
        params.put("membersType", String.valueOf(this.membersType));
        params.put("curriculumId",String.valueOf(this.curriculumId));
        params.put("sDropDowns[sType]",this.sType);
        params.put("sDropDowns[sAboveUnit]",this.sAboveUnit);
        params.put("sDropDowns[sUnit]",this.sUnit);
        params.put("sDropDowns[sJob]",this.sJob);
        params.put("search", this.search);
        params.put("order", Integer.toString(order));
        params.put("dueDate", this.dueDate);
        params.put("sorting_type", Integer.toString(this.sortingType));
        params.put("sorting", this.sorting);
        params.put("returnDropDowns", Boolean.toString(true));
        params.put("language", this.language);
        params.put("tpGroupId", this.tpGroupId);
        params.put("reload", Integer.toString(this.reload));
        params.put("all", String.valueOf(this.all));

        return ApiService.INSTANCE.doPostRequest(url,1,params,null, true);
    }

    @Override
    protected Object doInBackground(Object[] args) {
        // Copies the untyped AsyncTask arguments into a String array to match fetchCurricula's
        // signature; a non-String argument makes the copy throw.
        return fetchCurricula(java.util.Arrays.copyOf(args, args.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        // Bridges the raw-typed AsyncTask callback to the String overload below.
        onPostExecute((String) result);
    }

    protected void onPostExecute(String resultJson) {
        super.onPostExecute(resultJson);

        deliverResult(resultJson);
    }

    protected void onCancelled() {
        listener.onTaskCancelled(this);
        super.onCancelled();
    }

    protected void onPreExecute() {
        super.onPreExecute();

        // Sent before the request starts, with an empty JSON string, so the listener can set up
        // before any result arrives.
        listener.onFragmentReady(new CurriculaResult(filter, all, sortingUnused, ""));
    }


    /**
     * A null response, or an exception from building the result or from onTaskLoaded, is reported
     * as onTaskError with a null error. filter, all and sortingUnused pass through unchanged.
     */
    protected void deliverResult(String resultJson) {
        try {
            if (resultJson != null) {
                listener.onTaskLoaded(this, new CurriculaResult(filter, all, sortingUnused, resultJson));
            } else {
                listener.onTaskError(this, null);
            }
        } catch (Exception ex) {
            listener.onTaskError(this, null);
        }
    }
}

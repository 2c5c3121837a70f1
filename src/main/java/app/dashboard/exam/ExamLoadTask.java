/*
 * Loads one exam's member list from the dashboard endpoint on a background thread and reports each
 * stage to an ExamLoadListener. The constructor captures every filter, sort and paging value.
 * onPreExecute reports a start state with an empty response on the UI thread. doInBackground posts
 * the captured values, and onPostExecute wraps a non-null response in MembersLoadState for
 * onSuccess. A cancelled task reports onCancelled instead, because AsyncTask skips onPostExecute
 * once cancelled.
 */
package app.dashboard.exam;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

public class ExamLoadTask extends AsyncTask<String, Void, String> {
    private final boolean reloadFlag;
    private final ExamEmployeesFragment examsFragment;
    private final int all;
    private final int academyId;
    private final String sortType;
    private final String aboveUnit;
    private final String unit;
    private final String job;
    private final String search;
    private final int order;
    private final String sorting;
    private final int sortingType;
    private final int membersType;
    private final ExamLoadListener listener;
    /**
     * Request parameters, filled on the worker thread by fetchExam; a null String field is stored
     * as a null value, which HashMap allows.
     */
    HashMap params = new HashMap();
    private final int examId;
    private final int dueDate;

    public ExamLoadTask(ExamEmployeesFragment examsFragment, int academyId, String sortType, String aboveUnit, String unit, String job, int all, String search,
                        int order, String sorting, int sortingType, int examId, int membersType, int dueDate, boolean reload, ExamLoadListener listener) {
        this.examsFragment = examsFragment;
        this.academyId = academyId;
        this.sortType = sortType;
        this.aboveUnit = aboveUnit;
        this.unit = unit;
        this.job = job;
        this.all = all;
        this.reloadFlag = reload;
        this.listener = listener;
        this.search = search;
        this.order = order;
        this.sorting = sorting;
        this.sortingType = sortingType;
        this.examId = examId;
        this.membersType = membersType;
        this.dueDate = dueDate;
    }


    /**
     * Ignores its arguments and builds the request only from constructor fields, sending ints as
     * decimal strings; the result is the raw response text from ApiService.
     */
    protected String fetchExam(String... unused) {
        String url = AppUtils.serverUrl + "academies/panel/organize/actions.php?action=getExam&page=dashboard";
        params.put("academyId", String.valueOf(academyId));
        params.put("membersType", String.valueOf(membersType));
        params.put("examId", String.valueOf(examId));
        params.put("sDropDowns[sType]", sortType);
        params.put("sDropDowns[sAboveUnit]", aboveUnit);
        params.put("sDropDowns[sUnit]", unit);
        params.put("sDropDowns[sJob]", job);
        params.put("search", search);
        params.put("order", Integer.toString(order));
        params.put("dueDate", Integer.toString(dueDate));
        params.put("sorting_type", Integer.toString(sortingType));
        params.put("sorting", sorting);
        params.put("returnDropDowns", Boolean.toString(true));
        // "reload" is always sent as "true"; the reloadFlag field reaches only MembersLoadState.
        params.put("reload", Boolean.toString(true));
        params.put("all", String.valueOf(all));
        return ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);
    }

    protected void deliver(String data) {
        super.onPostExecute(data);
        try {
            // A null response goes straight to onFailure with no state.
            if (data != null) {

                MembersLoadState state = new MembersLoadState(examsFragment, all, reloadFlag, data);
                listener.onSuccess(this, state);
            }
            else listener.onFailure(this, null);
        }
        catch (Exception ignored) {
            // Also reached when the listener's own onSuccess throws, so a listener can see
            // onFailure after its onSuccess has started.
            listener.onFailure(this, null);
        }
    }

    @Override protected String doInBackground(String... values) { return fetchExam(values); }
    @Override protected void onCancelled() { listener.onCancelled(this); super.onCancelled(); }
    @Override protected void onPostExecute(String data) { deliver(data); }
    @Override protected void onPreExecute() {
        // Built with an empty response so the listener gets the fragment and paging values before
        // any data exists.
        super.onPreExecute(); MembersLoadState state = new MembersLoadState(examsFragment, all, reloadFlag, "");
        listener.onLoadStarted(state);


    }
}

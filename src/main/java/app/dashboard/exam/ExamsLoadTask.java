/*
 * Fetches one page of the academy's exam list from the dashboard endpoint and reports the parsed
 * ExamsPage to an ExamsLoadListener. onPreExecute writes the constructor values into params on the
 * UI thread, and doInBackground then posts them. onPostExecute sends a non-null page to onSuccess
 * and a null one to onFailure, and a cancelled task reports onCancelled instead.
 */
package app.dashboard.exam;

import android.os.AsyncTask;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

public class ExamsLoadTask extends AsyncTask<String, Void, ExamsPage> {


    private int start;
    public final ExamsLoadListener listener;
    /**
     * Empty until onPreExecute fills it; fetchExams reads it on the worker thread, relying on
     * AsyncTask running onPreExecute first.
     */
    private HashMap params = new HashMap();
    private int academyId;
    private int categoryId;
    private int membersType;
    private String search;
    private String compliance;
    private String sortBy;
    public ExamsLoadTask(int academyId, int categoryId, int type, String sortBy, String compliance, int start, String search, ExamsLoadListener listener) {
        this.listener = listener;
        this.academyId = academyId;
        this.membersType = type;
        this.sortBy = sortBy;
        this.compliance = compliance;
        this.start = start;
        this.search = search;
        this.categoryId = categoryId;
    }


    /**
     * Gives null when the response is null or not a valid JSON object, which deliver turns into
     * onFailure.
     */
    protected ExamsPage fetchExams(String... unused) {

        String url = AppUtils.serverUrl + "academies/panel/organize/actions.php?action=getExams&page=dashboard";

        String response = ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);

        return ExamsPage.parse(response);
    }

    protected void deliver(ExamsPage data) {
        super.onPostExecute(data);
        try {
            if (data != null) {
                // The counter argument receives this task's start offset, not the page's counter
                // value.
                listener.onSuccess(this, data, start);
            }
            else listener.onFailure(this, null);
        }
        catch (Exception ignored) {
            // Also reached if onSuccess itself throws.
            listener.onFailure(this, null);
        }
    }

    @Override protected ExamsPage doInBackground(String... values) { return fetchExams(values); }
    @Override protected void onCancelled() { listener.onCancelled(this); super.onCancelled(); }
    @Override protected void onPostExecute(ExamsPage data) { deliver(data); }
    @Override protected void onPreExecute() {
        super.onPreExecute();
        params.put("academyId", Integer.toString(academyId));
        params.put("membersType", Integer.toString(membersType));
        params.put("start", Integer.toString(start));
        params.put("sortBy", sortBy);
        params.put("compliance", compliance);
        params.put("search", search);
        params.put("category_id", Integer.toString(categoryId));
    }




}

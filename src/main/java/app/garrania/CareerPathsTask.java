/*
 * Posts a career-paths request for one academy on a background thread and hands the parsed list
 * back through a TaskCallback. The constructor only stores the filter, sort and paging values.
 * onPreExecute copies them into params; AsyncTask runs it on the UI thread before doInBackground,
 * so fetchCareerPaths sees a filled map. Cancellation is reported through onTaskCancelled. A
 * completed run goes through deliverResult.
 */
package app.garrania;

import android.os.AsyncTask;

import app.stats.Career;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;
import java.util.List;

public class CareerPathsTask extends AsyncTask {
    private final TaskCallback callback;
    private HashMap params = new HashMap<>();
    private int academyId;
    private int membersType;
    private String search;
    private int start;
    private String sortBy;
    private int compliance;

    public CareerPathsTask(int id, int membersType, String sortBy, int compliance, int start, String search, TaskCallback callback) {
        this.callback = callback;
        academyId = id;
        this.membersType = membersType;
        this.sortBy = sortBy;
        this.compliance = compliance;
        this.start = start;
        this.search = search;
    }

    /**
     * The string arguments are not read. The fixed URL and the params filled in onPreExecute fully
     * define the request, and Career.parseList turns the response text into the returned list.
     */
    protected List fetchCareerPaths(String... strings) {
        String url = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=getCareerPaths&page=dashboard";
        return Career.parseList(ApiService.INSTANCE.doPostRequest(url, 1, params, null, true));
    }

    protected void deliverResult(List result) {
        super.onPostExecute(result);
        try {
            if (result != null) {
                callback.onTaskFailed(CareerPathsTask.this, result);
            } else {
                callback.onTaskSuccess(CareerPathsTask.this, null);
            }
        } catch (Exception e) {
            callback.onTaskSuccess(CareerPathsTask.this, null);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Arrays.copyOf with a String[] target throws ArrayStoreException if any execute argument
        // is not a String.
        return fetchCareerPaths(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        // AsyncTask skips onPostExecute for a cancelled task, so this is the only report the
        // callback gets in that case.
        callback.onTaskCancelled(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object object) {
        deliverResult((List) object);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        params.put("academyId", Integer.toString(academyId));
        params.put("membersType", Integer.toString(membersType));
        params.put("sortBy", sortBy);
        params.put("search", search);
        params.put("compliance", Integer.toString(compliance));
        params.put("start", Integer.toString(start));
    }
}

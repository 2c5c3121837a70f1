/*
 * Fetches one page of academy courses on a background thread and reports it through TaskCallback.
 * The constructor only stores the query values. onPreExecute copies them into the shared params
 * map on the UI thread, and doInBackground then posts that map to the dashboard course endpoint.
 * onPostExecute passes the parsed CourseListPage to handleCoursesResult, which calls onSuccess
 * with the start offset or calls onFailure. A cancelled task reports onCancel instead.
 */
package app.courses2;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class AcademyCoursesTask extends android.os.AsyncTask {
    private final TaskCallback callback;
    private int academyId;
    private int membersType;
    private String sortBy;
    private String compliance;
    private int categoryId;
    private int start;
    private String search;

    /**
     * Filled in onPreExecute and read in loadCourses on the worker thread. AsyncTask runs
     * onPreExecute before doInBackground, so the map is complete when it is posted.
     */
    private HashMap params = new HashMap();
    private int complianceDashboard;

    public AcademyCoursesTask(int academyId, int categoryId, int membersType, String sortBy, String compliance, int start, String search, int complianceDashboard, TaskCallback callback) {
        this.callback = callback;

        this.academyId = academyId;
        this.membersType = membersType;
        this.sortBy = sortBy;
        this.compliance = compliance;
        this.categoryId = categoryId;
        this.start = start;
        this.search = search;
        this.complianceDashboard = complianceDashboard;
    }

    /**
     * The urls varargs are ignored, and the request is built only from params. The response goes
     * through CourseListPage.fromJson, and a null from there makes handleCoursesResult call
     * onFailure.
     */
    protected CourseListPage loadCourses(String... urls) {
        String url = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=getAcademyCourses&page=dashboard";
        return CourseListPage.fromJson(ApiService.INSTANCE.doPostRequest(url, 1, params, null, true));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        params.put("academyId", Integer.toString(academyId));
        params.put("membersType", Integer.toString(membersType));
        params.put("start", Integer.toString(start));
        params.put("sortBy", sortBy);
        params.put("compliance", compliance);
        params.put("search", search);
        params.put("category_id", Integer.toString(categoryId));
        params.put("complianceDashboard", Integer.toString(complianceDashboard));
        // Only when complianceDashboard is 1 are the four sDropDowns keys added, each set to "0".
        // Any other value leaves them out of the request.
        if(complianceDashboard == 1){
            params.put("sDropDowns[sType]", Integer.toString(0));
            params.put("sDropDowns[sAboveUnit]", Integer.toString(0));
            params.put("sDropDowns[sUnit]", Integer.toString(0));
            params.put("sDropDowns[sJob]", Integer.toString(0));
        }
    }

    protected void handleCoursesResult(CourseListPage result) {
        super.onPostExecute(result);
        try{
            if(result != null){
                // The start offset given to the constructor is passed back as the position
                // argument, so the receiver can tell which page this result is.
                callback.onSuccess(this, result, start);
            }else{
                callback.onFailure(this, null);
            }
        } catch (Exception ignored) {
            callback.onFailure(this, null);
        }
    }

    @Override
    protected void onCancelled() {
        callback.onCancel(this);
        super.onCancelled();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Arrays.copyOf converts the Object[] execute arguments to String[]. It throws
        // ArrayStoreException if any argument is not a String.
        return loadCourses(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        handleCoursesResult((CourseListPage) result);
    }
}

/*
 * Loads one course's member list from the dashboard getCourse endpoint on a background thread and
 * reports it through PanelTaskCallback. Each report is a SelectionItem holding the fragment, the
 * all value and withMessage. onPreExecute first sends an item with an empty label. After the
 * request, the raw response text goes to onSuccess, while a null response or an exception inside
 * onSuccess leads to onFailure. Academy, course and members type travel in the query string, and
 * filters, search and sorting in the POST body.
 */
package app.courses2;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import java.util.HashMap;

public class CourseMembersTask extends android.os.AsyncTask {
    private final EmployeeCourseFragment fragment;
    private final PanelTaskCallback callback;
    private final int academyId;
    private final int all;
    private final String unitId;
    private final String jobId;
    private final String typeId;
    private final String aboveUnitId;

    private final int courseId;
    private final int membersType;
    private final int dueDate;
    private final int order;
    private final String search;
    private final String sorting;
    private final int sortingType;
    private final boolean withMessage;
    /**
     * Filled in fetchCourse on the worker thread right before the request, so it holds only that
     * one call's values.
     */
    HashMap params = new HashMap();

    public CourseMembersTask(
        EmployeeCourseFragment fragment,
        int academyId,
        String unitId,
        String jobId, int all,
        String search, int order,
        String sorting, int sortingType, int courseId,
        int membersType, int dueDate,
        boolean withMessage,
        String typeId, String aboveUnitId,
        PanelTaskCallback callback
    ) {
        this.fragment = fragment;
        this.academyId = academyId;
        this.unitId = unitId;
        this.jobId = jobId;

        this.typeId = typeId;
        this.aboveUnitId = aboveUnitId;
        this.all = all;
        this.withMessage = withMessage;
        this.callback = callback;

        this.search = search;
        this.order = order;
        this.sorting = sorting;

        this.sortingType = sortingType;
        this.courseId = courseId;
        this.membersType = membersType;
        this.dueDate = dueDate;
    }

    /**
     * The urls varargs are ignored. The raw response string is returned without parsing, and a
     * null from doPostRequest ends in onFailure. returnDropDowns is always sent as "true".
     */
    protected String fetchCourse(String... urls) {
        String url = AppUtils.baseUrl + "academies/panel/organize/actions.php?academyId=" + academyId + "&action=getCourse&courseId=" + courseId + "&membersType=" + membersType + "&page=dashboard";
        params.put("sDropDowns[sType]", typeId);
        params.put("sDropDowns[sAboveUnit]", aboveUnitId);
        params.put("sDropDowns[sUnit]", unitId);
        params.put("sDropDowns[sJob]", jobId);
        params.put("search", search);
        params.put("order", Integer.toString(order));
        params.put("dueDate", Integer.toString(dueDate));
        params.put("sorting_type", Integer.toString(sortingType));
        params.put("sorting", sorting);
        params.put("returnDropDowns", Boolean.toString(true));
        params.put("all", String.valueOf(all));
        return ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground; the empty label marks the item sent before
        // any response exists.
        callback.onPreExecute(new SelectionItem(fragment, all, withMessage, ""));
    }

    protected void handleCourseResult(String result) {
        super.onPostExecute(result);
        try {
            if (result != null) {
                callback.onSuccess(this, new SelectionItem(fragment, all, withMessage, result));
            } else {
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
        return fetchCourse(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        handleCourseResult((String) result);
    }
}

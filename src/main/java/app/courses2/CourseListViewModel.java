/*
 * Starts the academy-courses load on a background AsyncTask and publishes results through static
 * LiveData fields shared by every instance and observer. Each started task is added to a list, and
 * the shared callback removes it when it reports success, failure or cancel. When autoRefresh is
 * set, each add or remove re-publishes whether any task is still in the list. On success the
 * callback stores the returned page index and posts the CourseListPage to courseResult; on failure
 * it posts 0 to progressValue.
 */
package app.courses2;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseListViewModel extends AndroidViewModel {
    private boolean autoRefresh;
    private List tasks = new ArrayList();
    private int pageIndex;

    public static final MutableLiveData<Integer> progressValue = new MutableLiveData<>();
    public static final MutableLiveData<Boolean> hasTasks = new MutableLiveData<>();
    public static final MutableLiveData<CourseListPage> courseResult = new MutableLiveData<>();
    public static final MutableLiveData stateFlag = new MutableLiveData();

    private TaskCallback taskCallback = new TaskCallback() {
        @Override
        public void onFailure(AsyncTask asyncTask, Object o) {
            CourseListViewModel.this.removeTask(asyncTask);
            CourseListViewModel.progressValue.postValue(Integer.valueOf(0));
        }

        @Override
        public void onCancel(AsyncTask asyncTask) {
            CourseListViewModel.this.removeTask(asyncTask);
        }

        @Override
        public void onSuccess(AsyncTask asyncTask, Object result, int pageIndex) {
            // The cast requires result to be a CourseListPage; any other type throws
            // ClassCastException here.
            this.handleResult(asyncTask, (CourseListPage)result, pageIndex);
        }

        public void handleResult(AsyncTask asyncTask, CourseListPage courseListPage, int pageIndex) {
            removeTask(asyncTask);
            setPageIndex(pageIndex);
            courseResult.postValue(courseListPage);
        }
    };

    public CourseListViewModel(Application application) {
        super(application);
    }

    private void addTask(AsyncTask asyncTask) {
        tasks.add(asyncTask);
        if(autoRefresh)
            updateHasTasks();
    }

    // Publishes whether tasks are running, only when the value changes.
    private void updateHasTasks() {
        boolean val = tasks.isEmpty() == false;
        if (hasTasks.getValue() == null) {
            hasTasks.postValue(val);
        } else {
            // The cast unboxes the stored Boolean. postValue applies later on the main thread, so
            // two quick changes can compare against a value not yet applied.
            if((boolean) hasTasks.getValue() != val){
                hasTasks.postValue(val);
            }
        }
    }

    private void removeTask(AsyncTask asyncTask) {
        tasks.remove(asyncTask);
        if(autoRefresh)
            updateHasTasks();
    }

    public void exportAcademyCourses(int membersType, int academyId, String compliance) {
        // For example, compliance "all" gives the file name "all_Courses", and the "xlsx"
        // extension is passed to downloadFile separately.
        String fileName = compliance + "_Courses";
        String url = AppUtils.baseUrl + "common/exports/exportsHandler.php?membersType=" + membersType + "&action=getAcademyCourses&page=dashboard&academyId=" + academyId + "&compliance=";
        AppUtils.downloadFile(Application_Schoox.getAppContext(), url, fileName, "xlsx", true);
    }

    public void startCourseLoad(int membersType, int academyId, int status, String compliance, String dueDate, int categoryID, String searchText, int complianceDashboard, boolean autoRefresh) {
        // autoRefresh is stored before addTask runs, so this call's add already uses the new
        // setting, and later removals use it too.
        this.autoRefresh = autoRefresh;
        AcademyCoursesTask githubTask = new AcademyCoursesTask(membersType, academyId, status, compliance, dueDate, categoryID, searchText, complianceDashboard, this.taskCallback);
        // execute returns the task itself, and that object is what goes into the task list.
        addTask(githubTask.execute(new String[0]));
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}

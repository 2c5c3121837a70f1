/*
 * Loads the dashboard course list and a count in the background and exposes them through LiveData.
 * loadDashboard and loadCount each build a DashboardTasks task, execute it and register it with
 * addTask, which republishes the loading flag from the size of runningTasks. Their callbacks
 * remove the task again and post the list to courseListLiveData, the count to countLiveData, or 0
 * to errorLiveData on failure. When the ViewModel is cleared, every running task except count
 * tasks is cancelled, and tracking is emptied.
 */
package app.course;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import app.dashboard3.DashboardTasks;

public class DashboardViewModel extends AndroidViewModel {

    /**
     * Tasks started here and not yet reported back; non-empty means loading.
     */
    private List runningTasks = new ArrayList();
    public MutableLiveData courseListLiveData = new MutableLiveData();
    public MutableLiveData countLiveData = new MutableLiveData();
    public MutableLiveData errorLiveData = new MutableLiveData();
    public MutableLiveData loadingLiveData = new MutableLiveData();


    public DashboardViewModel(Application application) {
        super(application);
    }

    /**
     * Callback for list tasks; the success payload is cast to List and posted unchanged.
     */
    private DashboardTasks.ListCallback listCallback = new DashboardTasks.ListCallback() {
        @Override
        public void onError(AsyncTask task, Object data) {
            removeTask(task);
            // Only the fact of failure is posted; the error payload is dropped.
            errorLiveData.postValue(0);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            removeTask(task);
        }

        @Override
        public void onSuccess(AsyncTask task, Object data) {
            handleResult(task, (List) data);
        }

        public void handleResult(AsyncTask task, List courseList) {
            removeTask(task);
            courseListLiveData.postValue(courseList);
        }
    };

    /**
     * Unlike the course action model, adding always republishes, so the first start turns loading
     * from false or unset to true.
     */
    private void addTask(AsyncTask task) {
        runningTasks.add(task);
        updateLoadingState();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        for (Object task : new ArrayList(runningTasks)) {
            // An external id save the user started is left to finish.
            if (!(task instanceof DashboardTasks.SavePastCertificateTask))
                ((AsyncTask) task).cancel(true);
        }
        // Tracking is emptied after cancelling, including any count task left running, so a
        // callback arriving later finds nothing to remove.
        runningTasks.clear();
    }

    private void removeTask(AsyncTask task) {
        runningTasks.remove(task);
        updateLoadingState();
    }

    // Publishes the loading flag only when it changes
    private void updateLoadingState() {
        boolean isLoading = !runningTasks.isEmpty();
        if (loadingLiveData.getValue() == null)
            loadingLiveData.postValue(isLoading);
        else if (((boolean)loadingLiveData.getValue()) != isLoading){
            loadingLiveData.postValue(isLoading);
        }
    }

    public void loadDashboard(int filter, long startDate, long endDate, int currentTab) {
        DashboardTasks.CompletionsTask listTask;
        // The acadId query parameter is left empty in this address, which is passed as the task's
        // single execute argument.
        String[] url = {AppUtils.baseUrl + "mobile/dashboard.php?action=get_member_general_dashboard&acadId="};
        // Arguments reach CompletionsTask in its own order: filter, currentTab, startDate,
        // endDate.
        listTask = new DashboardTasks.CompletionsTask(filter, currentTab, startDate, endDate, listCallback);
        addTask(listTask.execute(url));
    }

    /**
     * Callback for count tasks; the success payload must be an Integer.
     */
    private DashboardTasks.CertificateCallback countCallback = new DashboardTasks.CertificateCallback() {
        @Override
        public void onError(AsyncTask task, Object data) {
            removeTask(task);
            errorLiveData.postValue(0);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            removeTask(task);
        }

        @Override
        public void onSuccess(AsyncTask task, Object data) {
            handleResult(task, (Integer) data);
        }

        public void handleResult(AsyncTask task, Integer count) {
            removeTask(task);
            countLiveData.postValue(count);
        }
    };


    /**
     * Starts a count task with all arguments passed straight to SavePastCertificateTask; it is the
     * task type that onCleared leaves running.
     */
    public void loadCount(int filter, long startDate, int dateFilter, long time, int currentTab, String location) {
        DashboardTasks.SavePastCertificateTask countTask = new DashboardTasks.SavePastCertificateTask(filter, startDate, dateFilter, time, currentTab, location, countCallback);
        addTask(countTask.execute(new String[0]));
    }
}

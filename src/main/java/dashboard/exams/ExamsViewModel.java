/*
 * Runs exam-loading tasks and reports their progress and results to the UI through three LiveData
 * fields. startLoad builds and executes a DashboardTasks.ExamsTask and records it, and the shared
 * taskCallback removes it again when it is cancelled, fails or succeeds. runningLiveData carries
 * whether any recorded task is still pending, statusLiveData receives 0 on an error, and
 * resultsLiveData receives each ExamPage, with the task's result code stored first.
 */
package dashboard.exams;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import app.dashboard3.DashboardTasks;

public class ExamsViewModel extends AndroidViewModel {
    public MutableLiveData statusLiveData = new MutableLiveData();
    public MutableLiveData runningLiveData = new MutableLiveData();
    public MutableLiveData resultsLiveData = new MutableLiveData();

    /**
     * Holds each executed task until its callback reports back. Whether it is empty drives
     * runningLiveData.
     */
    private List runningTasks = new ArrayList();
    private int resultCode;
    /**
     * When false, starting a task or a successful finish leaves runningLiveData untouched. The
     * cancel and error paths update it regardless.
     */
    private boolean isLoading;

    public ExamsViewModel(Application application) {
        super(application);
    }

    /**
     * Keep track of the running task and, while loading, update runningLiveData.
     */
    private void addTask(AsyncTask task) {
        runningTasks.add(task);
        if (isLoading) {
            updateRunningFlag();
        }
    }

    private void updateRunningFlag() {
        boolean newIsRunning = !runningTasks.isEmpty();

        // Posts the first value while unset, and after that only on a change. With two tasks
        // running, the first finish keeps true and posts nothing, and the second posts false.
        if (runningLiveData.getValue() == null) {
            runningLiveData.postValue(newIsRunning);
        } else if (((Boolean) runningLiveData.getValue()).booleanValue() != newIsRunning) {
            runningLiveData.postValue(newIsRunning);
        }
    }

    /**
     * Keep track of finished tasks.
     */
    private void removeTask(AsyncTask task) {
        runningTasks.remove(task);
        updateRunningFlag();
    }

    /**
     * Start loading exams.
     */
    public void startLoad(int isAdmin, int loadMoreMode, long departmentId, int employeeId, String startDate,
                          String endDate, String filter, int page, int resultCount, boolean fromOnStart,
                          boolean hasNoDepartment, boolean isLoading) {
        this.isLoading = isLoading;
        DashboardTasks.ExamsTask task = new DashboardTasks.ExamsTask(isAdmin, loadMoreMode, resultCount,
                departmentId, employeeId, fromOnStart, taskCallback, hasNoDepartment, page, filter, startDate, endDate);
        // execute returns the task itself, so the recorded instance is the same one the callbacks
        // later remove.
        addTask(task.execute());
    }

    private DashboardTasks.StatusCallback taskCallback = new DashboardTasks.StatusCallback() {
        @Override
        public void onCancelled(AsyncTask task) {
            removeTask(task);
        }

        @Override
        public void onSuccess(AsyncTask task, Object result, int resultCode) {
            ExamPage page;
            page = (ExamPage) result;
            storeTaskResult(task, page, resultCode);
        }

        @Override
        public void onError(AsyncTask task, Object response) {
            removeTask(task);
            statusLiveData.postValue(0);
        }

        /**
         * Stores the result and notifies observers about it.
         */
        private void storeTaskResult(AsyncTask task, ExamPage result, int resultCode) {
            runningTasks.remove(task);

            if (isLoading) {
                updateRunningFlag();
            }

            // The code is stored before the page is posted, so an observer reacting to the new
            // page reads the matching getResultCode.
            setResultCode(resultCode);

            resultsLiveData.postValue(result);
        }
    };

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}

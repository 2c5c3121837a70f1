/*
 * Runs one kind of background request and keeps each AsyncTask in a list until its listener
 * reports an outcome. Results are published through static LiveData fields shared by every
 * instance and observer. The listener posts an early value to itemLive when the task starts, the
 * final result to resultLive, and 0 to failureLive on error. onCleared cancels the remaining tasks
 * and resets every field to null.
 */
package app.team;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;

import java.util.ArrayList;
import java.util.List;

public class SubmitViewModel extends AndroidViewModel {
    public static final androidx.lifecycle.MutableLiveData<EmployeesResult> resultLive = new androidx.lifecycle.MutableLiveData<>();
    /**
     * Receives 0 on any failure, so observers learn only that a failure happened, not its cause.
     */
    public static final androidx.lifecycle.MutableLiveData<Integer> failureLive = new androidx.lifecycle.MutableLiveData<>();

    public static final androidx.lifecycle.MutableLiveData<EmployeesResult> statusLive = new androidx.lifecycle.MutableLiveData<>();
    public static final androidx.lifecycle.MutableLiveData<EmployeesResult> itemLive = new androidx.lifecycle.MutableLiveData<>();

    /**
     * Tracks the requests still running so onCleared can cancel them. The terminal callbacks
     * remove each task through finishTask.
     */
    private List<AsyncTask> tasks = new ArrayList<>();

    public SubmitViewModel(Application application) {
        super(application);
    }

    static void finishTask(SubmitViewModel viewModel, AsyncTask task) {
        viewModel.removeTask(task);
    }

    private void addTask(AsyncTask task) {
        tasks.add(task);
    }

    private void removeTask(AsyncTask task) {
        tasks.remove(task);
    }

    @Override
    protected void onCleared() {
        // Cancels over a copy, so the loop is unaffected if the list changes while tasks are
        // cancelled.
        for (AsyncTask task : new ArrayList<>(tasks)) {
            task.cancel(true);
        }
        // Resetting the static fields on the main thread keeps a later observer from receiving
        // values left over from a cleared screen.
        resultLive.setValue(null);
        failureLive.setValue(null);
        statusLive.setValue(null);
        itemLive.setValue(null);
        super.onCleared();
    }

    private EventDetailListener callback = new EventDetailListener() {

        @Override
        public void onStarted(EmployeesResult errorsList) {
            itemLive.postValue(errorsList);
        }

        @Override
        public void onFailed(AsyncTask task, Object exception) {
            finishTask(SubmitViewModel.this, task);
            failureLive.postValue(0);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            finishTask(SubmitViewModel.this, task);
        }

        @Override
        public void onSucceeded(AsyncTask task, Object result) {
            handleResult(task, (EmployeesResult) result);
        }

        public void handleResult(AsyncTask task, EmployeesResult result) {
            finishTask(SubmitViewModel.this, task);
            resultLive.postValue(result);
        }
    };

    /**
     * The fragment and all filters go unchanged to EventDetailTask, which is started at once and
     * then tracked so onCleared can cancel it.
     */
    public void submitRequest(EmployeeListFragment context, int role, String startTime, String endTime,
                              String activeTab, String filter, int onlyCanceled, String query, int isArchived,
                              String fromDate, int toDate, long courseID, int filterOrUnitID, int autoRefresh, boolean manageSticky) {
        AsyncTask task =
                new EventDetailTask(context, role, startTime, endTime,
                        activeTab, filter, onlyCanceled, query, isArchived,
                        fromDate, toDate, courseID, filterOrUnitID, autoRefresh, manageSticky, callback).execute();
        addTask(task);
    }
}

/*
 * Loads dashboard pages in the background and publishes them through LiveData. loadDashboard
 * starts a VignetteDashboardTask wired to taskListener and records it in tasks. When the task
 * ends, the listener removes it, then either stores its page number and posts the page result to
 * data, or posts 0 to started on failure. Whether busy is recomputed depends on trackingEnabled,
 * which each loadDashboard call overwrites.
 */
package academy.vignette;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public class TaskViewModel extends AndroidViewModel {
    public MutableLiveData<PageResult> data;
    public MutableLiveData<Boolean> busy;
    public MutableLiveData<Integer> started;
    private List<AsyncTask> tasks;
    public MutableLiveData error;
    /**
     * Set by the latest loadDashboard call and read by addTask and removeTask, so one call can
     * change how busy reacts to tasks started earlier.
     */
    private boolean trackingEnabled;
    /**
     * Page number of the most recent successful result.
     */
    private int progress;
    private TaskCallback taskListener;

    public TaskViewModel(Application application) {
        super(application);
        tasks = new ArrayList();
        started = new MutableLiveData<>();
        busy = new MutableLiveData<>();
        data = new MutableLiveData<>();
        error = new MutableLiveData();
        taskListener = new TaskCallback() {

            @Override
            public void onSuccess(AsyncTask task, Object result, int page) {
                handleSuccess(task, (PageResult) result, page);

            }

            @Override
            public void onCancelled(AsyncTask task) {
                finishTask(TaskViewModel.this, task);

            }

            @Override
            public void onFailure(AsyncTask task, Object failureData) {
                finishTask(TaskViewModel.this, task);
                started.postValue(0);
            }

            public void handleSuccess(AsyncTask task, PageResult result, int page) {
                finishTask(TaskViewModel.this, task);
                // Progress is stored before the result is posted, so an observer that reads
                // getProgress when data changes sees this page.
                setProgress(page);
                data.postValue(result);
            }
        };
    }

    static void finishTask(TaskViewModel viewModel, AsyncTask task) {
        viewModel.removeTask(task);
    }

    private void addTask(AsyncTask task) {
        tasks.add(task);
        if (trackingEnabled) {
            updateBusy();
        }
    }

    private void updateBusy() {
        boolean nowBusy = !tasks.isEmpty();
        if (busy.getValue() == null) {
            busy.postValue(nowBusy);
        } else if (!busy.getValue().equals(nowBusy)) {
            busy.postValue(nowBusy);
        }
    }

    private void removeTask(AsyncTask task) {
        tasks.remove(task);
        // A busy flag that is currently true is recomputed even with tracking off, so it can still
        // drop to false. Example: a tracked load sets busy true, then an untracked load starts;
        // when both finish, the last removal finds an empty list and posts false.
        if (trackingEnabled || Boolean.TRUE.equals(busy.getValue())) {
            updateBusy();
        }
    }

    public void loadDashboard(int userId, int path, String action, String searchKey, int total, String sortType, String fromCalendar, int courseId, boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
        VignetteDashboardTask task = new VignetteDashboardTask(userId, path, action, searchKey, total, sortType, fromCalendar, courseId, taskListener);
        // execute returns the same task, which is the instance the listener hands back to
        // finishTask.
        addTask(task.execute(new String[0]));
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}

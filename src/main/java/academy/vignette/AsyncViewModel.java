/*
 * Runs a members-loading background task and reports its outcome through LiveData. loadMembers
 * builds a VignetteMembersTask wired to the listener created in the constructor and records the
 * started task in tasks. The listener's callbacks remove that task again and then post a result,
 * forward an item to errorData, or post 0 to started. The busy flag is derived from whether tasks
 * is empty; it is recomputed on every finish but not on start, because loadMembers passes false.
 * TaskSummaries handled by the SyraLorTasks listener go to the static lessonData.
 */
package academy.vignette;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.job_training_new.SyraLorTasks;

import java.util.ArrayList;
import java.util.List;

import app.task.TaskSummaries;

public class AsyncViewModel extends AndroidViewModel {
    /**
     * Static, so one LiveData is shared by every AsyncViewModel and outlives any single instance;
     * the SyraLorTasks success path posts here.
     */
    public static final MutableLiveData<TaskSummaries> lessonData = new MutableLiveData<>();
    public MutableLiveData<ItemResult> resultData;
    public MutableLiveData<Boolean> busy;
    public MutableLiveData<Integer> started;
    /**
     * Tasks that are still running; busy is recomputed from whether this list is empty, and it
     * changes only through addTask and removeTask.
     */
    private List<AsyncTask> tasks;
    public MutableLiveData<ItemResult> errorData;
    private DashboardTaskListener listener;
    private SyraLorTasks.TaskListener jobListener;

    public AsyncViewModel(Application application) {
        super(application);
        tasks = new ArrayList<>();
        resultData = new MutableLiveData<>();
        started = new MutableLiveData<>();
        busy = new MutableLiveData<>();
        errorData = new MutableLiveData<>();
        listener = new DashboardTaskListener() {

            @Override
            public void onStarted(ItemResult data) {
            // onStarted forwards its item to errorData, not to resultData.
            errorData.postValue(data);
            }

            @Override
            public void onCancelled(AsyncTask task) {
            finishTask(AsyncViewModel.this, task, true);
            }

            @Override
            public void onSuccess(AsyncTask task, Object result) {
            handleSuccess(task, (ItemResult) result);
            }

            @Override
            public void onFailure(AsyncTask task, Object failureData) {
            finishTask(AsyncViewModel.this, task, true);
                // A failure is signalled only by posting 0 to started; failureData never reaches
                // observers.
                started.postValue(0);
            }

            public void handleSuccess(AsyncTask task, ItemResult result) {
                // The task is removed before the result is posted, so busy is recomputed for this
                // completion first.
                AsyncViewModel.this.finishTask(AsyncViewModel.this, task, true);
                resultData.postValue(result);
            }
        };
        jobListener = new SyraLorTasks.TaskListener() {
            @Override
            public void onTaskSucceeded(AsyncTask task, Object result) {
                handleSuccess(task, (TaskSummaries) result);

            }

            @Override
            public void onTaskCancelled(AsyncTask task) {
                finishTask(AsyncViewModel.this, task, true);

            }

            @Override
            public void onTaskFailed(AsyncTask task, Object failureData) {
                finishTask(AsyncViewModel.this, task, true);
                started.postValue(0);
            }

            public void handleSuccess(AsyncTask task, TaskSummaries result) {
                AsyncViewModel.this.finishTask(AsyncViewModel.this, task, true);
                lessonData.postValue(result);
            }
        };

    }

    /**
     * Static helper used by the anonymous listeners; it only delegates to removeTask on the given
     * view model.
     */
    static void finishTask(AsyncViewModel viewModel, AsyncTask task, Boolean updateBusy) {
        viewModel.removeTask(task, updateBusy);
    }

    private void addTask(AsyncTask task, Boolean updateBusy) {
        tasks.add(task);
        if (updateBusy) {
            updateBusy();
        }
    }

    private void updateBusy() {
        // busy is posted only when it has no value yet or when the value changes, so observers are
        // not re-notified with the same flag; postValue lets this run from any thread.
        boolean nowBusy = !tasks.isEmpty();
        if (busy.getValue() == null) {
            busy.postValue(nowBusy);
        } else if (!busy.getValue().equals(nowBusy)) {
            busy.postValue(nowBusy);
        }
    }

    private void removeTask(AsyncTask task, Boolean updateBusy) {
        // remove matches by equals, so a task that was never added leaves the list unchanged and
        // busy just reflects the current contents.
        tasks.remove(task);
        if (updateBusy) {
            updateBusy();
        }
    }

    public void loadMembers(TeamMembersFragment userId, int path, String action, String searchKey, String filters, String customRequest, int total, String sortType, String fromCalendar, String operationStartTime, int operationCount, int courseId, String assign, boolean trackingEnabled) {
        VignetteMembersTask task = new VignetteMembersTask(userId, path, action, searchKey, filters, customRequest, total, sortType, fromCalendar, operationStartTime, operationCount, courseId, assign, trackingEnabled, listener);
        // AsyncTask.execute returns the task itself, and that instance is what the listener later
        // hands back for removal; false keeps busy unchanged while this task starts.
        addTask(task.execute(new String[0]), false);
    }
}

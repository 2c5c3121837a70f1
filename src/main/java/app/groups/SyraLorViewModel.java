/*
 * Tracks group registration tasks started by startTask and publishes their state through LiveData.
 * A task enters runningTasks when it starts and leaves when the shared taskCallback reports
 * success, failure or cancellation. Each of these steps refreshes runningState, which is true
 * while the list is non-empty. Success posts the task's Integer result to resultCode, and failure
 * posts 0 to successResult.
 */
package app.groups;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public class SyraLorViewModel extends AndroidViewModel {
    private List runningTasks = new ArrayList();
    public MutableLiveData successResult = new MutableLiveData();
    public MutableLiveData resultCode = new MutableLiveData();
    public MutableLiveData runningState = new MutableLiveData();

    /**
     * One listener serves every task started here, so it tells tasks apart only by the AsyncTask
     * each callback passes. That instance must be the one stored in runningTasks for removeTask to
     * find it.
     */
    private TaskListener taskCallback = new TaskListener() {

        @Override
        public void onFailure(AsyncTask task, Object error) {
            // The true flag means finishing a task refreshes runningState once it is removed
            // from the list.
            SyraLorViewModel.finishTask(SyraLorViewModel.this, task, true);
            successResult.postValue(0);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            SyraLorViewModel.finishTask(SyraLorViewModel.this, task, true);
        }

        @Override
        public void onSuccess(AsyncTask task, Object result) {
            this.handleSuccess(task, (Integer) result);
        }

        public void handleSuccess(AsyncTask task, Integer code) {
            SyraLorViewModel.finishTask(SyraLorViewModel.this, task, true);
            resultCode.postValue(code);
        }
    };

    static void finishTask(SyraLorViewModel viewModel, AsyncTask task, Boolean hasResults) {
        viewModel.removeTask(task, hasResults);
    }

    /**
     * runningState changes only when handleSuccess is true; startTask always passes true.
     */
    private void addTask(AsyncTask task, Boolean handleSuccess) {
        runningTasks.add(task);
        if (handleSuccess) {
            updateRunningState();
        }
    }

    private void updateRunningState() {
        // A value is posted only when runningState is unset or differs from isRunning. For
        // example, starting a second task while the value already reads true posts nothing, and
        // removing the last task posts false.
        boolean isRunning = !runningTasks.isEmpty();
        if (runningState.getValue() == null) {
            runningState.postValue(isRunning);
            return;
        }

        if (((Boolean) runningState.getValue()).booleanValue() != isRunning) {
            runningState.postValue(isRunning);
        }
    }

    private void removeTask(AsyncTask task, Boolean hasResults) {
        runningTasks.remove(task);
        if (hasResults) {
            updateRunningState();
        }
    }

    public void startTask(int academyId, int groupId, List learners, boolean shouldRegister, int trainingId, String jobId) {
        // AsyncTask.execute returns the task itself, so the instance stored in runningTasks is the
        // one that was started.
        addTask((new GroupRegisterTask(academyId, groupId, learners, shouldRegister, trainingId, jobId, taskCallback)).execute(new Void[0]), true);
    }

    public SyraLorViewModel(Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        resultCode.postValue(null);
    }
}

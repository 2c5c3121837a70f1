/*
 * Runs curriculum list loads as background tasks and reports their outcome through class-wide
 * LiveData. A loaded result goes to resultData, an error posts 0 to progressData, and
 * onFragmentReady forwards its result to failureData. Each started task stays in runningTasks
 * until it loads, fails or is cancelled, and onCleared cancels any still listed. The LiveData
 * fields are static, so every instance and every observer shares them.
 */
package app.curriculum;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public class CurriculumLoadViewModel extends AndroidViewModel {
    private List runningTasks = new ArrayList();
    public static final MutableLiveData resultData = new MutableLiveData();
    public static final MutableLiveData progressData = new MutableLiveData();
    public static final MutableLiveData pendingData = new MutableLiveData();
    public static final MutableLiveData failureData = new MutableLiveData();
    /**
     * One callback instance serves every task. The load, error and cancel paths remove the
     * finished task from runningTasks; onFragmentReady does not.
     */
    private MembersLoadCallback taskCallback = new MembersLoadCallback() {
        @Override
        public void onTaskError(AsyncTask task, Object result) {
            CurriculumLoadViewModel.this.removeTask(task);
            CurriculumLoadViewModel.progressData.postValue(0);
        }

        @Override
        public void onTaskCancelled(AsyncTask task) {
            CurriculumLoadViewModel.this.removeTask(task);
        }

        @Override
        public void onTaskLoaded(AsyncTask task, Object result) {
            CurriculumLoadViewModel.this.handleResult(task, (CurriculaResult) result);
        }

        @Override
        public void onFragmentReady(CurriculaResult result) {
            CurriculumLoadViewModel.failureData.postValue(result);
        }
    };

    public CurriculumLoadViewModel(Application application) {
        super(application);
    }

    private void addTask(AsyncTask task) {
        this.runningTasks.add(task);
    }

    @Override
    protected void onCleared() {
        // Cancels a snapshot of the list and then clears it, so tasks removed by the callbacks
        // cannot disturb the loop.
        for (Object task : new ArrayList(this.runningTasks)) {
            ((AsyncTask) task).cancel(true);
        }
        this.runningTasks.clear();
        super.onCleared();
    }

    public void loadCurriculum(CurriculumEmployeesFragment listener, int acadId, String user, String email, String type, String sortingByString, int sortingBy, String sortingText, int sortingOrder, String order, int language, int group, int jobTitle, String username, boolean filterOpen, String duedate, String completion, int type_) {
        // execute() returns the task itself, so the running task is what gets tracked. All filter
        // and sort values are passed to it unchanged, together with the shared callback.
        addTask(
                new CurriculumListTask(listener,
                        acadId,
                        user,
                        email,
                        type,
                        sortingByString,
                        sortingBy,
                        sortingText,
                        sortingOrder,
                        order,
                        language,
                        group,
                        jobTitle,
                        username,
                        filterOpen,
                        duedate,
                        completion,
                        type_,
                        taskCallback
                ).execute());
    }

    private void removeTask(AsyncTask task) {
        this.runningTasks.remove(task);
    }

    private void handleResult(AsyncTask task, CurriculaResult result) {
        removeTask(task);
        // postValue delivers to observers on the main thread, so it works from whichever thread
        // the callback runs on.
        resultData.postValue(result);
    }
}

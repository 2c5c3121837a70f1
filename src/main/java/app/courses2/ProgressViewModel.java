/*
 * Keeps track of the AsyncTasks started through fetchMembers so they can be cancelled when the
 * ViewModel is cleared. A single PanelTaskCallback removes each task from the list once it
 * succeeds, fails or is cancelled, and reports through LiveData fields that are static and so
 * shared by every instance. Success posts the result to resultData, failure posts 0 to statusData,
 * and the start of a task posts its item to errorData.
 */
package app.courses2;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public class ProgressViewModel extends AndroidViewModel {

    private List tasks = new ArrayList();
    private PanelTaskCallback taskListener = new PanelTaskCallback() {
        @Override
        public void onPreExecute(SelectionItem item) {
            ProgressViewModel.errorData.postValue(item);
        }

        @Override
        public void onSuccess(AsyncTask task, Object result) {
            handleSuccess(task, (SelectionItem) result);
        }

        @Override
        public void onFailure(AsyncTask task, Object error) {
            ProgressViewModel.finishTask(ProgressViewModel.this, task);
            ProgressViewModel.statusData.postValue(0);
        }

        @Override
        public void onCancel(AsyncTask task) {
            ProgressViewModel.finishTask(ProgressViewModel.this, task);
        }

        public void handleSuccess(AsyncTask task, SelectionItem data) {
            ProgressViewModel.finishTask(ProgressViewModel.this, task);
            ProgressViewModel.resultData.postValue(data);
        }
    };
    /**
     * Static, so observers anywhere see values posted by any instance, and the values outlive the
     * ViewModel; postValue lets them be set from background threads.
     */
    public static final MutableLiveData resultData = new MutableLiveData();
    public static final MutableLiveData statusData = new MutableLiveData();
    public static final MutableLiveData progressData = new MutableLiveData();
    public static final MutableLiveData errorData = new MutableLiveData();

    public ProgressViewModel(Application app) {
        super(app);
    }

    private void addTask(AsyncTask task) {
        tasks.add(task);
    }

    private void removeTask(AsyncTask task) {
        tasks.remove(task);
    }

    static void finishTask(ProgressViewModel vm, AsyncTask task) {
        vm.removeTask(task);
    }

    @Override
    protected void onCleared() {
        // Iterates over a copy so that removals from tasks during cancellation cannot disturb the
        // loop.
        for (Object task : new ArrayList(tasks)) {
            ((AsyncTask) task).cancel(true);
        }
        tasks.clear();
        super.onCleared();
    }

    public void fetchMembers(EmployeeCourseFragment client, int acadId, String order, String sort, int min_item, String search, int allUsers, String token, int type,
                             int course_id, int current, int prev, boolean isLecture, String viewName, String lid) {
        // execute() returns the task itself, so the list holds the running task.
        addTask(new CourseMembersTask(
                client,
                acadId,
                order,
                sort,
                min_item,
                search,
                allUsers,
                token,
                type,
                course_id,
                current,
                prev,
                isLecture, viewName, lid,
                this.taskListener
        ).execute());
    }
}

/*
 * Loads member lists for an exam on background tasks and reports their stages through static
 * LiveData shared by all instances. loadMembers builds a task from the fragment, the filter and
 * sort arguments and the shared listener. The listener posts to loadStarted when a load begins and
 * to result on success. On failure it posts 0 to completed. Finished, failed and cancelled tasks
 * leave the list, and onCleared cancels any still pending.
 */
package app.dashboard.exam;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public class MemberListViewModel extends AndroidViewModel {
    public static final MutableLiveData<MembersLoadState> result = new MutableLiveData<>();
    public static final MutableLiveData<MembersLoadState> loadStarted = new MutableLiveData<>();
    private List tasks = new ArrayList();
    /**
     * The anonymous listener reaches back into this instance to edit its task list.
     */
    private ExamLoadListener listener = new ExamLoadListener() {
        @Override
        public void onCancelled(AsyncTask asyncTask) {
            MemberListViewModel.this.removeTask(asyncTask);
        }

        @Override
        public void onFailure(AsyncTask asyncTask, Object data) {
            MemberListViewModel.this.removeTask(asyncTask);
            // Empty results post 0 to completed, and no MembersLoadState is posted to result.
            MemberListViewModel.completed.postValue(0);
        }

        @Override
        public void onSuccess(AsyncTask asyncTask, Object data) {
            // The data is cast to MembersLoadState; a payload of any other type throws
            // ClassCastException.
            onResult(asyncTask, (MembersLoadState) data);
        }

        @Override
        public void onLoadStarted(MembersLoadState examResult) {
            // The load has only started, so the task stays in the task list.
            MemberListViewModel.loadStarted.postValue(examResult);
        }

        public void onResult(AsyncTask asyncTask, MembersLoadState examResult) {
            MemberListViewModel.this.removeTask(asyncTask);
            MemberListViewModel.result.postValue(examResult);
        }
    };
    /**
     * Static, so completed is ready before any instance's listener can post to it, even though it
     * is declared after the listener.
     */
    public static final MutableLiveData completed = new MutableLiveData();
    public static final MutableLiveData started = new MutableLiveData();

    public MemberListViewModel(Application application) {
        super(application);
    }

    private void addTask(AsyncTask asyncTask) {
        this.tasks.add(asyncTask);
    }

    private void removeTask(AsyncTask asyncTask) {
        this.tasks.remove(asyncTask);
    }

    public void loadMembers(ExamEmployeesFragment examEmployeesFragment, int academyId, String sortType, String aboveUnit, String unit, String job, int all, String search, int order, String sorting, int sortingType, int examId, int membersType, int dueDate, boolean reload) {
        ExamLoadTask examLoadTask = new ExamLoadTask(examEmployeesFragment, academyId, sortType, aboveUnit, unit, job, all, search, order, sorting, sortingType, examId, membersType, dueDate, reload, this.listener);
        // execute returns the task itself, and that is what removeTask later matches by identity.
        addTask(examLoadTask.execute(new String[0]));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The loop runs over a copy, so removeTask calls from cancellation callbacks can't change
        // the list being walked. cancel(true) also interrupts a running worker thread.
        for (Object task : new ArrayList(this.tasks)) {
            ((AsyncTask) task).cancel(true);
        }
        // Clearing after cancelling leaves nothing for late callbacks to remove.
        this.tasks.clear();
    }
}

/*
 * Starts OnTheJobUsersTask requests for a training's member list and publishes the results through
 * static LiveData shared by every instance. Started tasks are kept in a list, and each add or
 * removal refreshes busyState so it is true while any task is running. pageCallback handles
 * member-page outcomes, and detailCallback handles TaskSummaries results.
 */
package app.dashboard2;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.job_training_new.SyraLorTasks;

import java.util.ArrayList;
import java.util.List;

import app.task.TaskSummaries;

public class TrainingViewModel extends AndroidViewModel {
    /**
     * Static: observers of any TrainingViewModel see values posted here, and the values stay after
     * a view model is cleared.
     */
    public static final MutableLiveData<MemberPage> trainingLiveData = new MutableLiveData<>();
    public static final MutableLiveData detailLiveData = new MutableLiveData();
    public static final MutableLiveData progressState = new MutableLiveData();
    public static final MutableLiveData busyState = new MutableLiveData();
    public static final MutableLiveData<MemberPage> resultState = new MutableLiveData<>();

    private List tasks = new ArrayList();

    public TrainingViewModel(Application application) {
        super(application);
    }

    /**
     * loading is a Boolean, so passing null would throw on unboxing; every call here passes true.
     */
    private void addTask(AsyncTask task, Boolean loading) {
        tasks.add(task);
        if (loading) {
            updateBusyState();
        }
    }

    // Publishes the busy flag only when it changes.
    private void updateBusyState() {
        boolean newState = !tasks.isEmpty();
        MutableLiveData state = busyState;
        // A null value means nothing has been posted yet, so the first check always posts.
        if (((Boolean) state.getValue()) == null) {
            state.postValue(newState);
        } else if (((Boolean) state.getValue()).booleanValue() != newState) {
            state.postValue(newState);
        }
    }

    private void removeTask(AsyncTask task, Boolean loading) {
        tasks.remove(task);
        if (loading) {
            updateBusyState();
        }
    }

    public void loadTraining(MemberListFragment memberListFragment, long trainingId, int academyId, String school, String role, String country, String industry,
                             int currentPage, String search, String selectedTab, String sortType, String state, String selDueDate, boolean fromPage, int trainingType, int source) {
        // execute returns the task itself, and the list holds that reference until removeTask
        // drops it.
        addTask(new OnTheJobUsersTask(memberListFragment, trainingId, academyId, school, role,
                country, industry, currentPage, search, selectedTab, sortType, state, selDueDate,
                fromPage, pageCallback, trainingType, source).execute(new String[0]), true);
    }

    /**
     * onFailure posts 0 to progressState after removing the task; onResult casts the result to
     * MemberPage and posts it to trainingLiveData.
     */
    private ResultListener pageCallback = new ResultListener() {

        @Override
        public void onCancelled(AsyncTask task) {
            removeTask(task, true);
        }

        @Override
        public void onFailure(AsyncTask task, Object result) {
            removeTask(task, true);
            progressState.postValue(0);
        }

        @Override
        public void onResult(AsyncTask task, Object result) {
            handleResult(task, (MemberPage) result);
        }

        public void handleResult(AsyncTask task, MemberPage result) {
            removeTask(task, true);
            trainingLiveData.postValue(result);
        }
    };

    /**
     * Does the same task bookkeeping for TaskSummaries results, which go to detailLiveData;
     * failures also post 0 to progressState.
     */
    private SyraLorTasks.TaskListener detailCallback = new SyraLorTasks.TaskListener() {
        @Override
        public void onTaskCancelled(AsyncTask task) {
            removeTask(task, true);
        }

        @Override
        public void onTaskFailed(AsyncTask asyncTask, Object result) {
            removeTask(asyncTask, true);
            progressState.postValue(0);
        }

        @Override
        public void onTaskSucceeded(AsyncTask task, Object result) {
            handleDetail(task, ((TaskSummaries)result));
        }

        public void handleDetail(AsyncTask task, TaskSummaries result) {
            removeTask(task, true);
            detailLiveData.postValue(result);
        }
    };
}

/*
 * Loads pages of members through CareerPathsTask and tracks running tasks to drive a loading flag.
 * loadMembers adds the started task and posts loading true. When the listener reports success,
 * cancellation or failure, the task is removed and loading is recomputed. A failure report carries
 * the member list that is posted to members, while success only posts 0 to resultCode.
 */
package app.garrania;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * A view model that loads members.
 */
public class MembersViewModel extends AndroidViewModel {


    private List runningTasks = new ArrayList();
    public MutableLiveData resultCode = new MutableLiveData();
    public MutableLiveData loading = new MutableLiveData();
    public MutableLiveData members = new MutableLiveData();


    private TaskCallback taskListener = new TaskCallback() {
        @Override
        public void onTaskSuccess(AsyncTask asyncTask, Object result) {
            finishTask(MembersViewModel.this, asyncTask, true);
            resultCode.postValue(0);
        }

        @Override
        public void onTaskCancelled(AsyncTask asyncTask) {
            finishTask(MembersViewModel.this, asyncTask, true);
        }

        @Override
        public void onTaskFailed(AsyncTask asyncTask, Object result) {
            deliverMembers(asyncTask, (List) result);
        }

        public void deliverMembers(AsyncTask asyncTask, List result) {
            finishTask(MembersViewModel.this, asyncTask, true);
            members.postValue(result);
        }
    };


    public MembersViewModel(Application application) {
        super(application);
    }


    static void finishTask(MembersViewModel viewModel, AsyncTask asyncTask, Boolean updateUI) {
        viewModel.removeTask(asyncTask, updateUI);
    }


    /**
     * updateUI is unboxed here, so passing a null Boolean throws NullPointerException.
     */
    private void addTask(AsyncTask task, Boolean updateUI) {
        runningTasks.add(task);
        if (updateUI)
            updateLoading();
    }


    private void updateLoading() {
        // Loading is true while any task remains in the list. A value is posted only when there is
        // none yet or it changes, so a second concurrent load keeps true and posts nothing.
        boolean result = !runningTasks.isEmpty();
        if (loading.getValue() == null)
            loading.postValue(result);
        else if (((Boolean) loading.getValue()).booleanValue() != result)
            loading.postValue(result);
    }


    private void removeTask(AsyncTask task, Boolean updateUI) {
        runningTasks.remove(task);
        if (updateUI)
            updateLoading();
    }


    public void loadMembers(int rowsNum, int type, String sortField, int order, int lastRowNum, String lastId) {
        // The task returned by execute is registered with updateUI true, so starting a load always
        // recomputes the loading flag.
        addTask(new CareerPathsTask(rowsNum, type, sortField, order, lastRowNum, lastId, taskListener).execute(new String[]{ }), true);
    }
}

/*
 * Loads a member's past curriculum completions in the background. Results reach observers through
 * three LiveData fields: items for the list, resultCode for failures and loading for whether a
 * request is still running. Each loadCurriculum call starts a task and records it in pendingTasks.
 * Every callback path removes the task again, so loading returns to false once all started tasks
 * have ended.
 */
package app.member.dashboard;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import app.dashboard3.DashboardTasks;

public class CurriculumViewModel extends AndroidViewModel
{
    /**
     * Tasks that have started but not yet reported back. Whether it is empty decides the loading
     * flag.
     */
    private List pendingTasks = new ArrayList();
    /**
     * The last value posted to loading, or null before the first post. It lets the flag be posted
     * only when it changes.
     */
    private Boolean lastPostedLoading;
    public MutableLiveData items = new MutableLiveData();
    public MutableLiveData resultCode = new MutableLiveData();
    public MutableLiveData loading = new MutableLiveData();

    public CurriculumViewModel(Application application) {
            super(application);
    }

    private DashboardTasks.ListCallback taskListener = new DashboardTasks.ListCallback() {
            @Override
            public void onSuccess(AsyncTask task, Object result) {
                    handleResult(task, (List) result);
            }

            @Override
            public void onError(AsyncTask task, Object result) {
                    onTaskFinished(task);
                    // A failure posts 0 to resultCode and leaves items untouched.
                    resultCode.postValue(0);
            }

            @Override
            public void onCancelled(AsyncTask task) {
                    onTaskFinished(task);
            }

            public void handleResult(AsyncTask task, List result) {
                    onTaskFinished(task);
                    items.postValue(result);
            }
    };

    private void addTask(AsyncTask task) {
            pendingTasks.add(task);
            updateLoadingState();
    }

    private void updateLoadingState() {
            boolean isLoading = !pendingTasks.isEmpty();
            // The first call always posts. Later calls post only when the flag flips, so two
            // overlapping loads post true once and false once.
            if (lastPostedLoading == null) {
                    lastPostedLoading = isLoading;
                    loading.postValue(isLoading);
            }
            else if (lastPostedLoading.booleanValue() != isLoading) {
                    lastPostedLoading = isLoading;
                    loading.postValue(isLoading);
            }
    }

    private void onTaskFinished(AsyncTask task) {
            pendingTasks.remove(task);
            updateLoadingState();
    }

    public void loadCurriculum(int userId, long dateTo, long dateFrom, int groupId) {
            // The task takes groupId before dateTo and dateFrom, an order different from this
            // method's parameters.
            AsyncTask task = new DashboardTasks.PastCompletionsTask(userId, groupId, dateTo, dateFrom, taskListener).execute();
            addTask(task);
    }


}

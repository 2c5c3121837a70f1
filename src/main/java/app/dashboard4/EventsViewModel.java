/*
 * Holds the state of an events screen: it starts background page loads, tracks which are still
 * running, and publishes results and a loading flag through LiveData. loadEvents creates a task,
 * starts it and registers it in runningTasks. The shared taskListener removes the task on error,
 * cancel or success and recomputes the flag. On success it records the page number before posting
 * the page. The flag is posted only when it changes, so observers see each transition once.
 */
package app.dashboard4;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import app.dashboard3.DashboardTasks;

public class EventsViewModel extends AndroidViewModel {
    /**
     * Tasks started and not yet finished; whether this list is empty is what the loading flag
     * reflects.
     */
    private List runningTasks = new ArrayList();
    private int currentPage;
    /**
     * Last value sent to isLoading. It is null until the first post, so the first computed value
     * is always published.
     */
    private Boolean lastPostedLoading;

    /**
     * Receives 0 whenever a task reports an error.
     */
    public MutableLiveData<Integer> loadingState = new MutableLiveData<>();

    public MutableLiveData<Boolean> isLoading = new MutableLiveData<>();

    public MutableLiveData<EventPage> events = new MutableLiveData<>();

    public EventsViewModel(Application application) {
        super(application);
    }

    /**
     * With showLoading false the task is still tracked, but the flag is not recomputed, so a
     * background load does not switch the spinner on.
     */
    private void addTask(AsyncTask task, boolean showLoading) {
        runningTasks.add(task);
        if (showLoading) {
            updateLoadingState();
        }
    }

    private void updateLoadingState() {
        // Example: with two tasks running the flag is true. Once both end the list is empty and
        // false is posted once; repeated calls post nothing more.
        boolean isLoading = !runningTasks.isEmpty();
        if (lastPostedLoading == null || !lastPostedLoading.equals(isLoading)) {
            lastPostedLoading = isLoading;
            this.isLoading.postValue(isLoading);
        }
    }

    private DashboardTasks.FlaggedCallback taskListener = new DashboardTasks.FlaggedCallback() {
        // Errors and cancellations always recompute the flag, unlike success, which does so only
        // under the conditions in handleResult.
        @Override
        public void onError(AsyncTask task, Object param) {
            removeTask(task);
            loadingState.postValue(0);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            removeTask(task);
        }

        @Override
        public void onSuccess(AsyncTask task, Object result, int page, boolean showProgress) {
            handleResult(task, (EventPage) result, page, showProgress);
        }

        // isLoading is recomputed for tasks that asked for progress or when none is left; the page is stored
        // before the result is published so observers reading getCurrentPage see the matching
        // page.
        public void handleResult(AsyncTask task, EventPage result, int page, boolean showProgress) {
            runningTasks.remove(task);
            if (showProgress || runningTasks.isEmpty()) {
                updateLoadingState();
            }
            setCurrentPage(page);
            events.postValue(result);
        }

    };

    private void removeTask(AsyncTask task) {
        runningTasks.remove(task);
        updateLoadingState();
    }

    public void loadEvents(int page, int pageRecords, long totalPages, String month, String year,
                                      String sortBy, int sortOrder, int specialFilter, boolean forceRefresh,
                                      boolean showScrollProgress, boolean showLoading) {
        // AsyncTask.execute returns the task itself, so the started task is what gets tracked and
        // later matched in the callbacks.
        addTask(new DashboardTasks.EventsTask(page, pageRecords, specialFilter, totalPages, forceRefresh, taskListener,
                        showScrollProgress, sortOrder, showLoading, sortBy, month, year)
                        .execute(new String[]{}),
                showLoading);
    }


    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

}

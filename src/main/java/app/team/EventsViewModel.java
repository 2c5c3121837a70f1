/*
 * Starts background searches and page loads and keeps each running AsyncTask in a list until its
 * listener reports success, failure or cancellation. Results reach the UI through static LiveData
 * fields. Because those fields are static, all instances and observers share them, and clearing
 * any instance resets them to null. The loadMore flag, set by each public call, decides whether
 * adding a task publishes the running state. A removal publishes it while loadMore is set or while
 * runningLive still reads true.
 */
package app.team;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;

import java.util.ArrayList;
import java.util.List;

public class EventsViewModel extends AndroidViewModel {
    /**
     * Both listeners post 0 on any failure, so no detail from the exception reaches observers.
     */
    public static final androidx.lifecycle.MutableLiveData<Integer> errorCodeLive = new androidx.lifecycle.MutableLiveData<>();
    public static final androidx.lifecycle.MutableLiveData<Boolean> runningLive = new androidx.lifecycle.MutableLiveData<>();

    public static final androidx.lifecycle.MutableLiveData<EventsPage> eventsLive = new androidx.lifecycle.MutableLiveData<>();
    public static final androidx.lifecycle.MutableLiveData<Boolean> loadingLive = new androidx.lifecycle.MutableLiveData<>();
    public static final androidx.lifecycle.MutableLiveData<String> messageLive = new androidx.lifecycle.MutableLiveData<>();
    private int counter;
    private boolean loadMore;
    /**
     * Holds the tasks that are still running. Each terminal callback removes its task, and
     * onCleared cancels whatever is left.
     */
    private List<AsyncTask> tasks = new ArrayList<>();

    public EventsViewModel(Application application) {
        super(application);
    }

    static void finishTask(EventsViewModel viewModel, AsyncTask task) {
        viewModel.removeTask(task);
    }

    private void addTask(AsyncTask task) {
        tasks.add(task);
        // Running state is tracked only while in load-more mode. Tasks added at other times leave
        // runningLive untouched; removals still clear it once it has been set to running.
        if (loadMore) updateRunningState();
    }

    // publishes whether tasks are running, only when the value changes
    private void updateRunningState() {
        boolean isTasksEmpty = tasks.isEmpty();
        // getValue returns the last value set, and a value posted a moment ago may not be visible
        // yet. Example: with no value and one task added, true is posted; once removal empties the
        // list, true differs from false, so false is posted.
        if (runningLive.getValue() == null) {
            runningLive.postValue(!isTasksEmpty);
        } else {
            if (runningLive.getValue() != !isTasksEmpty)
                runningLive.postValue(!isTasksEmpty);
        }
    }

    private void removeTask(AsyncTask task) {
        tasks.remove(task);
        // The runningLive check lets the state fall back to false after loadPage has cleared
        // loadMore. For example, a load-more search sets running to true and a page load then
        // starts; when the last task finishes, runningLive still reads true, so false is
        // published.
        if (loadMore || Boolean.TRUE.equals(runningLive.getValue())) updateRunningState();
    }

    @Override
    protected void onCleared() {
        // The loop runs over a copy, so it is unaffected if the task list changes while tasks are
        // being cancelled.
        for (AsyncTask task : new ArrayList<>(tasks)) {
            task.cancel(true);
        }
        // setValue is synchronous and needs the main thread, where onCleared runs. Clearing the
        // shared static fields keeps a later observer from receiving the previous screen's data.
        errorCodeLive.setValue(null);
        runningLive.setValue(null);
        eventsLive.setValue(null);
        messageLive.setValue(null);
        super.onCleared();
    }

    private AcademyEventsListener eventsCallback = new AcademyEventsListener() {
        @Override
        public void onFailed(AsyncTask task, Object exception) {
            finishTask(EventsViewModel.this, task);
            errorCodeLive.postValue(0);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            finishTask(EventsViewModel.this, task);
        }

        @Override
        public void onSucceeded(AsyncTask task, Object result, int counter) {
            // The result is cast straight to EventsPage, so the task must deliver that type; the
            // page counter arrives as a separate argument.
            handleEvents(task, (EventsPage) result, counter);
        }

        public void handleEvents(AsyncTask task, EventsPage result, int counter) {
            finishTask(EventsViewModel.this, task);
            // The counter is stored before the page is posted, because delivery is deferred to the
            // main thread. An observer reacting to the new page therefore already reads the new
            // counter from getCounter.
            setCounter(counter);
            eventsLive.postValue(result);
        }
    };

    private MasterEventsListener messageCallback = new MasterEventsListener() {
        @Override
        public void onFailed(AsyncTask task, Object exception) {
            finishTask(EventsViewModel.this, task);
            errorCodeLive.postValue(0);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            finishTask(EventsViewModel.this, task);
        }

        @Override
        public void onSucceeded(AsyncTask task, Object result) {
            handleMessage(task, (String) result);
        }

        public void handleMessage(AsyncTask task, String result) {
            finishTask(EventsViewModel.this, task);
            messageLive.postValue(result);
        }
    };

    public void searchEvents(int role, int activeTab, int filter, String query,
                             String filterOrUnitID, int isArchived, String fromDate, String toDate,
                             String location, int onlyCanceled, int eventType, boolean loadMore) {
        // The flag must be stored before addTask runs, because addTask reads it to decide whether
        // to publish the running state.
        this.loadMore = loadMore;
        AsyncTask task = new AcademyEventsTask(role, activeTab, filter, query,
                filterOrUnitID, isArchived, fromDate, toDate,
                location, onlyCanceled, eventType, eventsCallback).execute();
        addTask(task);
    }

    public void loadPage(int counter) {
        // Clearing the flag keeps page loads from setting runningLive. A search task that is
        // still running can clear it once all tasks have finished.
        loadMore = false;
        // The task is started before it is tracked. Its callbacks remove it through finishTask,
        // and removing a task that is not in the list changes nothing.
        AsyncTask task = new MasterEventsTask(counter, messageCallback).execute();
        addTask(task);
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}

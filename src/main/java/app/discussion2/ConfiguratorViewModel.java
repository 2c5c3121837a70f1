/*
 * Runs configurator fetch and save requests for a course on background tasks and publishes their
 * outcomes through static LiveData fields. Each public call creates a task, starts it and records
 * it in runningTasks; the task later calls one of two listener objects, which remove it again and
 * post the result. Adding and removing a task both recompute the loading flag from whether any
 * task is still running. Fetched data goes to configurator, a save's server status to saveStatus,
 * and a null or failed result posts 0 to saveSuccess.
 */
package app.discussion2;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfiguratorViewModel extends AndroidViewModel {
    /**
     * Static, so every instance shares these four LiveData objects and a value posted from one
     * ViewModel reaches observers of any other.
     */
    public static final MutableLiveData<Integer> saveSuccess = new MutableLiveData<Integer>();
    public static final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public static final MutableLiveData<CourseStepsData> configurator = new MutableLiveData<>();
    public static final MutableLiveData<Integer> saveStatus = new MutableLiveData<Integer>();

    /**
     * Raw list of the tasks started and not yet finished; AsyncTask.execute returns the task
     * itself, so the object added here is the one the callbacks later pass back for removal.
     */
    private List runningTasks = new ArrayList();


    private FetchCallback fetchListener = new FetchCallback() {
        @Override
        public void onSucceeded(AsyncTask taskManager, Object result) {
            deliverConfigurator(taskManager, (CourseStepsData) result);
        }

        @Override
        public void onFinished(AsyncTask taskManager, Object result) {
            finishTask(ConfiguratorViewModel.this, taskManager, true);
            saveSuccess.postValue(0);
        }

        @Override
        public void onAborted(AsyncTask taskManager) {
            finishTask(ConfiguratorViewModel.this, taskManager, true);

        }

        public void deliverConfigurator(AsyncTask task, CourseStepsData configurator) {
            finishTask(ConfiguratorViewModel.this, task, true);

            ConfiguratorViewModel.this.configurator.postValue(configurator);
        }
    };

    private SaveCallback saveListener = new SaveCallback() {
        @Override
        public void onSucceeded(AsyncTask taskManager, Object result) {
            handleSaveResult(taskManager, (String) result);
        }

        @Override
        public void onFinished(AsyncTask taskManager, Object result) {
            finishTask(ConfiguratorViewModel.this, taskManager, true);
            saveSuccess.postValue(0);
        }

        @Override
        public void onAborted(AsyncTask taskManager) {
            finishTask(ConfiguratorViewModel.this, taskManager, true);

        }

        public void handleSaveResult(AsyncTask task, String response) {
            finishTask(ConfiguratorViewModel.this, task, true);

            // A null response posts -1 and stops there.
            if (response == null) {
                saveStatus.postValue(-1);
                return;
            }
            try {
                JSONObject response_ = new JSONObject(response);
                // Without a "status" key nothing is posted; a status that is not an integer throws
                // JSONException and is turned into -1 below.
                if (response_.has("status"))
                    saveStatus.postValue(response_.getInt("status"));

            } catch (JSONException e) {
                AppUtils.logException(e);
                saveStatus.postValue(-1);
            }

        }
    };

    /**
     * Static bridge letting the anonymous listeners reach the private removeTask.
     */
    static void finishTask(
            ConfiguratorViewModel configuratorViewModel,
            AsyncTask task, Boolean updateLoading) {
        configuratorViewModel.removeTask(task, updateLoading);
    }

    public ConfiguratorViewModel(Application application) {
        super(application);
    }

    /**
     * Posts only on a change or on first use: with one running task active is true, and a loading
     * value already true causes no post.
     */
    private void updateLoading() {
        boolean active = !runningTasks.isEmpty();
        if (ConfiguratorViewModel.loading.getValue() == null) {
            ConfiguratorViewModel.loading.postValue(active);
        } else if (ConfiguratorViewModel.loading.getValue()
                != active) {
            ConfiguratorViewModel.loading.postValue(active);
        }
    }

    private void addTask(AsyncTask task, Boolean updateLoading) {
        runningTasks.add(task);

        if (updateLoading) {
            updateLoading();
        }
    }

    private void removeTask(AsyncTask task, Boolean updateLoading) {
        runningTasks.remove(task);

        if (updateLoading) {
            updateLoading();
        }
    }

    public void fetchConfigurator(int courseId) {
        FetchConfiguratorTask task = new FetchConfiguratorTask(courseId, fetchListener);
        // Fetch updates loading both when it is added and when it is removed.
        addTask(task.execute(new String[0]), true);
    }

    public void saveConfigurator(int courseId, CourseStepsData configurator) {
        SaveConfiguratorTask task = new SaveConfiguratorTask(courseId, configurator, saveListener);
        addTask(task.execute(new String[0]), true);
    }
}

package app.discussion2;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.a_2;
import androidx.lifecycle.q_2;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its LiveData fields are static, so every instance shares the same loading, status and
 * configurator values.
 */
public class ConfiguratorViewModel extends a_2 {
    public static final q_2<Integer> saveSuccess = new q_2<Integer>();
    public static final q_2<Boolean> loading = new q_2<>();
    public static final q_2<CourseStepsData> configurator = new q_2<>();
    public static final q_2<Integer> saveStatus = new q_2<Integer>();

    /**
     * Tasks still running; loading is true while this list is not empty.
     */
    private List runningTasks = new ArrayList();


    private FetchCallback fetchListener = new FetchCallback() {
        @Override
        public void onSucceeded(AsyncTask taskManager, Object result) {
            deliverConfigurator(taskManager, (CourseStepsData) result);
        }

        @Override
        public void onFinished(AsyncTask taskManager, Object result) {
            // A failed fetch also posts 0 to saveSuccess.
            finishTask(ConfiguratorViewModel.this, taskManager, true);
            saveSuccess.m(0);
        }

        @Override
        public void onAborted(AsyncTask taskManager) {
            finishTask(ConfiguratorViewModel.this, taskManager, true);

        }

        public void deliverConfigurator(AsyncTask task, CourseStepsData configurator) {
            finishTask(ConfiguratorViewModel.this, task, true);

            ConfiguratorViewModel.this.configurator.m(configurator);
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
            saveSuccess.m(0);
        }

        @Override
        public void onAborted(AsyncTask taskManager) {
            finishTask(ConfiguratorViewModel.this, taskManager, true);

        }

        public void handleSaveResult(AsyncTask task, String response) {
            finishTask(ConfiguratorViewModel.this, task, true);

            // A null response posts -1 but still falls through; new JSONObject(null) then throws,
            // so the later -1 repeats.
            if (response == null) {
                saveStatus.m(-1);
            }
            try {
                JSONObject response_ = new JSONObject(response);
                // A response without "status" posts nothing.
                if (response_.has("status"))
                    saveStatus.m(response_.getInt("status"));

            } catch (JSONException e) {
                AppUtils.logException(e);
                saveStatus.m(-1);
            }

        }
    };

    static void finishTask(
            ConfiguratorViewModel configuratorViewModel,
            AsyncTask task, Boolean updateLoading) {
        configuratorViewModel.removeTask(task, updateLoading);
    }

    public ConfiguratorViewModel(Application application) {
        super(application);
    }

    /**
     * Posts only on the first value or a change, so observers do not get repeated equal states.
     */
    private void updateLoading() {
        boolean active = !runningTasks.isEmpty();
        if (ConfiguratorViewModel.loading.f() == null) {
            ConfiguratorViewModel.loading.m(active);
        } else if (ConfiguratorViewModel.loading.f()
                != active) {
            ConfiguratorViewModel.loading.m(active);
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
        // Fetch adds without updating loading, but its removal does update it.
        addTask(task.execute(new String[0]), false);
    }

    public void saveConfigurator(int courseId, CourseStepsData configurator) {
        SaveConfiguratorTask task = new SaveConfiguratorTask(courseId, configurator, saveListener);
        addTask(task.execute(new String[0]), true);
    }
}

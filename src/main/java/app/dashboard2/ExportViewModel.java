/*
 * Starts export and paged training-list requests for a dashboard and publishes their outcomes
 * through static LiveData fields shared by every instance. Each started AsyncTask stays in a list
 * until one of the two listeners removes it, and when tracking is on, busyState follows whether
 * that list is empty. loadTrainings feeds pageState and the current page, requestData feeds
 * exportState, and exportTrainings hands a download URL to AppUtils.downloadFile without starting
 * any task.
 */
package app.dashboard2;

import android.app.Application;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.ArrayList;
import java.util.List;

public class ExportViewModel extends AndroidViewModel {
    /**
     * Static, so a value posted here reaches observers of any ExportViewModel; 0 is posted when a
     * page task reports onResult or a text task fails.
     */
    public static final MutableLiveData<Integer> loadingState = new MutableLiveData<>();
    public static final MutableLiveData<Boolean> busyState = new MutableLiveData<>();
    public static final MutableLiveData<TrainingPage> pageState = new MutableLiveData<>();
    public static final MutableLiveData resultState = new MutableLiveData();
    public static final MutableLiveData<String> exportState = new MutableLiveData<>();

    private int currentPage;

    /**
     * Tasks still running; whether it is empty decides the busy flag.
     */
    private List tasks;
    /**
     * Set by the latest load or request call and used by every later add and remove, including
     * removals of tasks started under an earlier setting.
     */
    private boolean trackLoading;

    public ExportViewModel(Application application) {
        super(application);
        tasks = new ArrayList();
    }

    /**
     * Listener for CourseTotalsTask: onResultWithOffset stores the page number and posts the page,
     * while onResult only removes the task and posts 0 to loadingState.
     */
    private IndexedResultListener callback = new IndexedResultListener() {

        @Override
        public void onCancelled(AsyncTask task) {
            removeTask(task);
        }

        @Override
        public void onResult(AsyncTask task, Object result) {
            removeTask(task);
            loadingState.postValue(0);
        }

        @Override
        public void onResultWithOffset(AsyncTask task, Object result, int currentPage) {
            handleResult(task, (TrainingPage) result, currentPage);
        }

        public void handleResult(AsyncTask task, TrainingPage page, int currentPage) {
            removeTask(task);
            setCurrentPage(currentPage);
            pageState.postValue(page);
        }
    };

    /**
     * Listener for AcademyTrainingsTask: onText posts the returned string to exportState, and
     * onFailure posts 0 to loadingState.
     */
    private TextResultListener urlCallback = new TextResultListener() {

        @Override
        public void onCancelled(AsyncTask task) {
            removeTask(task);
        }

        @Override
        public void onFailure(AsyncTask task, Object result) {
            removeTask(task);
            loadingState.postValue(0);
        }

        @Override
        public void onText(AsyncTask task, Object result) {
            handleText(task, (String) result);
        }

        public void handleText(AsyncTask task, String result) {
            removeTask(task);
            exportState.postValue(result);
        }
    };

    private void addTask(AsyncTask task) {
        tasks.add(task);
        if (trackLoading) {
            updateBusyState();
        }
    }

    // Publishes the busy flag only when it changes.
    private void updateBusyState() {
        boolean newState = !tasks.isEmpty();
        // A null value means nothing has been posted yet, so the first call always posts.
        if (busyState.getValue() == null) {
            busyState.postValue(newState);
        } else if (busyState.getValue().booleanValue() != newState) {
            busyState.postValue(newState);
        }
    }

    private void removeTask(AsyncTask task) {
        tasks.remove(task);
        if (trackLoading) {
            updateBusyState();
        }
    }

    public void exportTrainings(int membersType, int academyId, String academyName, String sorting, String search) {
        // For academy "Sales" the file is named "Sales_Trainings" and saved with the xlsx
        // extension.
        String fileName = academyName + "_Trainings";
        // sorting is added to the URL as given; search is URL-encoded.
        String url = AppUtils.baseUrl + "common/exports/exportsHandler.php?membersType=" + membersType + "&action=getAcademyTrainings&page=dashboard&sorting=" + sorting + "&search=" + Uri.encode(search) + "&academyId=" + academyId;
        AppUtils.downloadFile(Application_Schoox.getContext(), url, fileName, "xlsx", true);
    }

    public void loadTrainings(int academyId, int selTab, String sorting, String category, int currentPage, String search, boolean trackLoading) {
        this.trackLoading = trackLoading;
        // execute returns the task itself, so the object added here is the same one the callback
        // later removes.
        addTask((new CourseTotalsTask(academyId, selTab, sorting, category, currentPage, search, callback)).execute(new String[0]));
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void requestData(int academyId, String sorting, String search, boolean trackLoading) {
        this.trackLoading = trackLoading;
        addTask((new AcademyTrainingsTask(academyId, sorting, search, urlCallback)).execute(new String[0]));
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }
}

/*
 * Holds the state for loading and exporting curricula. loadCurricula starts a load task and tracks
 * it, the shared callback removes finished tasks and publishes their results, and exportCurricula
 * starts a file download. The LiveData fields are static, so every instance and observer shares
 * them.
 */
package app.curriculum;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CurriculumViewModel extends AndroidViewModel {
    public static final MutableLiveData exportProgress = new MutableLiveData();
    public static final MutableLiveData loading = new MutableLiveData();
    public static final MutableLiveData curriculaResult = new MutableLiveData();
    public static final MutableLiveData exportLive = new MutableLiveData();

    // Members
    private List tasks = new ArrayList<AsyncTask>();
    private boolean loadMore;

    private int counter;

    public CurriculumViewModel(Application application) {
        super(application);
    }

    @Override
    protected void onCleared() {
        // Iterates over a copy, so removals caused by cancellation do not change the list being
        // walked.
        for (Object task : new ArrayList<Object>(tasks)) {
            ((AsyncTask) task).cancel(true);
        }
        super.onCleared();
    }

    /**
     * Each outcome first removes its task so the loading flag can be recomputed; only errors reset
     * exportProgress to 0.
     */
    private CurriculumLoadCallback taskListener = new CurriculumLoadCallback() {
        @Override
        public void onError(AsyncTask groupTask, Object error) {
            removeTask(CurriculumViewModel.this, groupTask);

            CurriculumViewModel.exportProgress.postValue(0);
        }

        @Override
        public void onCancelled(AsyncTask groupTask) {
            removeTask(CurriculumViewModel.this, groupTask);
        }

        @Override
        public void onLoaded(AsyncTask task, Object result, int counter) {
            handleLoaded(task, (CurriculaPage) result, counter);

        }

        // The counter is stored before posting, so an observer of curriculaResult that calls
        // getCounter sees the new value.
        public void handleLoaded(AsyncTask curriculumTask, CurriculaPage CurriculumPage, int returnedCounter) {
            removeTask(CurriculumViewModel.this, curriculumTask);

            setCounter(returnedCounter);

            curriculaResult.postValue(CurriculumPage);
        }
    };

    static void removeTask(CurriculumViewModel unitsViewModel, AsyncTask task) {
        unitsViewModel.removeTask(task);
    }

    /**
     * The loading flag is raised here only for load-more requests.
     */
    private void addTask(AsyncTask task) {
        tasks.add(task);

        if (loadMore) {
            updateLoadingUI();
        }
    }

    /**
     * Posts only when the flag is unset or differs from the new state, which avoids repeat
     * notifications for the same state.
     */
    private void updateLoadingUI() {
        boolean isLoading = !tasks.isEmpty();

        if (CurriculumViewModel.loading.getValue() == null) {
            CurriculumViewModel.loading.postValue(isLoading);
        } else if ((Boolean) CurriculumViewModel.loading.getValue() != isLoading) {
            CurriculumViewModel.loading.postValue(isLoading);
        }
    }

    private void removeTask(AsyncTask task) {
        tasks.remove(task);

        // Also runs while loading is true. A spinner raised by a load-more call is therefore
        // cleared even if the latest call set loadMore to false.
        if (loadMore || Boolean.TRUE.equals(CurriculumViewModel.loading.getValue())) {
            updateLoadingUI();
        }
    }

    /**
     * The file is named after the title, so "Sales" gives "Sales_Curriculum" with the xlsx
     * extension. The URL carries membersType, status and academyId as query parameters.
     */
    public void exportCurricula(int membersType, int academyId, String tilte, String status) {
        String fileName = tilte + "_Curriculum";
        String url = AppUtils.baseUrl +
                "common/exports/exportsHandler.php?membersType=" +
                membersType +
                "&action=getCurricula&page=dashboard&status=" +
                status + "&academyId=" +
                academyId;

        AppUtils.downloadFile(Application_Schoox.getAppContext(), url, fileName, "xlsx", true);
    }

    public void loadCurricula(int membersType, int academyId, int unitId, String status, String curriculumSorting, int sortingType, String search, int memberId, boolean loadMore) {
        // Set before addTask, which reads it to decide whether to update the loading flag. execute
        // returns the task itself, so the task is tracked after it has started.
        this.loadMore = loadMore;

        addTask(new CurriculaLoadTask(membersType, academyId, unitId,status, curriculumSorting, sortingType, search, memberId, taskListener).execute(new String[0]));
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}

/*
 * Runs two kinds of background dashboard requests, a paged report and its settings detail. Results
 * reach observers through LiveData: report, detail, resultCode for failures and loading for
 * activity. Both loaders record their task in the shared pendingTasks list and store the
 * autoRefresh flag they are given. The last load call overwrites that flag for every task still
 * running. The flag decides whether starting a task and a successful report update the loading
 * state. Errors, cancellations and detail results always update it.
 */
package app.member.dashboard;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import app.dashboard3.DashboardTasks;
import app.dashboard3.SettingsResponse;

public class ReportViewModel extends AndroidViewModel
{
    private List pendingTasks = new ArrayList();
    /**
     * The last value posted to loading, or null before the first post. It lets the flag be posted
     * only when it changes.
     */
    private Boolean lastPostedLoading;
    public MutableLiveData<Integer> resultCode = new MutableLiveData<>();
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    public MutableLiveData<PagedResult> report = new MutableLiveData<>();
    public MutableLiveData<SettingsResponse> detail = new MutableLiveData<>();
    public MutableLiveData<AbstractRecord> extras = new MutableLiveData<>();
    /**
     * Taken from the int that the report callback passes with each result. Callers can also set it
     * directly.
     */
    private int currentPage;
    /**
     * Shared by both loaders. It is read when a task starts and when a report arrives, so it
     * reflects the latest load call and not the one that started the task.
     */
    private boolean autoRefresh;

    public ReportViewModel(Application application) {
            super(application);
    }

    private DashboardTasks.CategoryCallback reportListener = new DashboardTasks.CategoryCallback() {
            @Override
            public void onSuccess(AsyncTask task, Object result, int extras) {
                    handleReport(task, (PagedResult) result, extras);
            }

            @Override
            public void onError(AsyncTask task, Object result) {
                    onTaskFinished(task);
                    resultCode.postValue(0);
            }

            @Override
            public void onCancelled(AsyncTask task) {
                    onTaskFinished(task);
            }

            public void handleReport(AsyncTask task, PagedResult result, int extrasCount) {

                    // The task is removed directly instead of through onTaskFinished. With
                    // autoRefresh false, the loading flag is left as it was.
                    pendingTasks.remove(task);
                    if (autoRefresh)
                        updateLoadingState();


                    // The callback's extra int is stored as the current page before the report is
                    // posted.
                    currentPage = extrasCount;
                    report.postValue(result);
            }
    };

    private DashboardTasks.SaveCallback detailListener = new DashboardTasks.SaveCallback() {

            public void handleDetail(AsyncTask task, SettingsResponse stats) {
                    onTaskFinished(task);
                    detail.postValue(stats);
            }

            @Override
            public void onSuccess(AsyncTask task, Object result) {
                    handleDetail(task, (SettingsResponse) result);
            }

            @Override
            public void onError(AsyncTask task, Object result) {
                    onTaskFinished(task);
                    // A failure of either request posts the same resultCode of 0.
                    resultCode.postValue(0);
            }

            @Override
            public void onCancelled(AsyncTask task) {
                    onTaskFinished(task);
            }
    };


    private void addTask(AsyncTask task) {
            pendingTasks.add(task);
            // With autoRefresh false, starting a task does not post loading true.
            if (autoRefresh)
                updateLoadingState();
    }

    private void updateLoadingState() {
            boolean isLoading = !pendingTasks.isEmpty();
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




    public void loadReport(int reportId, int groupId, long dateFrom, int mode, int due, String searchText, String year, String countries,
                           int sectorId, int skip, boolean ascending, boolean completed, boolean autoRefresh) {
            this.autoRefresh = autoRefresh;
            // The CurriculumTask constructor takes its arguments in a different order from this
            // method; for example, skip comes third. Keep the two aligned when editing either.
            addTask(new DashboardTasks.CurriculumTask(reportId, groupId, skip, dateFrom, mode, ascending, reportListener, completed, sectorId, countries, due, searchText, year).execute());
    }


    public int getCurrentPage() {
        return currentPage;
    }

    public void loadDetail(int reportId, int groupId, long dateFrom, String searchText, int mode, boolean ascending, boolean completed, boolean autoRefresh) {
            this.autoRefresh = autoRefresh;
            // The detail request is recorded in the same pendingTasks list as report requests, so
            // both count toward loading.
            addTask(new DashboardTasks.SettingsTask(reportId, groupId, dateFrom, searchText, mode, ascending, completed, detailListener).execute());
    }


    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }


}

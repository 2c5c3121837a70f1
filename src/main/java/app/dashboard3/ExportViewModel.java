/*
 * Runs dashboard exports and loads for a screen and reports through LiveData. loadDashboard starts
 * a DashboardTasks.GetRequestTask and records it in tasks; the shared callback removes it again on
 * success, error or cancel, and each change recomputes loadingLive. Success posts the
 * ProgressSummary to exportLive and error posts 0 to progressLive. exportPerson skips this
 * tracking and hands a URL straight to AppUtils.downloadFile.
 */
package app.dashboard3;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.stats.ProgressSummary;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;

import java.util.ArrayList;
import java.util.List;

public class ExportViewModel extends AndroidViewModel {

    private List tasks;
    public MutableLiveData<ProgressSummary> exportLive;
    public MutableLiveData<Integer> progressLive;
    public MutableLiveData<Boolean> loadingLive;

    public ExportViewModel(Application app) {
        super(app);
        this.tasks = new ArrayList();
        this.exportLive = new MutableLiveData<>();
        this.progressLive = new MutableLiveData<>();
        this.loadingLive = new MutableLiveData<>();
    }
    
    /**
     * Receives the task already executing, since execute returns the started task.
     */
    private void addTask(AsyncTask task) {
        tasks.add(task);
        this.updateLoading();
    }
    
    /**
     * loadingLive is true while any task is tracked; it is posted the first time and afterwards
     * only when it differs from the current value.
     */
    private void updateLoading() {
        boolean active = !tasks.isEmpty();
        if (loadingLive.getValue() == null) {

            loadingLive.postValue(active);
        } else {

            if (loadingLive.getValue() != active) {

                loadingLive.postValue(active);
            }
        }
    }
    
    private void removeTask(AsyncTask task) {
        tasks.remove(task);
        this.updateLoading();
    }
    
    private DashboardTasks.ObjectCallback taskCallback = new DashboardTasks.ObjectCallback() {

        @Override
        public void onError(AsyncTask task, Object result) {

            ExportViewModel.this.removeTask(task);


            ExportViewModel.this.progressLive.postValue(0);
        }

        @Override
        public void onCancelled(AsyncTask task) {

            ExportViewModel.this.removeTask(task);
        }

        @Override
        public void onSuccess(AsyncTask task, Object result) {

            this.handleSummary(task, (ProgressSummary) result);
        }

        public void handleSummary(final AsyncTask task, final ProgressSummary summary) {

            ExportViewModel.this.removeTask(task);


            ExportViewModel.this.exportLive.postValue(summary);
        }
    };

    public void exportPerson(int dashType, int academyId, long userId, String name, boolean compliance) {

        // The file is saved as the given name plus "_user_info", with extension xlsx.
        name = name + "_user_info";

        String url = AppUtils.baseUrl + "common/exports/exportsHandler.php?membersType=" + dashType + "&action=getPerson&page=dashboard&academyId=" + academyId + "&userId=" + userId;


        
        // The compliance export uses page compliance_dashboard and adds itemStatus=5 and
        // past=false to the same query.
        if (compliance) url = AppUtils.baseUrl + "common/exports/exportsHandler.php?membersType=" + dashType + "&action=getPerson&page=compliance_dashboard&academyId=" + academyId + "&userId=" + userId + "&itemStatus=" + 5 + "&past=" + false;
        AppUtils.downloadFile(Application_Schoox.getAppContext(), url, name, "xlsx", true);
    }

    public void loadDashboard(int academyId, long userId, String courseFilter, String lpFilter, int hideExams, int dashboardType) {
        
        // A dashboardType of 4 sends compliance=1, any other value sends 0. The filter strings go
        // into the query as given.
        boolean compliance = dashboardType == 4;
        this.addTask(new DashboardTasks.GetRequestTask(dashboardType, taskCallback).execute(AppUtils.baseUrl + "mobile/dashboard.php?action=get_member_general_dashboard&acadId=" + academyId + "&userId=" + userId + "&status=" + courseFilter + "&past=" + lpFilter + "&showInvisibleExams=" + hideExams + "&compliance=" + (compliance ? 1 : 0)));
    }
}

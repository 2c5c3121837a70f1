/*
 * Exports exam data in two ways: page by page through background load tasks, or as one xlsx file
 * download. loadExport starts a task bound to the shared listener. The listener removes the task,
 * stores the reported count and posts the page to result, or on failure posts 0 to exportDone. The
 * list of pending tasks drives the loading flag, which is recomputed on add only when the latest
 * call asked for loading. The LiveData fields are static, so every instance and observer shares
 * them.
 */
package app.dashboard.exam;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ExportViewModel extends AndroidViewModel {

    /**
     * Static, so a second instance of this view model posts to the same observers as the first.
     */
    public static final MutableLiveData loading = new MutableLiveData();
    public static final MutableLiveData result = new MutableLiveData();
    public static final MutableLiveData progress = new MutableLiveData();
    public static final MutableLiveData exportDone = new MutableLiveData();
    /**
     * Total reported with the most recent successful page; it stays 0 until one arrives.
     */
    private int count;
    private boolean showLoading;
    private List tasks = new ArrayList();

    /**
     * Every outcome except success removes its task before anything is posted, so a later loading
     * update reflects only the work still pending.
     */
    private ExamsLoadListener listener = new ExamsLoadListener() {
        @Override
        public void onCancelled(AsyncTask asyncTask) {
            ExportViewModel.this.removeTask(asyncTask);
        }

        @Override
        public void onFailure(AsyncTask asyncTask, Object data) {
            ExportViewModel.this.removeTask(asyncTask);
            ExportViewModel.exportDone.postValue(0);
        }

        @Override
        public void onSuccess(AsyncTask asyncTask, Object data, int count) {
            // The data is cast to ExamsPage, so a payload of any other type throws
            // ClassCastException here.
            onPage(asyncTask, (ExamsPage) data, count);
        }

        public void onPage(AsyncTask asyncTask, ExamsPage examsPage, int count) {
            ExportViewModel.this.removeTask(asyncTask);
            ExportViewModel.this.setCount(count);
            ExportViewModel.result.postValue(examsPage);
        }
    };

    public ExportViewModel(Application application) {
        super(application);
    }

    private void addTask(AsyncTask asyncTask) {
        this.tasks.add(asyncTask);
        if (this.showLoading) {
            updateLoadingState();
        }
    }

    // Publishes whether any task is still pending, only when that state changes.
    private void updateLoadingState() {
        boolean busy = !this.tasks.isEmpty();
        // getValue is null until the first post lands, so the first update always posts.
        if (loading.getValue() == null) {
            loading.postValue(busy);
        } else if (((Boolean) loading.getValue()).booleanValue() != busy) {
            loading.postValue(Boolean.valueOf(busy));
        }
    }

    private void removeTask(AsyncTask asyncTask) {
        this.tasks.remove(asyncTask);
        // The state is also recomputed while loading shows true, so a spinner turned on by an
        // earlier call still clears. Example: a load with showLoading true posts true, then a load
        // with false runs; when both tasks finish the list is empty and false is posted.
        if (this.showLoading || Boolean.TRUE.equals(loading.getValue())) {
            updateLoadingState();
        }
    }

    public void exportExams(int membersType, int academyId, String fileName) {
        // Example: fileName "Report" gives the title "Report_Exams".
        String title = fileName + "_Exams";
        // Only membersType and academyId go into the query; none of loadExport's filters reach
        // this URL.
        String url = AppUtils.baseUrl + "common/exports/exportsHandler.php?membersType=" + membersType + "&action=getExams&page=dashboard&academyId=" + academyId;
        Context context = Application_Schoox.getAppContext();
        AppUtils.downloadFile(context, url, title, "xlsx", true);
    }

    public void loadExport(int academyId, int categoryId, int type, String sortBy, String compliance, int start, String search, boolean showLoading) {
        // This overwrites the flag from any earlier call and governs the add and remove updates
        // that follow.
        this.showLoading = showLoading;
        ExamsLoadTask examsLoadTask = new ExamsLoadTask(academyId, categoryId, type, sortBy, compliance, start, search, this.listener);
        // execute returns the task itself, and removeTask later matches that same object.
        addTask(examsLoadTask.execute(new String[0]));
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

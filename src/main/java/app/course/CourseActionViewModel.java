/*
 * Runs two kinds of background course requests and exposes their outcomes through LiveData fields
 * that a screen observes. Each start method builds a DashboardTasks task, executes it and records
 * it in runningTasks through addTask. The matching callback later removes it and posts the
 * response, so the size of that shared list drives the loading flag. Course updates answer through
 * taskCallback into resultLiveData along with a stored result code, while progress updates answer
 * through courseCallback into extraLiveData. A failure from either callback posts 0 to
 * progressLiveData.
 */
package app.course;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import app.dashboard3.DashboardTasks;
import app.dashboard3.SettingsResponse;

public class CourseActionViewModel extends AndroidViewModel {

    /**
     * Tasks started here and not yet reported back; empty means not loading. It holds the objects
     * returned by execute, which are the task instances the callbacks later receive.
     */
    private List runningTasks = new ArrayList();
    /**
     * Result code from the latest successful course update; it is overwritten on each success and
     * left unchanged on errors or cancellation.
     */
    private int resultCode;

    /**
     * Receives 0 whenever either callback reports an error.
     */
    public MutableLiveData progressLiveData = new MutableLiveData();
    public MutableLiveData loadingLiveData = new MutableLiveData();
    /**
     * Receives the CompletionsResponse of each successful course update, posted after resultCode
     * is set.
     */
    public MutableLiveData resultLiveData = new MutableLiveData();
    public MutableLiveData secondaryLiveData = new MutableLiveData();
    /**
     * Receives the SettingsResponse of each successful progress update.
     */
    public MutableLiveData extraLiveData = new MutableLiveData();


    public CourseActionViewModel(Application application) {
        super(application);
    }

    /**
     * Callback for course update tasks; every outcome takes the task out of runningTasks, and only
     * success publishes data.
     */
    private DashboardTasks.FlaggedListCallback taskCallback = new DashboardTasks.FlaggedListCallback() {
        @Override
        public void onError(AsyncTask task, Object data) {
            removeTask(task);
            // Only the fact of failure reaches observers; the error payload is not forwarded.
            progressLiveData.postValue(0);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            // Cancellation only drops the task; nothing is posted apart from a possible change of
            // the loading flag.
            removeTask(task);
        }

        @Override
        public void onSuccess(AsyncTask task, Object data, int result, boolean resetProgress) {
            // The payload is cast to CompletionsResponse, so a course task must report that type
            // on success.
            handleResult(task, (CompletionsResponse) data, result, resetProgress);

        }

        public void handleResult(AsyncTask task, CompletionsResponse completionsResponse, int result, boolean resetProgress) {
            // Removed directly, without going through removeTask, so the loading flag is only
            // republished when resetProgress is set or no tasks remain.
            runningTasks.remove(task);
            if (resetProgress || runningTasks.isEmpty())
                updateLoadingState();
            // Stored before the post, so an observer reacting to resultLiveData can already read
            // it through getResultCode.
            setResultCode(result);
            resultLiveData.postValue(completionsResponse);
        }
    };


    /**
     * Registers a started task; the loading flag is published at once only when resetProgress is
     * true, otherwise it stays as it was until a later update recomputes it.
     */
    private void addTask(AsyncTask task, boolean resetProgress) {
        runningTasks.add(task);
        if (resetProgress)
            updateLoadingState();
    }

    /**
     * Used by the error and cancel paths of both callbacks and by progress success, which all
     * republish the loading state.
     */
    private void removeTask(AsyncTask task) {
        runningTasks.remove(task);
        updateLoadingState();
    }

    // Publishes the loading flag only when it changes
    private void updateLoadingState() {
        boolean isLoading = !runningTasks.isEmpty();
        // The first call posts unconditionally because there is no earlier value to compare
        // against. getValue sees only values already delivered on the main thread, so a value
        // still queued by postValue is not taken into account here.
        if (loadingLiveData.getValue() == null)
            loadingLiveData.postValue(isLoading);
        else if (((boolean)loadingLiveData.getValue()) != isLoading){
            loadingLiveData.postValue(isLoading);
        }
    }

    /**
     * Starts a course update; isAcceptEquivalent also serves as the resetProgress argument of
     * addTask, so only those starts publish the loading flag immediately. The arguments reach
     * CoursesTask in that constructor's own order, not this method's.
     */
    public void startCourseUpdate(int num, int acadId, long expirationDate, int courseProgress, int timeCourseProgress, int pastProgress, int originalProgress, String totalCourseTime, String totalTimeFormat, String lastProgress, int retakesCompletionsCount, int totalCourseTimeSec, boolean completeByAdmin, boolean maintainProgress, boolean isAcceptEquivalent) {

        addTask(new DashboardTasks.CoursesTask(num, acadId, totalCourseTimeSec, expirationDate, courseProgress, completeByAdmin,
                taskCallback, maintainProgress, retakesCompletionsCount, isAcceptEquivalent, lastProgress, timeCourseProgress,
                pastProgress, originalProgress, totalCourseTime, totalTimeFormat).execute(new String[0]), isAcceptEquivalent);

    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Starts a progress update whose result arrives through courseCallback; retired decides
     * whether the loading flag is published when the task starts.
     */
    public void startProgressUpdate(int num, int acadId, long time, String score, int status, boolean flag, boolean asEquivalent, boolean retired) {
        DashboardTasks.SettingsTask progressTask = new DashboardTasks.SettingsTask(num, acadId, time, score, status, flag, asEquivalent, courseCallback);
        addTask(progressTask.execute(new String[0]), retired);
    }

    /**
     * Callback for progress update tasks; success, error and cancel each remove the task and
     * republish the loading flag.
     */
    private DashboardTasks.SaveCallback courseCallback = new DashboardTasks.SaveCallback() {
        @Override
        public void onError(AsyncTask task, Object data) {
            removeTask(task);
            progressLiveData.postValue(0);
        }

        @Override
        public void onCancelled(AsyncTask task) {
            removeTask(task);
        }

        @Override
        public void onSuccess(AsyncTask task, Object data) {
            // The cast requires SettingsTask to report a SettingsResponse on success.
            handleResult(task, (SettingsResponse) data);

        }

        public void handleResult(AsyncTask task, SettingsResponse settingsResponse) {
            removeTask(task);
            extraLiveData.postValue(settingsResponse);
        }
    };


}

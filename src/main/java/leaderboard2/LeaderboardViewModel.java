/*
 * Holds leaderboard data for the UI and starts the background loads that fill it. loadLeaderboard
 * and loadLearnerLeaderboard register each started task in pendingTasks, and their callbacks
 * remove it on success, failure or cancellation, keeping hasPendingTasks in step.
 * startFilteredLoad skips that list and reports progress through isLoading instead. Results land
 * in leaderboardResults or learnerResults, and every failure posts 0 to errorCode.
 */
package leaderboard2;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import core.schoox.leaderboard.LeaderboardResponse;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardViewModel extends AndroidViewModel {
    /**
     * Both general and filtered loads write here, so observers see whichever finishes last.
     */
    public MutableLiveData leaderboardResults;
    public MutableLiveData learnerResults;
    public MutableLiveData hasPendingTasks;
    public MutableLiveData isLoading;
    public MutableLiveData errorCode;

    /**
     * Only loads started through loadLeaderboard or loadLearnerLeaderboard are tracked here.
     */
    private List pendingTasks;
    /**
     * Last value posted to hasPendingTasks. It stays null until the first post, so the first add
     * or remove always posts.
     */
    private Boolean postedPending;
    private LeaderboardCallback leaderboardCallback;
    private LeaderboardCallback filteredCallback;
    private LeaderboardCallback learnerCallback;

    public LeaderboardViewModel(Application application) {
        super(application);
        this.pendingTasks = new ArrayList<AsyncTask>();

        this.leaderboardResults = new MutableLiveData();
        this.learnerResults = new MutableLiveData();
        this.hasPendingTasks = new MutableLiveData();
        this.isLoading = new MutableLiveData();
        this.errorCode = new MutableLiveData();

        // The task is removed on every outcome, not just on success, so hasPendingTasks can fall
        // back to false after an error or a cancel.
        this.leaderboardCallback = new LeaderboardCallback() {
            @Override
            public void onFailure(AsyncTask task, Object response) {
                removePendingTask(task);
                errorCode.postValue(0);
            }
            @Override
            public void onTaskCancelled(AsyncTask task) {
                removePendingTask(task);
            }
            @Override
            public void onSuccess(AsyncTask task, Object response) {
                deliverResult(task, (LeaderboardResponse) response);
            }
            public void deliverResult(AsyncTask task, LeaderboardResponse award) {
                removePendingTask(task);
                leaderboardResults.postValue(award);
            }
        };
        // Filtered loads report progress through isLoading instead of hasPendingTasks
        this.filteredCallback = new LeaderboardCallback() {
            @Override
            public void onFailure(AsyncTask task, Object response) {
                isLoading.postValue(false);
                errorCode.postValue(0);
            }
            @Override
            public void onTaskCancelled(AsyncTask task) {
                isLoading.postValue(false);
            }
            @Override
            public void onSuccess(AsyncTask task, Object response) {
                deliverResult(task, (LeaderboardResponse) response);
            }
            public void deliverResult(AsyncTask task, LeaderboardResponse award) {
                isLoading.postValue(false);
                leaderboardResults.postValue(award);
            }
        };
        // Same bookkeeping as leaderboardCallback, but results go to learnerResults, so learner
        // loads and general loads do not overwrite each other.
        this.learnerCallback = new LeaderboardCallback() {
            @Override
            public void onFailure(AsyncTask task, Object response) {
                removePendingTask(task);
                errorCode.postValue(0);
            }
            @Override
            public void onTaskCancelled(AsyncTask task) {
                removePendingTask(task);
            }
            @Override
            public void onSuccess(AsyncTask task, Object response) {
                deliverResult(task, (LeaderboardResponse) response);
            }
            public void deliverResult(AsyncTask task, LeaderboardResponse award) {
                removePendingTask(task);
                learnerResults.postValue(award);
            }
        };
    }

    /**
     * Posts only when the list flips between empty and non-empty. For example, starting two loads
     * back to back posts true once, on the first.
     */
    private void addPendingTask(AsyncTask asyncTask) {
        pendingTasks.add(asyncTask);
        boolean isPendingResponse = pendingTasks.size() > 0;

        if(postedPending == null) {
            hasPendingTasks.postValue(isPendingResponse);
            postedPending = isPendingResponse;
        } else {
            if((boolean) postedPending != isPendingResponse) {
                hasPendingTasks.postValue(isPendingResponse);
                postedPending = isPendingResponse;
            }
        }
    }
    /**
     * Removing one of two tasks posts nothing, and removing the last one posts false.
     */
    private void removePendingTask(AsyncTask asyncTask) {
        pendingTasks.remove(asyncTask);
        boolean isPendingResponse = pendingTasks.size() > 0;

        if(postedPending == null) {
            hasPendingTasks.postValue(isPendingResponse);
            postedPending = isPendingResponse;
        } else {
            if((boolean) postedPending != isPendingResponse) {
                hasPendingTasks.postValue(isPendingResponse);
                postedPending = isPendingResponse;
            }
        }
    }

    /**
     * id is the unit: -1 gives the 'academy' filter and any other id gives 'perUnit', and a
     * positive id is also sent as unitId. The category is fixed at -1, which LeaderboardTask sends
     * as 0.
     */
    public void loadLearnerLeaderboard(long leaderboardId, long academyId, long userId, long id) {
        String filter = id == -1 ? "academy" : "perUnit";
        LeaderboardTask task = new LeaderboardTask(leaderboardId, academyId, userId,  "learner", "categories", "all", -1, filter, 0, id, learnerCallback);
        // execute() returns this same task, which is the object the callbacks later hand back for
        // removal.
        addPendingTask(task.execute());
    }

    /**
     * id is the category and unitId the unit, with -1 meaning none for each. For example, id 5 and
     * unitId -1 send view 'categories', categoryId 5 and filter 'academy'.
     */
    public void loadLeaderboard(long leaderboardId, long academyId, long userId, long id, long aboveId, long unitId, String type, String period) {
        String view = id == -1 ? "general" : "categories";
        String filter = unitId == -1 ? "academy" : "perUnit";
        LeaderboardTask task = new LeaderboardTask(leaderboardId, academyId, userId, type, view, period, id, filter, aboveId, unitId, leaderboardCallback);
        addPendingTask(task.execute());
    }

    public void startFilteredLoad(long leaderboardId, long academyId, long userId, long categoryId, long aboveId, long unitId, String type, String period) {
        String view = categoryId == -1 ? "general" : "categories";
        String filter = unitId == -1 ? "academy" : "perUnit";
        new LeaderboardTask(leaderboardId, academyId, userId, type, view, period, categoryId, filter, aboveId, unitId, filteredCallback).execute();
        isLoading.postValue(true);
    }
}

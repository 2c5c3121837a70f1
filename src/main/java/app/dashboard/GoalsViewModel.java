/*
 * Runs dashboard requests as background tasks and exposes their outcome to observers through three
 * LiveData fields: the parsed MembersDashboard, an error code and a loading flag. syncGoals sends
 * the filter selection and, on success, turns the JSON reply into a MembersDashboard. loadAndSync
 * first runs a request against a given url and starts syncGoals with the filters saved in
 * pendingSync only when that request succeeds. All publishing goes through postValue, which hands
 * the value to the main thread, so the task callbacks may run on any thread.
 */
package app.dashboard;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.filter.FilterSelection;
import app.stats.MembersDashboard;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

import org.json.JSONObject;

public class GoalsViewModel extends AndroidViewModel {

    public MutableLiveData<MembersDashboard> syncResult = new MutableLiveData<>();
    public MutableLiveData<Integer> syncErrorCode = new MutableLiveData<>();
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * Written by loadAndSync and read in its success callback. A later call made before that
     * callback fires replaces the filters that the earlier chain will sync with.
     */
    private FilterSelection pendingSync; // holds filters between calls

    public GoalsViewModel(Application application) {
        super(application);
    }

    public void syncGoals(FilterSelection filters) {
        GeneralDashboardTask taskSync = new GeneralDashboardTask(filters, new ApiService.ApiTaskListener() {
            @Override
            public void onSuccess(JSONObject result) {
                AppUtils.log("sync progress:" + result.toString());
                MembersDashboard membersDashboard = MembersDashboard.fromJson(result);
                syncResult.postValue(membersDashboard);
            }

            @Override
            public void onError(String message) {
                // Every failure posts the same code 0, and the message text is not kept.
                syncErrorCode.postValue(0);
            }

            @Override
            public void onStart() {
                loading.postValue(true);
            }

            @Override
            public void onFinish() {
                loading.postValue(false);
            }
        });
        taskSync.execute();
    }


    public void loadAndSync(String url, FilterSelection filters) {
        this.pendingSync = filters; // store filters
        EmployeesStatsTask employeesStatsTask = new EmployeesStatsTask(url, new ApiService.ApiTaskListener() {
            @Override
            public void onSuccess(JSONObject result) {
                syncGoals(pendingSync);
            }

            @Override
            public void onError(String message) {
                syncErrorCode.postValue(0);
            }

            @Override
            public void onStart() {
                loading.postValue(true);
            }

            @Override
            public void onFinish() {
                loading.postValue(false);
            }
        });
        employeesStatsTask.execute();
    }

}

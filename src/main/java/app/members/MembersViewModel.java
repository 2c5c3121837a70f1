/*
 * Loads two kinds of member reports for a dashboard. requestActivityMembers and
 * requestPeriodMembers each turn their filter arguments into a string map and post it to their own
 * source. switchMap then runs fetchMembers or fetchPeriodMembers for the newest map, which starts
 * a background task and feeds a LiveData. That LiveData first gets a placeholder marked selected
 * while loading, then the parsed result or an error result. The two pipelines share no state, so
 * activity and period requests can run at the same time.
 */
package app.members;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import app.dashboard.model.MemberResult;
import app.dashboard.model.TeamReport;

import core.schoox.utils.ApiService;

import java.util.HashMap;

import onboarding.OnBoardingRepository;

import org.json.JSONObject;

public class MembersViewModel extends AndroidViewModel {

    /**
     * Each source holds the latest request map; posting a new one makes switchMap drop the
     * LiveData of the previous request, so late results of an older request are not delivered.
     */
    private final MutableLiveData periodSource = new MutableLiveData<>();
    private final MutableLiveData membersSource = new MutableLiveData<>();
    public final LiveData periodMembers;
    public final LiveData allMembers;

    public MembersViewModel(Application application) {
        super(application);
        // These lambdas run only while periodMembers or allMembers has an active observer.
        periodMembers = Transformations.switchMap(periodSource, params -> loadPeriodMembers((HashMap) params));
        allMembers = Transformations.switchMap(membersSource, params -> loadMembers((HashMap) params));
    }

    private LiveData fetchMembers(HashMap params) {
        final MutableLiveData liveData = new MutableLiveData<>();
        // onStart emits an empty MemberResult with selected true, and onSuccess or onError then
        // replaces it with a result whose selected is false.
        ApiService.ApiTaskListener taskListener = new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                MemberResult loader = new MemberResult();
                loader.setSelected(true);
                liveData.setValue(loader);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject result) {
                // Reads the "data" object of the response; if it is missing, MemberResult.parse
                // receives null.
                MemberResult memberResult = MemberResult.parse(result.optJSONObject("data"));
                memberResult.setSelected(false);
                liveData.setValue(memberResult);
            }

            @Override
            public void onError(String errorMessage) {
                MemberResult memberResult = new MemberResult();
                memberResult.setSelected(false);
                // The error result carries position -1000, a fixed label and selected false, which
                // set it apart from the loading placeholder.
                memberResult.setPosition(-1000);
                memberResult.setLabel("Communication with server failed");
                liveData.setValue(memberResult);
            }
        };
        OnBoardingRepository.ActivityDashboardTask task = new OnBoardingRepository.ActivityDashboardTask(params, taskListener);
        task.execute();
        return liveData;
    }

    private LiveData fetchPeriodMembers(HashMap params) {
        final MutableLiveData liveData = new MutableLiveData<>();
        ApiService.ApiTaskListener taskListener = new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                TeamReport teamReport = new TeamReport();
                teamReport.setSelected(true);
                liveData.setValue(teamReport);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(JSONObject result) {
                // Unlike the member path, selected is not changed here, so it keeps whatever value
                // TeamReport.parse gives it.
                TeamReport teamReport = TeamReport.parse(result.optJSONObject("data"));
                liveData.setValue(teamReport);
            }

            @Override
            public void onError(String errorMessage) {
                TeamReport teamReport = new TeamReport();
                teamReport.setSelected(false);
                teamReport.setPosition(-1000);
                teamReport.setLabel("Communication with server failed");
                liveData.setValue(teamReport);
            }
        };
        OnBoardingRepository.ProfileDashboardTask task = new OnBoardingRepository.ProfileDashboardTask(params, taskListener);
        task.execute();
        return liveData;
    }

    private LiveData loadPeriodMembers(HashMap params) {
        // The mapping passes each value through unchanged, so observers see the placeholder and
        // then the final report, in the order emitted.
        return Transformations.map(fetchPeriodMembers(params), result -> asPeriodResult((TeamReport) result));
    }

    private static TeamReport asPeriodResult(TeamReport result) {
        return result;
    }

    private LiveData loadMembers(HashMap params) {
        return Transformations.map(fetchMembers(params), result -> asMemberResult((MemberResult) result));
    }

    private static MemberResult asMemberResult(MemberResult result) {
        return result;
    }

    /**
     * Every argument becomes a string entry, and null strings are stored as null values, which
     * HashMap allows; for example, academyId 12 and isDefaultLoc true give "academy_id" "12" and
     * "allTime" "true".
     */
    public void requestActivityMembers(long academyId, boolean isDefaultLoc, String unitType, String unit, String group, String job, String supervisor, int status, String searchBy, int offset, String activityId, int activityType) {
        HashMap params = new HashMap<>();
        params.put("academy_id", Long.toString(academyId));
        params.put("allTime", Boolean.toString(isDefaultLoc));
        params.put("filters[sType]", unitType);
        params.put("filters[sAboveUnit]", unit);
        params.put("filters[sUnit]", group);
        params.put("filters[sJob]", job);
        params.put("id", supervisor);
        params.put("membersStatus", Integer.toString(status));
        params.put("searchByName", searchBy);
        params.put("offset", Integer.toString(offset));
        params.put("activity_id", activityId);
        params.put("activity_type", Integer.toString(activityType));
        // postValue lets this be called from any thread, but two posts made before the main thread
        // runs collapse into the last one, so only that request is made.
        membersSource.postValue(params);
    }

    public void requestPeriodMembers(long academyId, boolean isDefaultLoc, String unitType, String unit, String group, String job, String supervisor, int status, String searchBy, int offset, int period, boolean calculateUnits) {
        HashMap params = new HashMap<>();
        params.put("academy_id", Long.toString(academyId));
        params.put("allTime", Boolean.toString(isDefaultLoc));
        params.put("filters[sType]", unitType);
        params.put("filters[sAboveUnit]", unit);
        params.put("filters[sUnit]", group);
        params.put("filters[sJob]", job);
        params.put("id", supervisor);
        params.put("membersStatus", Integer.toString(status));
        params.put("searchByName", searchBy);
        params.put("offset", Integer.toString(offset));
        // A period of 0 leaves "selectedPeriod" out of the map; for example, period 3 adds
        // "selectedPeriod" "3".
        if (period != 0)
            params.put("selectedPeriod", Integer.toString(period));
        periodSource.postValue(params);
    }


}

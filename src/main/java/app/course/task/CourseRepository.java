/*
 * Starts the course dashboard's server tasks and turns each task's listener callbacks into a fresh
 * MutableLiveData for that one call. Every fetch method follows one pattern: onStart emits an
 * empty placeholder with selected set to true, and onSuccess emits the parsed response. onError
 * emits a placeholder with selected false, position -1000 and a failure label. Observers tell
 * loading, finished and failed results apart by those fields alone. The class is abstract with
 * only static methods, so it holds no state and no two calls share a LiveData.
 */
package app.course.task;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.dashboard3.StatusResponse;
import app.lecture.DashboardData;
import app.lecture.LectureProgress;

import core.schoox.utils.ApiService;
import core.schoox.utils.ApiResult;
import core.schoox.utils.ListItem;

import java.util.HashMap;

import org.json.JSONObject;

import response.ApiResponse;

/**
 * Every callback uses setValue, which LiveData allows only on the main thread, so ApiTask must
 * deliver onStart, onSuccess and onError there.
 */
public abstract class CourseRepository {

    /**
     * Runs the GET that ForceUnassignTask builds; a successful reply is parsed whole into an
     * ApiResponse.
     */
    public static LiveData<ApiResponse> fetchUnassign(HashMap values) {
        MutableLiveData<ApiResponse> liveData = new MutableLiveData<>();

        ApiService.ApiTaskListener listener = new ApiService.ApiTaskListener() {
            @Override
            public void onSuccess(JSONObject response) {
                ApiResponse dashboardResponse = ApiResponse.fromJson(response);
                liveData.setValue(dashboardResponse);
            }

            @Override
            public void onError(String error) {
                ApiResponse dashboardResponse = new ApiResponse();
                dashboardResponse.setSelected(false);
                // Position -1000, together with selected false and this label, marks a failed call
                // in every fetch method here; the error text passed in is not kept.
                dashboardResponse.setPosition(-1000);
                dashboardResponse.setLabel("Communication with server failed");
                liveData.setValue(dashboardResponse);
            }

            @Override
            public void onStart() {
                ApiResponse dashboardResponse = new ApiResponse();
                // selected true marks the request as in flight until a success or error value
                // replaces it. Only the lecture, completion and unlock successes set selected
                // false explicitly; the other types rely on what fromJson sets.
                dashboardResponse.setSelected(true);
                liveData.setValue(dashboardResponse);
            }

            @Override
            public void onFinish() {

            }
        };

        // The listener is built before execute() is called, and the LiveData is returned at once;
        // values arrive later through the listener.
        new ForceUnassignTask(values, listener).execute();
        return liveData;
    }

    /**
     * Sends the saveCourseSettings body through CompletionDateTask and parses the reply into a
     * StatusResponse.
     */
    public static LiveData<StatusResponse> fetchCourseSettings(JSONObject request) {
        MutableLiveData<StatusResponse> liveData = new MutableLiveData<>();

        ApiService.ApiTaskListener listener = new ApiService.ApiTaskListener() {
            @Override
            public void onSuccess(JSONObject response) {
                StatusResponse dashboardResponse = StatusResponse.fromJson(response);
                liveData.setValue(dashboardResponse);
            }

            @Override
            public void onError(String error) {
                StatusResponse dashboardResponse = new StatusResponse();
                dashboardResponse.setSelected(false);
                dashboardResponse.setPosition(-1000);
                dashboardResponse.setLabel("Communication with server failed");
                liveData.setValue(dashboardResponse);
            }

            @Override
            public void onStart() {
                StatusResponse dashboardResponse = new StatusResponse();
                dashboardResponse.setSelected(true);
                liveData.setValue(dashboardResponse);
            }

            @Override
            public void onFinish() {

            }
        };

        new CompletionDateTask(request, listener).execute();
        return liveData;
    }

    /**
     * Runs UserCourseSettingsTask with the loadCourseStatus body; the parsed CourseCompletion is
     * what the view model's save, unlock and completion calls later send back.
     */
    public static LiveData<CourseCompletion> fetchCourseStatus(JSONObject request) {
        MutableLiveData<CourseCompletion> liveData = new MutableLiveData<>();

        ApiService.ApiTaskListener listener = new ApiService.ApiTaskListener() {
            @Override
            public void onSuccess(JSONObject response) {
                CourseCompletion dashboardResponse = CourseCompletion.fromJson(response);
                liveData.setValue(dashboardResponse);
            }

            @Override
            public void onError(String error) {
                CourseCompletion dashboardResponse = new CourseCompletion();
                dashboardResponse.setSelected(false);
                dashboardResponse.setPosition(-1000);
                dashboardResponse.setLabel("Communication with server failed");
                liveData.setValue(dashboardResponse);
            }

            @Override
            public void onStart() {
                CourseCompletion dashboardResponse = new CourseCompletion();
                dashboardResponse.setSelected(true);
                liveData.setValue(dashboardResponse);
            }

            @Override
            public void onFinish() {

            }
        };

        new UserCourseSettingsTask(request, listener).execute();
        return liveData;
    }

    /**
     * Runs the GET from CourseStepsTask and parses the whole reply into DashboardData.
     */
    public static LiveData<DashboardData> fetchCourseSteps(HashMap values) {
        MutableLiveData<DashboardData> liveData = new MutableLiveData<>();

        ApiService.ApiTaskListener listener = new ApiService.ApiTaskListener() {
            @Override
            public void onSuccess(JSONObject response) {
                DashboardData dashboardResponse = DashboardData.fromJson(response);
                liveData.setValue(dashboardResponse);
            }

            @Override
            public void onError(String error) {
                DashboardData dashboardResponse = new DashboardData();
                dashboardResponse.setSelected(false);
                dashboardResponse.setPosition(-1000);
                dashboardResponse.setLabel("Communication with server failed");
                liveData.setValue(dashboardResponse);
            }

            @Override
            public void onStart() {
                DashboardData dashboardResponse = new DashboardData();
                dashboardResponse.setSelected(true);
                liveData.setValue(dashboardResponse);
            }

            @Override
            public void onFinish() {

            }
        };

        new CourseStepsTask(values, listener).execute();
        return liveData;
    }

    public static LiveData<LectureProgress> fetchLectureComplete(HashMap values) {
        MutableLiveData<LectureProgress> liveData = new MutableLiveData<>();

        ApiService.ApiTaskListener listener = new ApiService.ApiTaskListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // The position comes from the request map, which markLectureComplete always fills
                // with an int's decimal string, so parseInt succeeds. The position is never sent
                // to the server; it only ties the result back to the position the caller passed
                // in.
                LectureProgress dashboardResponse = LectureProgress.fromJson(response,
                        Integer.parseInt((String) values.get("position")));
                // Clearing selected after parsing marks the success and overrides whatever
                // fromJson set there.
                dashboardResponse.setSelected(false);
                liveData.setValue(dashboardResponse);
            }

            @Override
            public void onError(String error) {
                LectureProgress dashboardResponse = new LectureProgress();
                dashboardResponse.setSelected(false);
                dashboardResponse.setPosition(-1000);
                dashboardResponse.setLabel("Communication with server failed");
                liveData.setValue(dashboardResponse);
            }

            @Override
            public void onStart() {
                LectureProgress dashboardResponse = new LectureProgress();
                dashboardResponse.setSelected(true);
                liveData.setValue(dashboardResponse);
            }

            @Override
            public void onFinish() {

            }
        };

        new LectureCompleteTask(values, listener).execute();
        return liveData;
    }

    public static LiveData<ListItem> fetchCompletion(JSONObject request) {
        MutableLiveData<ListItem> liveData = new MutableLiveData<>();

        ApiService.ApiTaskListener listener = new ApiService.ApiTaskListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // The response body is ignored: success emits an empty ApiResult with selected
                // false, so observers learn only that the save finished, not what the server
                // returned.
                ListItem dashboardResponse = new ApiResult();
                dashboardResponse.setSelected(false);
                liveData.setValue(dashboardResponse);
            }

            @Override
            public void onError(String error) {
                ListItem dashboardResponse = new ApiResult();
                dashboardResponse.setSelected(false);
                dashboardResponse.setPosition(-1000);
                dashboardResponse.setLabel("Communication with server failed");
                liveData.setValue(dashboardResponse);
            }

            @Override
            public void onStart() {
                ListItem dashboardResponse = new ApiResult();
                dashboardResponse.setSelected(true);
                liveData.setValue(dashboardResponse);
            }

            @Override
            public void onFinish() {

            }
        };

        // SaveCourseDataTask picks the endpoint from the body's type field.
        new SaveCourseDataTask(request, listener).execute();
        return liveData;
    }

    /**
     * Runs UserCoursesTask with the loadUserCourses body and parses the whole reply into
     * UserEnrollment.
     */
    public static LiveData<UserEnrollment> fetchUserCourses(JSONObject request) {
        MutableLiveData<UserEnrollment> liveData = new MutableLiveData<>();

        ApiService.ApiTaskListener listener = new ApiService.ApiTaskListener() {
            @Override
            public void onSuccess(JSONObject response) {
                UserEnrollment dashboardResponse = UserEnrollment.fromJson(response);
                liveData.setValue(dashboardResponse);
            }

            @Override
            public void onError(String error) {
                UserEnrollment dashboardResponse = new UserEnrollment();
                dashboardResponse.setSelected(false);
                dashboardResponse.setPosition(-1000);
                dashboardResponse.setLabel("Communication with server failed");
                liveData.setValue(dashboardResponse);
            }

            @Override
            public void onStart() {
                UserEnrollment dashboardResponse = new UserEnrollment();
                dashboardResponse.setSelected(true);
                liveData.setValue(dashboardResponse);
            }

            @Override
            public void onFinish() {

            }
        };

        new UserCoursesTask(request, listener).execute();
        return liveData;
    }

    public static LiveData<ListItem> fetchUnlock(JSONObject request) {
        MutableLiveData<ListItem> liveData = new MutableLiveData<>();

        ApiService.ApiTaskListener listener = new ApiService.ApiTaskListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // As in fetchCompletion, a success carries no server data; observers see only that
                // the unlock call finished or failed.
                ListItem dashboardResponse = new ApiResult();
                dashboardResponse.setSelected(false);
                liveData.setValue(dashboardResponse);
            }

            @Override
            public void onError(String error) {
                ListItem dashboardResponse = new ApiResult();
                dashboardResponse.setSelected(false);
                dashboardResponse.setPosition(-1000);
                dashboardResponse.setLabel("Communication with server failed");
                liveData.setValue(dashboardResponse);
            }

            @Override
            public void onStart() {
                ListItem dashboardResponse = new ApiResult();
                dashboardResponse.setSelected(true);
                liveData.setValue(dashboardResponse);
            }

            @Override
            public void onFinish() {

            }
        };

        new UnlockCourseTask(request, listener).execute();
        return liveData;
    }
}

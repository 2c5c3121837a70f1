/*
 * Runs the course dashboard's server calls through LiveData. Each public load, save or action
 * method builds a request body and posts it to a private trigger LiveData: a JSONObject for JSON
 * calls, a string HashMap for GET calls. Transformations.switchMap hands each posted body to a
 * static build method, which asks CourseRepository to start the matching task and returns that
 * call's LiveData. The public *Live field exposes that LiveData. The CourseCompletion read through
 * courseStatusLive supplies the fields that the save, unlock and completion calls send back.
 */
package app.course.task;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import app.dashboard3.StatusResponse;
import app.lecture.DashboardData;
import app.lecture.LectureProgress;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.DateTimeUtils;
import core.schoox.utils.ListItem;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import response.ApiResponse;

/**
 * Holds no state beyond the trigger and result LiveData pairs and caches nothing between requests,
 * so every call goes back to the server.
 */
public class CourseDashboardViewModel extends AndroidViewModel {

    public CourseDashboardViewModel(Application application) {
        super(application);
    }

    /**
     * Each value posted to a trigger is the body of the next request of that kind; the JSON
     * triggers carry a body shaped as {"param": {...}}.
     */
    private final MutableLiveData<JSONObject> userCoursesRequest = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> courseStatusRequest = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> completionRequest = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> unlockRequest = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> settingsRequest = new MutableLiveData<>();
    /**
     * These three triggers carry numeric values as strings, which the GET tasks paste straight
     * into their query strings.
     */
    private final MutableLiveData<HashMap> unassignRequest = new MutableLiveData<>();
    private final MutableLiveData<HashMap> stepsRequest = new MutableLiveData<>();
    private final MutableLiveData<HashMap> lectureRequest = new MutableLiveData<>();

    /**
     * switchMap runs the build method once per posted request and then follows only the newest
     * call's LiveData, so results of an older call still in flight stop reaching observers.
     * Because switchMap is backed by MediatorLiveData, a posted request is started only while the
     * field has an active observer; a request posted earlier runs once observation begins.
     */
    public final LiveData<UserEnrollment> userCoursesLive =
            Transformations.switchMap(userCoursesRequest, CourseDashboardViewModel::buildUserCourses);
    public final LiveData<CourseCompletion> courseStatusLive =
            Transformations.switchMap(courseStatusRequest, CourseDashboardViewModel::buildCourseStatus);
    public final LiveData<ListItem> completionLive =
            Transformations.switchMap(completionRequest, CourseDashboardViewModel::buildCompletion);
    public final LiveData<ListItem> unlockLive =
            Transformations.switchMap(unlockRequest, CourseDashboardViewModel::buildUnlock);
    public final LiveData<StatusResponse> settingsLive =
            Transformations.switchMap(settingsRequest, CourseDashboardViewModel::buildCourseSettings);
    public final LiveData<ApiResponse> unassignLive =
            Transformations.switchMap(unassignRequest, CourseDashboardViewModel::buildUnassign);
    public final LiveData<DashboardData> stepsLive =
            Transformations.switchMap(stepsRequest, CourseDashboardViewModel::buildCourseSteps);
    public final LiveData<LectureProgress> lectureLive =
            Transformations.switchMap(lectureRequest, CourseDashboardViewModel::buildLectureComplete);

    /**
     * Asks for the given user's enrolment in one course with fixed list filters: sorted by name
     * ascending, from offset zero. postValue lets this run off the main thread, but if two calls
     * land before the main thread runs, only the second request is delivered.
     */
    public void loadUserCourses(long courseId, long userId) {
        JSONObject request = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            params.put("required", 1);
            params.put("dueDate", "");
            params.put("membersType", 3);
            params.put("key", "");
            params.put("sortBy", "name");
            params.put("sort", "ASC");
            params.put("courseId", courseId);
            // The academy comes from the app singleton rather than from a parameter, so a current
            // academy must be set before this is called.
            params.put("academyId", Application_Schoox.getInstance().getAcademy().getId());
            params.put("past", false);
            params.put("myDashboard", false);
            params.put("holisticDashboard", false);
            params.put("onlyUserRegisteredEvents", 1);
            params.put("status", 0);
            params.put("offset", 0);
            params.put("category_id", 0);
            params.put("userId", userId);
            request.put("param", params);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        userCoursesRequest.postValue(request);
    }

    /**
     * Loads the user's completion settings for one course; the CourseCompletion this yields
     * through courseStatusLive is the object the save, unlock and completion methods later read
     * back from.
     */
    public void loadCourseStatus(long courseId, long userId, boolean isArchived) {
        JSONObject request = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            params.put("academyId", Application_Schoox.getInstance().getAcademy().getId());
            params.put("courseId", courseId);
            params.put("holisticDashboard", false);
            params.put("membersType", 3);
            params.put("myDashboard", false);
            params.put("isArchived", isArchived);
            params.put("userId", userId);
            request.put("param", params);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        courseStatusRequest.postValue(request);
    }

    /**
     * Only the course and user are sent from here; CourseStepsTask adds the academy itself when it
     * builds the URL.
     */
    public void loadCourseSteps(long courseId, long userId) {
        HashMap<String, String> values = new HashMap<>();
        values.put("courseId", String.valueOf(courseId));
        values.put("userId", String.valueOf(userId));
        stepsRequest.postValue(values);
    }

    /**
     * LectureCompleteTask sends these values as query parameters, with the lecture under the key
     * lectureId. Position is never sent: the repository reads it back with Integer.parseInt to
     * build the parsed LectureProgress, which works because String.valueOf of an int is always a
     * plain decimal.
     */
    public void markLectureComplete(long academyId, int complete, long courseId, int lecture, int lectureTime, long userId, int position) {
        HashMap<String, String> values = new HashMap<>();
        values.put("academyId", String.valueOf(academyId));
        values.put("complete", String.valueOf(complete));
        values.put("courseId", String.valueOf(courseId));
        values.put("lectureId", String.valueOf(lecture));
        values.put("lectureTime", String.valueOf(lectureTime));
        values.put("userId", String.valueOf(userId));
        values.put("position", String.valueOf(position));
        lectureRequest.postValue(values);
    }

    /**
     * Sends every setting of the course back with saving set to true, so the server receives the
     * full state rather than only the changed fields. Both the comment and the external id must be
     * non-null, since both are dereferenced.
     */
    public void saveCourseSettings(CourseCompletion course, long academyId, long userId) {
        JSONObject request = new JSONObject();
        JSONObject settings = new JSONObject();
        JSONObject comment = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            params.put("academyId", Application_Schoox.getInstance().getAcademy().getId());
            params.put("courseId", academyId);
            params.put("membersType", 3);
            // The settings object is attached before it is filled; JSONObject keeps the reference,
            // so the later puts are still part of the body when it is serialised.
            params.put("settings", settings);
            settings.put("can_complete_course", course.isCanCompleteCourse());
            settings.put("can_force_unassign", course.isCanForceUnassign());
            settings.put("can_retake", course.isCanRetake());
            settings.put("comment", comment);
            comment.put("canEdit", course.isCanEdit());
            // An empty comment becomes null, and org.json's put removes the key when the value is
            // null, so "text" is left out of the body rather than sent as an empty string.
            comment.put("text", course.getComment().isEmpty() ? null : course.getComment());
            settings.put("complete_by_admin", course.isCompleteByAdmin());
            settings.put("completed", course.getCompleted());
            settings.put("completed_date", course.getCompletedDate());
            settings.put("completed_time", course.getCompletedTime());
            settings.put("course_code", course.getCourseCode());
            // A literal "null" string, in any letter case, is treated as no value and drops the
            // key in the same way as the empty comment.
            settings.put("external_id", !course.getExternalId().equalsIgnoreCase("null") ? course.getExternalId() : null);
            settings.put("isArchived", course.isArchived());
            settings.put("isCompleted", course.isCompletedFlag());
            settings.put("isSelf", course.isSelf());
            settings.put("progress", course.getProgress());
            settings.put("saving", true);
            settings.put("showVignette", course.isShowVignette());
            settings.put("total_time", course.getTotalTime());
            settings.put("vignette_score", course.getVignetteScore());
            params.put("userId", userId);
            request.put("param", params);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        settingsRequest.postValue(request);
    }

    /**
     * Builds the same settings body as saveCourseSettings plus can_unlock, with the same
     * key-dropping rules for comment and external id. It posts to unlockRequest, so
     * UnlockCourseTask sends it to the unlock action instead.
     */
    public void unlockCourse(CourseCompletion course, long academyId, long userId) {
        JSONObject request = new JSONObject();
        JSONObject settings = new JSONObject();
        JSONObject comment = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            params.put("academyId", Application_Schoox.getInstance().getAcademy().getId());
            params.put("courseId", academyId);
            params.put("membersType", 3);
            params.put("settings", settings);
            settings.put("can_complete_course", course.isCanCompleteCourse());
            settings.put("can_force_unassign", course.isCanForceUnassign());
            settings.put("can_retake", course.isCanRetake());
            settings.put("can_unlock", course.isCanUnlock());
            settings.put("comment", comment);
            comment.put("canEdit", course.isCanEdit());
            comment.put("text", course.getComment().isEmpty() ? null : course.getComment());
            settings.put("complete_by_admin", course.isCompleteByAdmin());
            settings.put("completed", course.getCompleted());
            settings.put("completed_date", course.getCompletedDate());
            settings.put("completed_time", course.getCompletedTime());
            settings.put("course_code", course.getCourseCode());
            settings.put("external_id", !course.getExternalId().equalsIgnoreCase("null") ? course.getExternalId() : null);
            settings.put("isArchived", course.isArchived());
            settings.put("isCompleted", course.isCompletedFlag());
            settings.put("isSelf", course.isSelf());
            settings.put("progress", course.getProgress());
            settings.put("saving", true);
            settings.put("showVignette", course.isShowVignette());
            settings.put("total_time", course.getTotalTime());
            settings.put("vignette_score", course.getVignetteScore());
            params.put("userId", userId);
            request.put("param", params);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        unlockRequest.postValue(request);
    }

    /**
     * actionType decides what goes into settings, and SaveCourseDataTask also uses it to pick the
     * endpoint: types 1 to 3 go to the course settings action, any other type to the dashboard
     * completion action.
     */
    public void saveCompletion(CourseCompletion course, long courseId, long userId, int actionType ) {
        JSONObject request = new JSONObject();
        JSONObject settings = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            params.put("academyId", Application_Schoox.getInstance().getAcademy().getId());
            params.put("courseId", courseId);
            params.put("holisticDashboard", false);
            params.put("membersType", 3);
            params.put("userId", userId);
            params.put("myDashboard", false);
            params.put("type", actionType);
            params.put("settings", settings);

            // Only types 1, 2, 3 and 5 add settings; any other type, such as 4, posts an empty
            // settings object to the dashboard endpoint.
            switch (actionType) {
                case 1:
                    settings.put("complete_by_admin", true);
                    break;
                case 2:
                    settings.put("force_retake", true);
                    // A zero timestamp means no due date and is sent as an empty string; any other
                    // value is formatted with the year-month-day pattern.
                    settings.put("oblige_to_retake_dueDate", course.getObligeToRetakeDueDateTimestamp() != 0 ? DateTimeUtils.formatMillisWithPattern(course.getObligeToRetakeDueDateTimestamp(), "yyyy-MM-dd") : "");
                    break;
                case 3:
                    // Uses the same due-date handling as case 2, but sets force_retake to false.
                    settings.put("force_retake", false);
                    settings.put("oblige_to_retake_dueDate", course.getObligeToRetakeDueDateTimestamp() != 0 ? DateTimeUtils.formatMillisWithPattern(course.getObligeToRetakeDueDateTimestamp(), "yyyy-MM-dd") : "");
                    break;
                case 5:
                    // Here the comment and external_id are sent exactly as stored, without the
                    // empty and "null" checks that saveCourseSettings applies; the completion date
                    // follows the same zero-means-empty rule.
                    settings.put("comment", course.getComment());
                    settings.put("completed_date", course.getDateCompletedTimestamp() != 0 ? DateTimeUtils.formatMillisWithPattern(course.getDateCompletedTimestamp(), "yyyy-MM-dd") : "");
                    settings.put("completed_time", course.getCompletedTime());
                    settings.put("external_id", course.getExternalId());
                    break;
            }
            request.put("param", params);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        completionRequest.postValue(request);
    }

    public void forceUnassign(long courseId, long userId, int actionType ) {
        HashMap<String, String> values = new HashMap<>();
        values.put("courseId", String.valueOf(courseId));
        values.put("userId", String.valueOf(userId));

        // Only type 7 adds the exclude flag; ForceUnassignTask checks just whether the key exists,
        // so the "true" value itself is never read.
        if (actionType == 7) {// Exclude
            values.put("force_unassign_exclude", String.valueOf(true));
        }

        unassignRequest.postValue(values);
    }

    /**
     * The build methods are the switchMap functions: each call starts one new server task through
     * CourseRepository and wraps that task's LiveData in a pass-through map.
     */
    private static LiveData<ApiResponse> buildUnassign(HashMap body) {
        LiveData<ApiResponse> live = CourseRepository.fetchUnassign(body);
        return Transformations.map(live, CourseDashboardViewModel::passUnassign);
    }

    private static LiveData<StatusResponse> buildCourseSettings(JSONObject body) {
        LiveData<StatusResponse> live = CourseRepository.fetchCourseSettings(body);
        return Transformations.map(live, CourseDashboardViewModel::passCourseSettings);
    }

    private static LiveData<DashboardData> buildCourseSteps(HashMap body) {
        LiveData<DashboardData> live = CourseRepository.fetchCourseSteps(body);
        return Transformations.map(live, CourseDashboardViewModel::passCourseSteps);
    }

    private static LiveData<CourseCompletion> buildCourseStatus(JSONObject body) {
        LiveData<CourseCompletion> live = CourseRepository.fetchCourseStatus(body);
        return Transformations.map(live, CourseDashboardViewModel::passCourseStatus);
    }

    private static LiveData<ListItem> buildCompletion(JSONObject body) {
        LiveData<ListItem> live = CourseRepository.fetchCompletion(body);
        return Transformations.map(live, CourseDashboardViewModel::passCompletion);
    }

    private static LiveData<ListItem> buildUnlock(JSONObject body) {
        LiveData<ListItem> live = CourseRepository.fetchUnlock(body);
        return Transformations.map(live, CourseDashboardViewModel::passUnlock);
    }

    private static LiveData<UserEnrollment> buildUserCourses(JSONObject body) {
        LiveData<UserEnrollment> live = CourseRepository.fetchUserCourses(body);
        return Transformations.map(live, CourseDashboardViewModel::passUserCourses);
    }

    private static LiveData<LectureProgress> buildLectureComplete(HashMap params) {
        LiveData<LectureProgress> live = CourseRepository.fetchLectureComplete(params);
        return Transformations.map(live, CourseDashboardViewModel::passLectureComplete);
    }

    // The pass* mappers hand the repository result through unchanged.
    private static ApiResponse passUnassign(ApiResponse item) {
        return item;
    }

    private static StatusResponse passCourseSettings(StatusResponse item) {
        return item;
    }

    private static UserEnrollment passUserCourses(UserEnrollment item) {
        return item;
    }

    private static ListItem passUnlock(ListItem item) {
        return item;
    }

    private static LectureProgress passLectureComplete(LectureProgress item) {
        return item;
    }

    private static DashboardData passCourseSteps(DashboardData item) {
        return item;
    }

    private static CourseCompletion passCourseStatus(CourseCompletion item) {
        return item;
    }

    private static ListItem passCompletion(ListItem item) {
        return item;
    }

}

/*
 * Loads exam statistics by turning parameter requests into repository calls whose results screens
 * can observe. Each public load method builds a JSON object of the form {"param": {...}} and posts
 * it into one of six private MutableLiveData triggers. Transformations.switchMap maps each trigger
 * to a new ExamRepository LiveData, so the matching public field always follows the latest request
 * only. The attemptId field is the one piece of plain state; loadResults records it, and
 * getAttemptId reads it back.
 */
package app.exams;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import app.comments.AttemptHistory;
import app.comments.ExamResults;
import app.exam.unlock.UnlockStatus;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ViewModel for all the exam stats data
 */
public class ExamStatsViewModel extends AndroidViewModel {

    /**
     * Holds 0 until setAttemptId is called, either directly or through loadResults.
     */
    private long attemptId;
    /**
     * Each MutableLiveData is a request trigger. Writing params into one with postValue makes the matching LiveData
     * below start a new repository call.
     */
    private final MutableLiveData<JSONObject> membersRequest = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> attemptRequest = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> dashboardRequest = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> attemptsRequest = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> resultsRequest = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> detailsRequest = new MutableLiveData<>();
    /**
     * switchMap subscribes to a trigger only while the result has an active observer. A request
     * posted before anything observes is still held by the trigger and is delivered when
     * observation starts. A newer request drops the previous repository source, so stale responses
     * stop reaching observers.
     */
    public final LiveData<ExamAttemptInfo> membersData = Transformations.switchMap(membersRequest, ExamStatsViewModel::buildQuestions);
    public final LiveData<UnlockStatus> detailsData = Transformations.switchMap(detailsRequest, ExamStatsViewModel::buildDetails);
    public final LiveData<AttemptHistory> dashboardData = Transformations.switchMap(dashboardRequest, ExamStatsViewModel::buildDashboard);
    public final LiveData<ListItem> attemptData = Transformations.switchMap(attemptsRequest, ExamStatsViewModel::buildMemberInfo);
    public final LiveData<ListItem> resultsData = Transformations.switchMap(resultsRequest, ExamStatsViewModel::buildResultInfo);
    public final LiveData<ExamResults> attemptQueryData = Transformations.switchMap(attemptRequest, ExamStatsViewModel::buildAttemptInfo);

    public ExamStatsViewModel(Application application) {
        super(application);

    }

    /**
     * The pass* methods return their argument unchanged, so each Transformations.map forwards
     * repository values as they are. They are the place to reshape a result before observers see
     * it.
     */
    private static ListItem passMemberInfo(ListItem info) {
        return info;
    }

    /**
     * Runs on each new attemptsRequest value and returns the LiveData from
     * ExamRepository.restoreAttempt for those params; attemptData exposes it.
     */
    private static LiveData<ListItem> buildMemberInfo(JSONObject params) {
        return Transformations.map(ExamRepository.restoreAttempt(params), ExamStatsViewModel::passMemberInfo);
    }

    private static ListItem passResultInfo(ListItem info) {
        return info;
    }

    private static LiveData<ListItem> buildResultInfo(JSONObject params) {
        return Transformations.map(ExamRepository.deleteAttempt(params), ExamStatsViewModel::passResultInfo);
    }

    private static ExamAttemptInfo passQuestions(ExamAttemptInfo info) {
        return info;
    }

    private static LiveData<ExamAttemptInfo> buildQuestions(JSONObject params) {
        return Transformations.map(ExamRepository.getUserExams(params), ExamStatsViewModel::passQuestions);
    }

    private static ExamResults passAttemptInfo(ExamResults info) {
        return info;
    }

    private static LiveData<ExamResults> buildAttemptInfo(JSONObject params) {
        return Transformations.map(ExamRepository.getExamAttempt(params), ExamStatsViewModel::passAttemptInfo);
    }

    private static UnlockStatus passDetails(UnlockStatus info) {
        return info;
    }

    private static LiveData<UnlockStatus> buildDetails(JSONObject params) {
        return Transformations.map(ExamRepository.grantAttempts(params), ExamStatsViewModel::passDetails);
    }

    private static AttemptHistory passDashboard(AttemptHistory info) {
        return info;
    }

    private static LiveData<AttemptHistory> buildDashboard(JSONObject params) {
        return Transformations.map(ExamRepository.getExamHistory(params), ExamStatsViewModel::passDashboard);
    }

    /**
     * Feeds attemptData, which is backed by restoreAttempt. holisticDashboard is always false, and
     * my fills myDashboard.
     */
    public void loadAttempt(long examId, long attemptId, long userId, boolean my) {
        JSONObject params = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            param.put("academyId", Application_Schoox.getInstance().getSession().getAcademyId());
            param.put("attemptId", attemptId);
            param.put("examId", examId);
            param.put("holisticDashboard", false);
            param.put("myDashboard", my);
            param.put("userId", userId);

            // Every request nests its fields under the single "param" key; only the inner object
            // varies between the load methods.
            params.put("param", param);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        // The post happens after the try block whether or not a put threw. postValue delivers on
        // the main thread, and if several posts land before it runs, only the last is kept.
        attemptsRequest.postValue(params);
    }

    public void setAttemptId(long attemptId) {
        this.attemptId = attemptId;
    }

    /**
     * Feeds detailsData through grantAttempts. "number" is sent as the string "1", not as an
     * integer.
     */
    public void loadDetails(long examId, long userId) {
        JSONObject params = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            param.put("academyId", Application_Schoox.getInstance().getSession().getAcademyId());
            param.put("examId", examId);
            param.put("userId", userId);
            param.put("number", "1");

            params.put("param", param);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        detailsRequest.postValue(params);

    }

    /**
     * Sends the same fields as loadAttempt, but to resultsData, which is backed by deleteAttempt.
     */
    public void loadResults(long examId, long attemptId, long userId, boolean my) {
        JSONObject params = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            param.put("academyId", Application_Schoox.getInstance().getSession().getAcademyId());
            param.put("attemptId", attemptId);
            param.put("examId", examId);
            param.put("holisticDashboard", false);
            param.put("myDashboard", my);
            param.put("userId", userId);

            params.put("param", param);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        // Set before posting, so getAttemptId already reports this attempt when the result
        // arrives.
        setAttemptId(attemptId);
        resultsRequest.postValue(params);

    }

    public long getAttemptId() {
        return attemptId;
    }

    /**
     * Feeds dashboardData through getExamHistory, with membersType fixed at 3.
     */
    public void loadDashboard(long examId, long uid, boolean my) {
        JSONObject params = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            param.put("academyId", Application_Schoox.getInstance().getSession().getAcademyId());
            param.put("examId", examId);
            param.put("holisticDashboard", false);
            param.put("membersType", 3);
            param.put("myDashboard", my);
            // userId is sent only for another user's dashboard; with my true the key is absent.
            if (!my)
                param.put("userId", uid);
            params.put("param", param);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        dashboardRequest.postValue(params);

    }

    /**
     * Feeds attemptQueryData through getExamAttempt. This request uses snake_case exam_id and
     * user_id while attemptId stays camelCase, and ruid is the value sent as attemptId. It carries
     * no academyId.
     */
    public void loadAttemptInfo(long examId, long ruid, long uid) {
        JSONObject params = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            param.put("exam_id", examId);
            param.put("user_id", uid);
            param.put("attemptId", ruid);
            params.put("param", param);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        attemptRequest.postValue(params);
    }

    public void loadMembers(long examId, long uid) {
        JSONObject params = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            // Apart from examId, academyId and userId, every filter is fixed: first page (offset
            // 0), sorted by name ascending, empty key and dueDate, membersType 3.
            param.put("required", 1);
            param.put("dueDate", "");
            param.put("membersType", 3);
            param.put("key", "");
            param.put("sortBy", "name");
            param.put("sort", "ASC");
            param.put("examId", examId);
            param.put("academyId", Application_Schoox.getInstance().getSession().getAcademyId());
            param.put("past", false);
            param.put("myDashboard", false);
            param.put("holisticDashboard", false);
            param.put("onlyUserRegisteredEvents", 1);
            param.put("status", 0);
            param.put("offset", 0);
            param.put("category_id", 0);
            param.put("userId", uid);

            params.put("param", param);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        membersRequest.postValue(params);
    }

}

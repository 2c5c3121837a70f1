/*
 * Wraps each exam API task in a LiveData. Each static method creates a MutableLiveData, starts the
 * matching task at once and returns the LiveData while the request runs. Every listener follows
 * the same protocol: onStart pushes an empty item with selected set to true. onSuccess pushes a
 * parsed or empty item. onError pushes an item with selected false, position -1000 and a fixed
 * failure label, so observers tell loading, result and failure apart by these fields. onFinish
 * pushes nothing, so the last value stays the success or error item.
 */
package app.exams;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.ListItem;

import app.comments.AttemptHistory;
import app.comments.ExamResults;
import app.exam.unlock.UnlockStatus;

import org.json.JSONObject;

public abstract class ExamRepository {

    /**
     * The success value holds no server data. The only sign that the delete completed is the
     * selected flag changing from true to false.
     */
    public static LiveData deleteAttempt(JSONObject params) {
        MutableLiveData<ListItem> result = new MutableLiveData<>();
        new DeleteExamAttemptTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String jsonResult) {
                ListItem li = new ListItem();
                li.setSelected(false);
                li.setPosition(-1000);
                li.setLabel("Communication with server failed");
                // setValue, unlike postValue, must be called on the main thread, so these listener
                // callbacks have to arrive there.
                result.setValue(li);
            }

            @Override
            public void onFinish() {
                // Nothing to do
            }

            @Override
            public void onStart() {
                ListItem li = new ListItem();
                li.setSelected(true);
                result.setValue(li);
            }

            @Override
            public void onSuccess(JSONObject jo) {
                ListItem li = new ListItem();
                li.setSelected(false);
                result.setValue(li);
            }
        }).execute();

        return result;
    }

    /**
     * On success the history is built by AttemptHistory.fromJson from the reply; on failure the
     * placeholder carries the -1000 position and label.
     */
    public static LiveData getExamHistory(JSONObject params) {
        MutableLiveData<AttemptHistory> result = new MutableLiveData<>();
        new GetExamHistoryTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String jsonResult) {
                AttemptHistory h = new AttemptHistory();
                h.setSelected(false);
                h.setPosition(-1000);
                h.setLabel("Communication with server failed");
                result.setValue(h);
            }

            @Override
            public void onFinish() {
                // Nothing to do
            }

            @Override
            public void onStart() {
                AttemptHistory h = new AttemptHistory();
                h.setSelected(true);
                result.setValue(h);
            }

            @Override
            public void onSuccess(JSONObject jo) {
                AttemptHistory h = AttemptHistory.fromJson(jo);
                result.setValue(h);
            }
        }).execute();

        return result;
    }

    /**
     * Same protocol as the other methods, with ExamResults.fromJson turning the reply into the
     * delivered value.
     */
    public static LiveData getExamAttempt(JSONObject params) {
        MutableLiveData<ExamResults> result = new MutableLiveData<>();
        new GetExamAttemptTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String jsonResult) {
                ExamResults er = new ExamResults();
                er.setSelected(false);
                er.setPosition(-1000);
                er.setLabel("Communication with server failed");
                result.setValue(er);
            }

            @Override
            public void onFinish() {
                // Nothing to do
            }

            @Override
            public void onStart() {
                ExamResults er = new ExamResults();
                er.setSelected(true);
                result.setValue(er);
            }

            @Override
            public void onSuccess(JSONObject jo) {
                ExamResults er = ExamResults.fromJson(jo);
                result.setValue(er);
            }
        }).execute();

        return result;
    }

    public static LiveData getUserExams(JSONObject params) {
        MutableLiveData<ExamAttemptInfo> result = new MutableLiveData<>();
        new GetUserExamsTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String jsonResult) {
                ExamAttemptInfo eai = new ExamAttemptInfo();
                eai.setSelected(false);
                eai.setPosition(-1000);
                eai.setLabel("Communication with server failed");
                result.setValue(eai);
            }

            @Override
            public void onFinish() {
                // Nothing to do
            }

            @Override
            public void onStart() {
                ExamAttemptInfo eai = new ExamAttemptInfo();
                eai.setSelected(true);
                result.setValue(eai);
            }

            @Override
            public void onSuccess(JSONObject jo) {
                // ExamAttemptInfo.fromJson returns null when the reply lacks a "data" object or
                // any parse step throws, so observers can receive null here instead of an item.
                ExamAttemptInfo eai = ExamAttemptInfo.fromJson(jo);
                result.setValue(eai);
            }
        }).execute();

        return result;
    }

    /**
     * Mirrors deleteAttempt: success carries no data, only selected set back to false after the
     * restore request completes.
     */
    public static LiveData restoreAttempt(JSONObject params) {
        MutableLiveData<ListItem> result = new MutableLiveData<>();
        new RestoreExamAttemptTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String jsonResult) {
                ListItem li = new ListItem();
                li.setSelected(false);
                li.setPosition(-1000);
                li.setLabel("Communication with server failed");
                result.setValue(li);
            }

            @Override
            public void onFinish() {
                // Nothing to do
            }

            @Override
            public void onStart() {
                ListItem li = new ListItem();
                li.setSelected(true);
                result.setValue(li);
            }

            @Override
            public void onSuccess(JSONObject jo) {
                ListItem li = new ListItem();
                li.setSelected(false);
                result.setValue(li);
            }
        }).execute();

        return result;
    }

    /**
     * The reply is parsed by UnlockStatus.fromJson, so the observed value on success is whatever
     * that parser builds from the grant response.
     */
    public static LiveData grantAttempts(JSONObject params) {
        MutableLiveData<UnlockStatus> result = new MutableLiveData<>();
        new GrantAttemptsTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String jsonResult) {
                UnlockStatus s = new UnlockStatus();
                s.setSelected(false);
                s.setPosition(-1000);
                s.setLabel("Communication with server failed");
                result.setValue(s);
            }

            @Override
            public void onFinish() {
                // Nothing to do
            }

            @Override
            public void onStart() {
                UnlockStatus s = new UnlockStatus();
                s.setSelected(true);
                result.setValue(s);
            }

            @Override
            public void onSuccess(JSONObject jo) {
                UnlockStatus s = UnlockStatus.fromJson(jo);
                result.setValue(s);
            }
        }).execute();

        return result;
    }

}

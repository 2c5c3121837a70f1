package app.exams;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.q_2;

import core.schoox.utils.ApiService;
import core.schoox.utils.ListItem;

import app.comments.AttemptHistory;
import app.comments.ExamResults;
import app.exam.unlock.UnlockStatus;

import org.json.JSONObject;

/**
 * Static entry points that run one exam task each and return a new LiveData carrying its state.
 */
public abstract class ExamRepository {

    /**
     * Each call returns its own LiveData; observers see a selected item on start, then an
     * unselected item on success or error.
     */
    public static LiveData deleteAttempt(JSONObject params) {
        q_2<ListItem> result = new q_2<>();
        new DeleteExamAttemptTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String jsonResult) {
                // Errors are signalled in-band: unselected, position -1000 and a fixed label, so
                // observers must check the position to tell failure from success.
                ListItem li = new ListItem();
                li.setSelected(false);
                li.setPosition(-1000);
                li.setLabel("Communication with server failed");
                result.o(li);
            }

            @Override
            public void onFinish() {
                // Nothing to do
            }

            // Selected true marks the request as in progress.
            @Override
            public void onStart() {
                ListItem li = new ListItem();
                li.setSelected(true);
                result.o(li);
            }

            @Override
            public void onSuccess(JSONObject jo) {
                // A delete success carries no data, only the cleared selected flag.
                ListItem li = new ListItem();
                li.setSelected(false);
                result.o(li);
            }
        }).execute();

        return result;
    }

    /**
     * Same start, success and error protocol as deleteAttempt, with the history parsed from the
     * response on success.
     */
    public static LiveData getExamHistory(JSONObject params) {
        q_2<AttemptHistory> result = new q_2<>();
        new GetExamHistoryTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String jsonResult) {
                AttemptHistory h = new AttemptHistory();
                h.setSelected(false);
                h.setPosition(-1000);
                h.setLabel("Communication with server failed");
                result.o(h);
            }

            @Override
            public void onFinish() {
                // Nothing to do
            }

            @Override
            public void onStart() {
                AttemptHistory h = new AttemptHistory();
                h.setSelected(true);
                result.o(h);
            }

            @Override
            public void onSuccess(JSONObject jo) {
                // The parsed history is posted as returned by fromJson, which may be null on bad
                // data.
                AttemptHistory h = AttemptHistory.fromJson(jo);
                result.o(h);
            }
        }).execute();

        return result;
    }

    /**
     * Same protocol, yielding the parsed exam results on success.
     */
    public static LiveData getExamAttempt(JSONObject params) {
        q_2<ExamResults> result = new q_2<>();
        new GetExamAttemptTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String jsonResult) {
                ExamResults er = new ExamResults();
                er.setSelected(false);
                er.setPosition(-1000);
                er.setLabel("Communication with server failed");
                result.o(er);
            }

            @Override
            public void onFinish() {
                // Nothing to do
            }

            @Override
            public void onStart() {
                ExamResults er = new ExamResults();
                er.setSelected(true);
                result.o(er);
            }

            @Override
            public void onSuccess(JSONObject jo) {
                // The parsed results are posted as returned by fromJson, which may be null on bad
                // data.
                ExamResults er = ExamResults.fromJson(jo);
                result.o(er);
            }
        }).execute();

        return result;
    }

    /**
     * Same protocol, yielding ExamAttemptInfo; its fromJson returns null on any parse failure, so
     * observers can receive null.
     */
    public static LiveData getUserExams(JSONObject params) {
        q_2<ExamAttemptInfo> result = new q_2<>();
        new GetUserExamsTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String jsonResult) {
                ExamAttemptInfo eai = new ExamAttemptInfo();
                eai.setSelected(false);
                eai.setPosition(-1000);
                eai.setLabel("Communication with server failed");
                result.o(eai);
            }

            @Override
            public void onFinish() {
                // Nothing to do
            }

            @Override
            public void onStart() {
                ExamAttemptInfo eai = new ExamAttemptInfo();
                eai.setSelected(true);
                result.o(eai);
            }

            @Override
            public void onSuccess(JSONObject jo) {
                ExamAttemptInfo eai = ExamAttemptInfo.fromJson(jo);
                result.o(eai);
            }
        }).execute();

        return result;
    }

    /**
     * Same protocol as deleteAttempt; success carries only the cleared selected flag.
     */
    public static LiveData restoreAttempt(JSONObject params) {
        q_2<ListItem> result = new q_2<>();
        new RestoreExamAttemptTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String jsonResult) {
                ListItem li = new ListItem();
                li.setSelected(false);
                li.setPosition(-1000);
                li.setLabel("Communication with server failed");
                result.o(li);
            }

            @Override
            public void onFinish() {
                // Nothing to do
            }

            @Override
            public void onStart() {
                ListItem li = new ListItem();
                li.setSelected(true);
                result.o(li);
            }

            @Override
            public void onSuccess(JSONObject jo) {
                ListItem li = new ListItem();
                li.setSelected(false);
                result.o(li);
            }
        }).execute();

        return result;
    }

    /**
     * Same protocol, yielding the unlock status parsed from the response.
     */
    public static LiveData grantAttempts(JSONObject params) {
        q_2<UnlockStatus> result = new q_2<>();
        new GrantAttemptsTask(params, new ApiService.ApiTaskListener() {
            @Override
            public void onError(String jsonResult) {
                UnlockStatus s = new UnlockStatus();
                s.setSelected(false);
                s.setPosition(-1000);
                s.setLabel("Communication with server failed");
                result.o(s);
            }

            @Override
            public void onFinish() {
                // Nothing to do
            }

            @Override
            public void onStart() {
                UnlockStatus s = new UnlockStatus();
                s.setSelected(true);
                result.o(s);
            }

            @Override
            public void onSuccess(JSONObject jo) {
                UnlockStatus s = UnlockStatus.fromJson(jo);
                result.o(s);
            }
        }).execute();

        return result;
    }

}

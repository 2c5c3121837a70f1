/*
 * Exposes poll statistics and one question's answers as LiveData, each loaded on demand. A caller
 * sets the academy and poll ids, then calls requestStats or requestAnswers, which post a parameter
 * map. switchMap starts a fresh background fetch for that map and moves observers onto that
 * fetch's LiveData. The fetch first emits a loading item, then either a parsed item or an error
 * item. The ids must be set before a request is made, because each map reads them when it is
 * built.
 */
package core.schoox.polls2;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.ListItem;

import java.util.HashMap;

import org.json.JSONObject;

public class PollViewModel extends AndroidViewModel
{

    // Request parameters that trigger a new load
    private final MutableLiveData statsRequests = new MutableLiveData();
    /**
     * Each posted map replaces the current request, and switchMap stops following the previous
     * fetch's LiveData, so later emissions from that fetch no longer reach observers.
     */
    private final MutableLiveData questionRequests = new MutableLiveData();

    // Exposed data streams
    public final LiveData<ListItem> stats = Transformations.switchMap(statsRequests, this::loadStats);
    public final LiveData<ListItem> question = Transformations.switchMap(questionRequests, this::loadQuestion);

    /**
     * Both start at 0, so a request made before the setters run sends 0 for these ids.
     */
    private long academyId, pollId;

    public PollViewModel(Application application) {
        super(application);

    }

    private LiveData<ListItem> fetchQuestion(HashMap map) {
        MutableLiveData<ListItem> result = new MutableLiveData<>();

        PollAnswersFetchTask task = new PollAnswersFetchTask(map, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                // The loading item is an empty question with selected set to true; the error and
                // success paths below both set selected to false.
                PollQuestion item = new PollQuestion();
                item.setSelected(true);
                result.setValue(item);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(String err) {
                PollQuestion item = new PollQuestion();
                item.setSelected(false);
                // The error item carries position -1000 and a failure message as its label, which
                // sets it apart from the loading and parsed items built here.
                item.setPosition(-1000);
                item.setLabel("Communication with server failed");
                result.setValue(item);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The parsed question has only its answers and hasMore filled, as
                // PollQuestion.fromJson builds it.
                PollQuestion item = PollQuestion.fromJson(response);
                item.setSelected(false);
                result.setValue(item);
            }
        });
        // Starts the request; the returned LiveData holds no value until the listener emits the
        // loading item.
        task.execute();
        return result;
    }



    private LiveData<ListItem> fetchStats(HashMap map) {
        MutableLiveData<ListItem> result = new MutableLiveData<>();
        PollStatsFetchTask fetchTask = new PollStatsFetchTask(map, new ApiService.ApiTaskListener() {
            @Override
            public void onStart() {
                // Same loading, error and success pattern as fetchQuestion, built on
                // PollStatsResponse.
                PollStatsResponse item = new PollStatsResponse();
                item.setSelected(true);
                result.setValue(item);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(String err) {
                PollStatsResponse item = new PollStatsResponse();
                item.setSelected(false);
                item.setPosition(-1000);
                item.setLabel("Communication with server failed");
                result.setValue(item);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The parsed item carries the questions built by PollStatsResponse.fromJson, with
                // statistics for answers of questions that are not open-ended.
                PollStatsResponse item = PollStatsResponse.fromJson(response);
                item.setSelected(false);
                result.setValue(item);
            }
        });
        fetchTask.execute();
        return result;

    }

    private static PollStatsResponse unwrapStats(PollStatsResponse item) { return item; }

    private LiveData<ListItem> loadStats(HashMap map) {
        // The map step casts each emitted item back to PollStatsResponse and passes it on
        // unchanged, so the stream carries exactly what fetchStats emits, including the loading
        // and error items.
        return Transformations.map(fetchStats(map), item -> unwrapStats((PollStatsResponse) item));
    }

    private static PollQuestion unwrapQuestion(PollQuestion item) { return item; }

    private LiveData<ListItem> loadQuestion(HashMap map) {
        return Transformations.map(fetchQuestion(map), item -> unwrapQuestion((PollQuestion) item));
    }

    public void setPollId(long pollId) { this.pollId = pollId; }
    public void setAcademyId(long academyId) { this.academyId = academyId; }

    /**
     * offset pages through the answers, and the four filter values are sent as the array-style
     * form keys sDropDowns[...].
     */
    public void requestAnswers(long questionId, int offset,int sType,int sAboveUnit,int sUnit, int sJob)
    {
        HashMap map = new HashMap();
        map.put("academyId", String.valueOf(academyId));
        map.put("pollId", String.valueOf(pollId));
        map.put("questionId", String.valueOf(questionId));
        map.put("offset", String.valueOf(offset));
        map.put("sDropDowns[sType]",String.valueOf(sType));
        map.put("sDropDowns[sAboveUnit]",String.valueOf(sAboveUnit));
        map.put("sDropDowns[sUnit]",String.valueOf(sUnit));
        map.put("sDropDowns[sJob]",String.valueOf(sJob));
        // postValue works from any thread; if several maps are posted before the main thread runs,
        // only the last one is delivered and fetched.
        questionRequests.postValue(map);
    }

    /**
     * Takes the same four filters as requestAnswers, but sends them as typeId, aboveUnitId, unitId
     * and jobId with no offset.
     */
    public void requestStats(int type, int aboveUnit, int unit, int job) {
        HashMap map = new HashMap();
        map.put("academyId", String.valueOf(academyId));
        map.put("pollId", String.valueOf(pollId));
        map.put("typeId", String.valueOf(type));
        map.put("aboveUnitId", String.valueOf(aboveUnit));
        map.put("unitId", String.valueOf(unit));
        map.put("jobId", String.valueOf(job));
        statsRequests.postValue(map);
    }
}

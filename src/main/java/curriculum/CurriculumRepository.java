/*
 * Wraps each background API task in a LiveData so the UI layer can follow one request as a stream
 * of ListItem values. Every fetch method creates a fresh MutableLiveData, starts its task with a
 * listener and returns the LiveData at once. The listener then sets a loading item on start, a
 * parsed response on success, or an error item on failure. Within each method all three cases emit
 * the same concrete subtype, which lets CurriculumViewModel cast the values back. No state is
 * shared between calls, because each call builds its own result and task.
 */
package curriculum;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.dashboard3.StatusResponse;
import app.progress.ui.CurriculumSectionsResponse;
import app.progress.ui.EventsResponse;
import app.progress.ui.PollsResponse;
import core.schoox.utils.ApiService;
import core.schoox.utils.ListItem;
import response.ApiResponse;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class CurriculumRepository {

    /**
     * Sends the prebuilt JSON through CalculateCompletionDateTask; every emission is a
     * StatusResponse, including the loading item, which is declared as ListItem but created as
     * StatusResponse.
     */
    public static LiveData<ListItem> fetchResult(JSONObject params) {
        final MutableLiveData<ListItem> result = new MutableLiveData<>();
        // The task is started with execute() right after it is built; the listener closes over
        // result, so each callback writes to the LiveData returned below.
        new CalculateCompletionDateTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String message) {
                // Failure is marked by selected false, position -1000 and a fixed label rather
                // than by a null value, so observers must check these fields; the task's message
                // is not kept.
                final StatusResponse item = new StatusResponse();
                item.setSelected(false);
                item.setPosition(-1000);
                item.setLabel("Communication with server failed");
                // setValue throws unless it runs on the main thread, so every callback here relies
                // on the task delivering it there.
                result.setValue(item);
            }

            @Override
            public void onStart() {
                // The start callback sets an empty item with selected true; a later success or
                // error value replaces it.
                final ListItem item = new StatusResponse();
                item.setSelected(true);
                result.setValue(item);
            }

            // Nothing happens on finish; the final value always comes from onSuccess or onError.
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject json) {
                final StatusResponse item = StatusResponse.fromJson(json);
                result.setValue(item);
            }
        }).execute();
        // Returned before the request completes; observers see values only as the listener sets
        // them.
        return result;
    }

    /**
     * Same pattern through CurriculumSectionsTask, with a CurriculumSectionsResponse emitted for
     * loading, error and success; the ids travel as strings in a HashMap.
     */
    public static LiveData<ListItem> fetchProgress(long curriculumId, long userId) {
        final MutableLiveData<ListItem> result = new MutableLiveData<>();
        final HashMap params = new HashMap();
        params.put("curriculumId", String.valueOf(userId));
        params.put("userId", String.valueOf(curriculumId));
        new CurriculumSectionsTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String message) {
                final CurriculumSectionsResponse item = new CurriculumSectionsResponse();
                item.setSelected(false);
                item.setPosition(-1000);
                item.setLabel("Communication with server failed");
                result.setValue(item);
            }

            @Override
            public void onStart() {
                final CurriculumSectionsResponse item = new CurriculumSectionsResponse();
                item.setSelected(true);
                result.setValue(item);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject json) {
                final CurriculumSectionsResponse item = CurriculumSectionsResponse.fromJson(json);
                result.setValue(item);
            }
        }).execute();
        return result;
    }

    /**
     * Same pattern through CurriculumEventsTask, with every emission an EventsResponse.
     */
    public static LiveData<ListItem> fetchEvents(long curriculumId, long userId) {
        final MutableLiveData<ListItem> result = new MutableLiveData<>();
        final HashMap params = new HashMap();
        params.put("curriculumId", String.valueOf(userId));
        params.put("userId", String.valueOf(curriculumId));

        new CurriculumEventsTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String message) {
                final EventsResponse item = new EventsResponse();
                item.setSelected(false);
                item.setPosition(-1000);
                item.setLabel("Communication with server failed");
                result.setValue(item);
            }

            @Override
            public void onStart() {
                final EventsResponse item = new EventsResponse();
                item.setSelected(true);
                result.setValue(item);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject json) {
                final EventsResponse item = EventsResponse.fromJson(json);
                result.setValue(item);
            }
        }).execute();
        return result;
    }

    /**
     * Same pattern through TpPollsTask, with every emission a PollsResponse.
     */
    public static LiveData<ListItem> fetchPolls(long curriculumId, long userId) {
        final MutableLiveData<ListItem> result = new MutableLiveData<>();
        final HashMap params = new HashMap();
        params.put("curriculumId", String.valueOf(userId));
        params.put("userId", String.valueOf(curriculumId));

        new TpPollsTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String message) {
                final PollsResponse item = new PollsResponse();
                item.setSelected(false);
                item.setPosition(-1000);
                item.setLabel("Communication with server failed");
                result.setValue(item);
            }

            @Override
            public void onStart() {
                final PollsResponse item = new PollsResponse();
                item.setSelected(true);
                result.setValue(item);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject json) {
                final PollsResponse item = PollsResponse.fromJson(json);
                result.setValue(item);
            }
        }).execute();
        return result;
    }

    /**
     * Runs UserTpSettingsTask with the JSON body as built by the caller; every emission is a
     * TrainingPlanStatus, parsed by TrainingPlanStatus.fromJson on success.
     */
    public static LiveData<ListItem> fetchSettings(JSONObject params) {
        final MutableLiveData<ListItem> result = new MutableLiveData<>();
        new UserTpSettingsTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String message) {
                final TrainingPlanStatus item = new TrainingPlanStatus();
                item.setSelected(false);
                item.setPosition(-1000);
                item.setLabel("Communication with server failed");
                result.setValue(item);
            }

            @Override
            public void onStart() {
                final TrainingPlanStatus item = new TrainingPlanStatus();
                item.setSelected(true);
                result.setValue(item);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject json) {
                final TrainingPlanStatus item = TrainingPlanStatus.fromJson(json);
                result.setValue(item);
            }
        }).execute();
        return result;
    }

    /**
     * Runs CurriculumDetailsTask, which copies the map and builds a GET URL from curriculumId and
     * userId; every emission is a CurriculumSummary.
     */
    public static LiveData<ListItem> fetchDetails(HashMap params) {
        final MutableLiveData<ListItem> result = new MutableLiveData<>();
        new CurriculumDetailsTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String message) {
                final CurriculumSummary item = new CurriculumSummary();
                item.setSelected(false);
                item.setPosition(-1000);
                item.setLabel("Communication with server failed");
                result.setValue(item);
            }

            @Override
            public void onStart() {
                final CurriculumSummary item = new CurriculumSummary();
                item.setSelected(true);
                result.setValue(item);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject json) {
                final CurriculumSummary item = CurriculumSummary.fromJson(json);
                result.setValue(item);
            }
        }).execute();
        return result;
    }

    /**
     * Runs SaveActionTask; its response body is never parsed, and every emission is a plain
     * ListItem.
     */
    public static LiveData<ListItem> fetchAction(JSONObject params) {
        final MutableLiveData<ListItem> result = new MutableLiveData<>();
        new SaveActionTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String message) {
                final ListItem item = new ListItem();
                item.setSelected(false);
                item.setPosition(-1000);
                item.setLabel("Communication with server failed");
                result.setValue(item);
            }

            @Override
            public void onStart() {
                final ListItem item = new ListItem();
                item.setSelected(true);
                result.setValue(item);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject json) {
                // Success ignores the JSON: selected false sets it apart from the loading item,
                // and the missing -1000 position and label set it apart from the error item.
                final ListItem item = new ListItem();
                item.setSelected(false);
                result.setValue(item);
            }
        }).execute();
        return result;
    }

    /**
     * Runs ForceUnassignTask; every emission is an ApiResponse, parsed by ApiResponse.fromJson on
     * success.
     */
    public static LiveData<ListItem> fetchUnassign(JSONObject params) {
        final MutableLiveData<ListItem> result = new MutableLiveData<>();
        new ForceUnassignTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String message) {
                final ApiResponse item = new ApiResponse();
                item.setSelected(false);
                item.setPosition(-1000);
                item.setLabel("Communication with server failed");
                result.setValue(item);
            }

            @Override
            public void onStart() {
                final ApiResponse item = new ApiResponse();
                item.setSelected(true);
                result.setValue(item);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject json) {
                final ApiResponse item = ApiResponse.fromJson(json);
                result.setValue(item);
            }
        }).execute();
        return result;
    }
}

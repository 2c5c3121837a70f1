/*
 * Turns each server call into an observable value for the UI. Every static method creates a fresh
 * MutableLiveData, builds one task from the caller's params and an anonymous listener, calls
 * execute() and returns the LiveData. The caller's observer then follows the value as the listener
 * replaces it. The methods share no state: each call owns its LiveData and task, so two calls
 * never overwrite each other's values. The LiveData is raw, so the published type depends on which
 * method was called and the observer must cast to it. setValue is LiveData's main-thread setter,
 * so the listener callbacks must be delivered on the main thread.
 */
package app.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.ListItem;

import java.util.HashMap;

import app.coaching.CustomFieldsResult;
import app.coaching.PagedResult;

import org.json.JSONObject;

// Each call runs its task and publishes a loading item on start, an error item (-1000) on failure and the parsed result on success.
public abstract class ServiceRequests {

    /**
     * Posts through JsonPostTask, whose params must carry "serviceURL" and a "param" object.
     * Success publishes an empty ListItem whose only state is the cleared flag. The reply JSON is
     * dropped, so observers can tell only that the call finished, not what it returned.
     */
    public static LiveData postJsonRequest(JSONObject params)
    {
        final MutableLiveData liveData = new MutableLiveData<>();
        JsonPostTask task = new JsonPostTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String error) {

                ListItem response = new ListItem();
                response.setSelected(false);
                // Position -1000 together with this label is what marks the failure. Observers
                // must check the position, because an unselected item also ends a successful call.
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                liveData.setValue(response);

            }

            @Override
            public void onStart() {
                ListItem response = new ListItem();
                response.setSelected(true);
                // LiveData replays its latest value, so an observer attached after this point
                // still starts from the selected state unless a later value has already replaced
                // it.
                liveData.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject json) {
                ListItem response = new ListItem();
                response.setSelected(false);
                liveData.setValue(response);
            }

            // Nothing is set on finish, so whatever start, error or success set last stays as the
            // LiveData's final value.
            @Override
            public void onFinish() {

            }

        });
        // The task starts here and its results come back through the listener, so callers must
        // observe the returned LiveData rather than read its value once.
        task.execute();
        return liveData;
    }

    /**
     * Follows the same flow as postJsonRequest, but hands a HashMap to CompleteSessionTask.
     * Success again yields only an empty unselected ListItem, so any data the server returns about
     * the session is not passed on.
     */
    public static LiveData completeSession(HashMap params)
    {
        final MutableLiveData liveData = new MutableLiveData<>();
        CompleteSessionTask task = new CompleteSessionTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String error) {

                ListItem response = new ListItem();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                liveData.setValue(response);

            }

            @Override
            public void onStart() {
                ListItem response = new ListItem();
                response.setSelected(true);
                liveData.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject json) {
                ListItem response = new ListItem();
                response.setSelected(false);
                liveData.setValue(response);
            }

            @Override
            public void onFinish() {

            }

        });
        task.execute();
        return liveData;
    }

    /**
     * Hands the map to DeleteServiceTask. Observers see only the loading, failure and finished
     * ListItem states; nothing from the reply is published, so fresh data has to be fetched
     * separately after a delete.
     */
    public static LiveData callDeleteService(HashMap params)
    {
        final MutableLiveData liveData = new MutableLiveData<>();
        DeleteServiceTask task = new DeleteServiceTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String error) {

                ListItem response = new ListItem();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                liveData.setValue(response);

            }

            @Override
            public void onStart() {
                ListItem response = new ListItem();
                response.setSelected(true);
                liveData.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject json) {
                ListItem response = new ListItem();
                response.setSelected(false);
                liveData.setValue(response);
            }

            @Override
            public void onFinish() {

            }

        });
        task.execute();
        return liveData;
    }

    /**
     * Runs DeleteItemTask with the caller's map. The outcome is reported only through the
     * ListItem's flag and, on failure, its -1000 position and label.
     */
    public static LiveData deleteItem(HashMap params)
    {
        final MutableLiveData liveData = new MutableLiveData<>();
        DeleteItemTask task = new DeleteItemTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String error) {

                ListItem response = new ListItem();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                liveData.setValue(response);

            }

            @Override
            public void onStart() {
                ListItem response = new ListItem();
                response.setSelected(true);
                liveData.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject json) {
                ListItem response = new ListItem();
                response.setSelected(false);
                liveData.setValue(response);
            }

            @Override
            public void onFinish() {

            }

        });
        task.execute();
        return liveData;
    }

    /**
     * Runs DeleteAttachmentTask with the caller's map. A success ListItem carries no attachment
     * data, only the cleared flag.
     */
    public static LiveData deleteAttachment(HashMap params)
    {
        final MutableLiveData liveData = new MutableLiveData<>();
        DeleteAttachmentTask task = new DeleteAttachmentTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String error) {

                ListItem response = new ListItem();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                liveData.setValue(response);

            }

            @Override
            public void onStart() {
                ListItem response = new ListItem();
                response.setSelected(true);
                liveData.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject json) {
                ListItem response = new ListItem();
                response.setSelected(false);
                liveData.setValue(response);
            }

            @Override
            public void onFinish() {

            }

        });
        task.execute();
        return liveData;
    }

    /**
     * Runs DeleteSessionTask with the caller's map. The reply body is never read here; success and
     * failure differ only by the position and label set in onError.
     */
    public static LiveData deleteSession(HashMap params)
    {
        final MutableLiveData liveData = new MutableLiveData<>();
        DeleteSessionTask task = new DeleteSessionTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String error) {

                ListItem response = new ListItem();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                liveData.setValue(response);

            }

            @Override
            public void onStart() {
                ListItem response = new ListItem();
                response.setSelected(true);
                liveData.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject json) {
                ListItem response = new ListItem();
                response.setSelected(false);
                liveData.setValue(response);
            }

            @Override
            public void onFinish() {

            }

        });
        task.execute();
        return liveData;
    }

    /**
     * Runs DeleteOutcomeTask with the caller's map and publishes only ListItem state, never the
     * parsed reply.
     */
    public static LiveData deleteOutcome(HashMap params)
    {
        final MutableLiveData liveData = new MutableLiveData<>();
        DeleteOutcomeTask task = new DeleteOutcomeTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String error) {

                ListItem response = new ListItem();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                liveData.setValue(response);

            }

            @Override
            public void onStart() {
                ListItem response = new ListItem();
                response.setSelected(true);
                liveData.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject json) {
                ListItem response = new ListItem();
                response.setSelected(false);
                liveData.setValue(response);
            }

            @Override
            public void onFinish() {

            }

        });
        task.execute();
        return liveData;
    }

    /**
     * Runs PutOutcomeTask and, unlike the delete calls, publishes the reply parsed as a
     * PagedResult. Observers of this LiveData therefore need to handle PagedResult in all three
     * states.
     */
    public static LiveData putOutcome(HashMap params)
    {
        final MutableLiveData liveData = new MutableLiveData<>();
        PutOutcomeTask task = new PutOutcomeTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String error) {

                // The failure item is a bare PagedResult rather than a ListItem, so the observer's
                // cast to PagedResult holds in every state.
                PagedResult response = new PagedResult();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                liveData.setValue(response);

            }

            @Override
            public void onStart() {
                PagedResult response = new PagedResult();
                response.setSelected(true);
                liveData.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject json) {
                // fromJson builds the whole result. The selected flag is left as fromJson sets it
                // and is not forced off here, unlike the two sign-off update calls further down.
                PagedResult response = PagedResult.fromJson(json);
                liveData.setValue(response);
            }

            @Override
            public void onFinish() {

            }

        });
        task.execute();
        return liveData;
    }

    /**
     * Runs CustomFieldsTask and publishes a CustomFieldsResult in every state. Start and failure
     * use an empty instance, and success uses the instance parsed from the reply.
     */
    public static LiveData fetchCustomFields(HashMap params)
    {
        final MutableLiveData liveData = new MutableLiveData<>();
        CustomFieldsTask task = new CustomFieldsTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String error) {

                CustomFieldsResult response = new CustomFieldsResult();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                liveData.setValue(response);

            }

            @Override
            public void onStart() {
                CustomFieldsResult response = new CustomFieldsResult();
                response.setSelected(true);
                liveData.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject json) {
                CustomFieldsResult response = CustomFieldsResult.fromJson(json);
                liveData.setValue(response);
            }

            @Override
            public void onFinish() {

            }

        });
        task.execute();
        return liveData;
    }

    /**
     * Runs FormItemTask and publishes FormItemOutcome objects. The success value comes from
     * FormItemOutcome.fromJson with nothing added afterwards.
     */
    public static LiveData fetchFormItem(HashMap params)
    {
        final MutableLiveData liveData = new MutableLiveData<>();
        FormItemTask task = new FormItemTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String error) {

                FormItemOutcome response = new FormItemOutcome();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                liveData.setValue(response);

            }

            @Override
            public void onStart() {
                FormItemOutcome response = new FormItemOutcome();
                response.setSelected(true);
                liveData.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject json) {
                FormItemOutcome response = FormItemOutcome.fromJson(json);
                liveData.setValue(response);
            }

            @Override
            public void onFinish() {

            }

        });
        task.execute();
        return liveData;
    }

    /**
     * Runs SessionFormItemsTask and publishes a CoachingForm. On success it also copies the
     * caller's "selectedSection" entry into the form's position2.
     */
    public static LiveData fetchSectionItem(HashMap params)
    {
        final MutableLiveData liveData = new MutableLiveData<>();
        SessionFormItemsTask task = new SessionFormItemsTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String error) {

                CoachingForm response = new CoachingForm();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                liveData.setValue(response);

            }

            @Override
            public void onStart() {
                CoachingForm response = new CoachingForm();
                response.setSelected(true);
                liveData.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject json) {
                CoachingForm response = CoachingForm.fromJson(json);
                // This lookup reads the caller's map when success arrives, not the map as it was
                // at call time, so changing "selectedSection" in the meantime changes the result.
                String sectionPosition = (String) params.get("selectedSection");
                if (sectionPosition != null) {
                    // A missing entry skips this step. "3" sets position2 to 3, while a
                    // non-numeric value such as "" or "2a" makes Integer.parseInt throw
                    // NumberFormatException inside the callback, and the parsed form is never
                    // published.
                    response.setPosition2(Integer.parseInt(sectionPosition));
                }
                liveData.setValue(response);
            }

            @Override
            public void onFinish() {

            }

        });
        task.execute();
        return liveData;
    }

    /**
     * Runs SessionNoteTask and publishes a SessionNote parsed from the reply. It uses the same
     * result type as the later note calls, so one observer can handle them all.
     */
    public static LiveData fetchSessionNote(HashMap params)
    {
        final MutableLiveData liveData = new MutableLiveData<>();
        SessionNoteTask task = new SessionNoteTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String error) {

                SessionNote response = new SessionNote();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                liveData.setValue(response);

            }

            @Override
            public void onStart() {
                SessionNote response = new SessionNote();
                response.setSelected(true);
                liveData.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject json) {
                SessionNote response = SessionNote.fromJson(json);
                liveData.setValue(response);
            }

            @Override
            public void onFinish() {

            }

        });
        task.execute();
        return liveData;
    }

    /**
     * Runs ServiceGetTask and publishes a SessionNotesPage. After parsing, it writes the request's
     * "offset" entry into the page's total.
     */
    public static LiveData fetchOffsetItem(HashMap params)
    {
        final MutableLiveData liveData = new MutableLiveData<>();
        ServiceGetTask task = new ServiceGetTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String error) {

                SessionNotesPage response = new SessionNotesPage();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                liveData.setValue(response);

            }

            @Override
            public void onStart() {
                SessionNotesPage response = new SessionNotesPage();
                response.setSelected(true);
                liveData.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject json) {
                SessionNotesPage response = SessionNotesPage.fromJson(json);
                String offsetPosition = (String) params.get("offset");
                if (offsetPosition != null) {
                    // The total comes from the caller's map at success time, not from the reply:
                    // offset "20" gives setTotal(20). A missing offset leaves the parsed page as
                    // is, and a non-numeric one throws NumberFormatException before the page is
                    // published.
                    response.setTotal(Integer.parseInt(offsetPosition));
                }
                liveData.setValue(response);
            }

            @Override
            public void onFinish() {

            }

        });
        task.execute();
        return liveData;
    }

    /**
     * Runs CoachingSessionTask and publishes an ApiResponse. Loading and failure use an empty
     * ApiResponse, and success uses ApiResponse.fromJson on the reply.
     */
    public static LiveData fetchCoachingSession(HashMap params)
    {
        final MutableLiveData liveData = new MutableLiveData<>();
        CoachingSessionTask task = new CoachingSessionTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String error) {

                ApiResponse response = new ApiResponse();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                liveData.setValue(response);

            }

            @Override
            public void onStart() {
                ApiResponse response = new ApiResponse();
                response.setSelected(true);
                liveData.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject json) {
                ApiResponse response = ApiResponse.fromJson(json);
                liveData.setValue(response);
            }

            @Override
            public void onFinish() {

            }

        });
        task.execute();
        return liveData;
    }

    /**
     * Runs SessionProgressTask and publishes a SessionSignOff. Its success value keeps the
     * selected flag fromJson leaves, whereas updateSignOff and postSignOffStatus clear it
     * explicitly.
     */
    public static LiveData fetchSessionProgress(HashMap params)
    {
        final MutableLiveData liveData = new MutableLiveData<>();
        SessionProgressTask task = new SessionProgressTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String error) {

                SessionSignOff response = new SessionSignOff();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                liveData.setValue(response);

            }

            @Override
            public void onStart() {
                SessionSignOff response = new SessionSignOff();
                response.setSelected(true);
                liveData.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject json) {
                SessionSignOff response = SessionSignOff.fromJson(json);
                liveData.setValue(response);
            }

            @Override
            public void onFinish() {

            }

        });
        task.execute();
        return liveData;
    }

    /**
     * Runs SessionDetailsTask and publishes a CoachingSession, parsed from the reply on success.
     */
    public static LiveData fetchSessionDetails(HashMap params)
    {
        final MutableLiveData liveData = new MutableLiveData<>();
        SessionDetailsTask task = new SessionDetailsTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String error) {

                CoachingSession response = new CoachingSession();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                liveData.setValue(response);

            }

            @Override
            public void onStart() {
                CoachingSession response = new CoachingSession();
                response.setSelected(true);
                liveData.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject json) {
                CoachingSession response = CoachingSession.fromJson(json);
                liveData.setValue(response);
            }

            @Override
            public void onFinish() {

            }

        });
        task.execute();
        return liveData;
    }

    /**
     * Takes a JSONObject instead of a map and runs ServicePostTask. Like the delete calls, success
     * publishes only an empty unselected ListItem and the reply JSON is dropped.
     */
    public static LiveData postServiceJson(JSONObject params)
    {
        final MutableLiveData liveData = new MutableLiveData<>();
        ServicePostTask task = new ServicePostTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String error) {

                ListItem response = new ListItem();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                liveData.setValue(response);

            }

            @Override
            public void onStart() {
                ListItem response = new ListItem();
                response.setSelected(true);
                liveData.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject json) {
                ListItem response = new ListItem();
                response.setSelected(false);
                liveData.setValue(response);
            }

            @Override
            public void onFinish() {

            }

        });
        task.execute();
        return liveData;
    }

    /**
     * Runs ReattendSessionTask with the caller's map. Observers get only ListItem state flags,
     * with no session data from the reply.
     */
    public static LiveData reattendSession(HashMap params)
    {
        final MutableLiveData liveData = new MutableLiveData<>();
        ReattendSessionTask task = new ReattendSessionTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String error) {

                ListItem response = new ListItem();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                liveData.setValue(response);

            }

            @Override
            public void onStart() {
                ListItem response = new ListItem();
                response.setSelected(true);
                liveData.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject json) {
                ListItem response = new ListItem();
                response.setSelected(false);
                liveData.setValue(response);
            }

            @Override
            public void onFinish() {

            }

        });
        task.execute();
        return liveData;
    }

    /**
     * Runs ServicePostTask2 with the caller's map and publishes the reply parsed as a
     * SessionSignOff.
     */
    public static LiveData updateSignOff(HashMap params)
    {
        final MutableLiveData liveData = new MutableLiveData<>();
        ServicePostTask2 task = new ServicePostTask2(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String error) {

                SessionSignOff response = new SessionSignOff();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                liveData.setValue(response);

            }

            @Override
            public void onStart() {
                SessionSignOff response = new SessionSignOff();
                response.setSelected(true);
                liveData.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject json) {
                SessionSignOff response = SessionSignOff.fromJson(json);
                // The flag is forced off after parsing, so the item always reads as finished
                // whatever the parsed JSON set. This keeps it distinct from the selected item
                // published by onStart.
                response.setSelected(false);
                liveData.setValue(response);
            }

            @Override
            public void onFinish() {

            }

        });
        task.execute();
        return liveData;
    }

    /**
     * Takes a JSONObject, runs ServicePutTask and publishes the reply parsed as a FormItem. Start
     * and failure use a bare FormItem, so the observer's type stays FormItem in every state.
     */
    public static LiveData putFormItem(JSONObject params)
    {
        final MutableLiveData liveData = new MutableLiveData<>();
        ServicePutTask task = new ServicePutTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String error) {

                FormItem response = new FormItem();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                liveData.setValue(response);

            }

            @Override
            public void onStart() {
                FormItem response = new FormItem();
                response.setSelected(true);
                liveData.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject json) {
                FormItem response = FormItem.fromJson(json);
                liveData.setValue(response);
            }

            @Override
            public void onFinish() {

            }

        });
        task.execute();
        return liveData;
    }

    /**
     * Takes a JSONObject, runs PostJsonTask and publishes an AttachmentHolder parsed from the
     * reply. Failure is marked the same way as elsewhere, by position -1000 and the label.
     */
    public static LiveData postAttachment(JSONObject params)
    {
        final MutableLiveData liveData = new MutableLiveData<>();
        PostJsonTask task = new PostJsonTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String error) {

                AttachmentHolder response = new AttachmentHolder();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                liveData.setValue(response);

            }

            @Override
            public void onStart() {
                AttachmentHolder response = new AttachmentHolder();
                response.setSelected(true);
                liveData.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject json) {
                AttachmentHolder response = AttachmentHolder.fromJson(json);
                liveData.setValue(response);
            }

            @Override
            public void onFinish() {

            }

        });
        task.execute();
        return liveData;
    }

    /**
     * Runs AddNoteTask with the caller's map and publishes the reply parsed as a SessionNote.
     */
    public static LiveData addNote(HashMap params)
    {
        final MutableLiveData liveData = new MutableLiveData<>();
        AddNoteTask task = new AddNoteTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String error) {

                SessionNote response = new SessionNote();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                liveData.setValue(response);

            }

            @Override
            public void onStart() {
                SessionNote response = new SessionNote();
                response.setSelected(true);
                liveData.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject json) {
                SessionNote response = SessionNote.fromJson(json);
                liveData.setValue(response);
            }

            @Override
            public void onFinish() {

            }

        });
        task.execute();
        return liveData;
    }

    /**
     * Takes a JSONObject, runs PostJsonWithParamTask and publishes the reply parsed as a
     * SessionNote. An observer shared with the other note calls needs no extra type handling.
     */
    public static LiveData postNoteJson(JSONObject params)
    {
        final MutableLiveData liveData = new MutableLiveData<>();
        PostJsonWithParamTask task = new PostJsonWithParamTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String error) {

                SessionNote response = new SessionNote();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                liveData.setValue(response);

            }

            @Override
            public void onStart() {
                SessionNote response = new SessionNote();
                response.setSelected(true);
                liveData.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject json) {
                SessionNote response = SessionNote.fromJson(json);
                liveData.setValue(response);
            }

            @Override
            public void onFinish() {

            }

        });
        task.execute();
        return liveData;
    }

    /**
     * Runs PostServiceTask, which posts to baseUrl plus the map's "serviceURL" entry; a missing
     * entry leaves the literal "null" in the URL. The reply is parsed as a SessionSignOff.
     */
    public static LiveData postSignOffStatus(HashMap params)
    {
        final MutableLiveData liveData = new MutableLiveData<>();
        PostServiceTask task = new PostServiceTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String error) {

                SessionSignOff response = new SessionSignOff();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                liveData.setValue(response);

            }

            @Override
            public void onStart() {
                SessionSignOff response = new SessionSignOff();
                response.setSelected(true);
                liveData.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject json) {
                SessionSignOff response = SessionSignOff.fromJson(json);
                // Cleared for the same reason as in updateSignOff, so the parsed item never looks
                // like the loading state.
                response.setSelected(false);
                liveData.setValue(response);
            }

            @Override
            public void onFinish() {

            }

        });
        task.execute();
        return liveData;
    }

    /**
     * Runs PutNoteTask, which puts the URL-encoded "noteText" entry into the query after
     * "serviceURL". The reply is parsed as a SessionNote.
     */
    public static LiveData putNote(HashMap params)
    {
        final MutableLiveData liveData = new MutableLiveData<>();
        PutNoteTask task = new PutNoteTask(params, new ApiService.ApiTaskListener() {

            @Override
            public void onError(String error) {

                SessionNote response = new SessionNote();
                response.setSelected(false);
                response.setPosition(-1000);
                response.setLabel("Communication with server failed");
                liveData.setValue(response);

            }

            @Override
            public void onStart() {
                SessionNote response = new SessionNote();
                response.setSelected(true);
                liveData.setValue(response);
            }

            @Override
            public void onSuccess(JSONObject json) {
                SessionNote response = SessionNote.fromJson(json);
                liveData.setValue(response);
            }

            @Override
            public void onFinish() {

            }

        });
        task.execute();
        return liveData;
    }

}

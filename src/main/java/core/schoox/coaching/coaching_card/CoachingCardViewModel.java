/*
 * Turns calls from coaching-session screens into ServiceRequests network calls through paired
 * LiveData. Each public method packs its arguments into a HashMap of strings or a JSONObject and
 * posts it to a private trigger. A switchMap bound in the constructor hands each new trigger value
 * to a static builder, which starts the matching ServiceRequests call; the resulting LiveData is
 * exposed through a protected result field. A caller observes a result field and calls the
 * matching method, in either order, because a trigger keeps its last value until its result is
 * observed. No other state is kept between calls.
 */
package core.schoox.coaching.coaching_card;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import app.coaching.PagedResult;
import app.coaching.CustomField;
import app.coaching.CustomFieldsResult;
import app.model.ApiResponse;
import app.model.Attachment;
import app.model.AttachmentHolder;
import app.model.CoachingForm;
import app.model.FormItem;
import app.model.FormItemOutcome;
import app.model.ServiceRequests;
import app.model.SessionNote;
import app.model.SessionNotesPage;
import app.model.SessionSignOff;
import app.model.CoachingSession;
import api.Recurrence;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ListItem;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AndroidViewModel, so the triggers and their results outlive configuration changes of the
 * observing screen.
 */
public class CoachingCardViewModel extends AndroidViewModel {

    /**
     * Input side of each pairing: a public method builds a fresh map and posts it here. postValue
     * may be called from any thread. When several posts land before the main thread runs, only the
     * last one is delivered, so two quick calls on the same trigger can produce a single request.
     */
    private final MutableLiveData<HashMap<String, String>> sessionIdTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> sectionTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> offsetTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> formItemTrigger = new MutableLiveData<>();
    /**
     * Triggers typed JSONObject carry a nested body of the form {serviceURL, param} instead of a
     * flat map of strings.
     */
    private final MutableLiveData<JSONObject> uploadTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> serviceUrlTrigger = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> attachmentTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> notesTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> addNoteTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> updateNoteTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> statusTrigger = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> detailTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> summaryTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> completeTrigger = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> jsonTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> reattendTrigger = new MutableLiveData<>();
    private final MutableLiveData<JSONObject> rateTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> statusUrlTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> sessionLoadTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> coachingTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> serviceInfoTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> deleteTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> reloadTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> createTrigger = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, String>> itemsTrigger = new MutableLiveData<>();

    /**
     * Output side: each field is the switchMap of one trigger, so it emits the result of the most
     * recent request only. Once a newer trigger value arrives, values from the previous request's
     * source are no longer forwarded. The fields are protected, so subclasses and classes in this
     * package can observe them.
     */
    protected final LiveData<CoachingSession> sessionIdData;
    protected final LiveData<CoachingForm> sectionData;
    protected final LiveData<SessionNotesPage> offsetData;
    protected final LiveData<FormItemOutcome> formItemData;
    protected final LiveData<AttachmentHolder> uploadData;
    protected final LiveData<ListItem> serviceUrlData;
    protected final LiveData<FormItem> attachmentData;
    protected final LiveData<SessionNote> notesData;
    protected final LiveData<SessionNote> addNoteData;
    protected final LiveData<SessionNote> updateNoteData;
    protected final LiveData<ListItem> statusData;
    protected final LiveData<SessionNote> detailData;
    protected final LiveData<ListItem> summaryData;
    protected final LiveData<ListItem> completeData;
    protected final LiveData<ListItem> jsonData;
    protected final LiveData<ListItem> reattendData;
    protected final LiveData<ListItem> rateData;
    protected final LiveData<ListItem> statusUrlData;
    protected final LiveData<SessionSignOff> sessionLoadData;
    protected final LiveData<SessionSignOff> coachingData;
    protected final LiveData<SessionSignOff> serviceInfoData;
    protected final LiveData<ListItem> deleteData;
    protected final LiveData<CustomFieldsResult> reloadData;
    protected final LiveData<PagedResult> createData;
    protected final LiveData<ApiResponse> itemsData;

    public CoachingCardViewModel(Application application) {
        super(application);

        // The pairings are set up once, here, and each builder is named after the ServiceRequests
        // call it makes. For example, loadSessionPage fills offsetTrigger, which feeds
        // requestFetchOffsetItem. Use this table to trace a trigger to its request.
        sessionIdData = Transformations.switchMap(sessionIdTrigger, s -> requestFetchSessionDetails(s));
        sectionData = Transformations.switchMap(sectionTrigger, s -> requestFetchSectionItem(s));
        offsetData = Transformations.switchMap(offsetTrigger, s -> requestFetchOffsetItem(s));
        formItemData = Transformations.switchMap(formItemTrigger, s -> requestFetchFormItem(s));
        uploadData = Transformations.switchMap(uploadTrigger, s -> requestPostAttachment(s));
        serviceUrlData = Transformations.switchMap(serviceUrlTrigger, s -> requestDeleteAttachment(s));
        attachmentData = Transformations.switchMap(attachmentTrigger, s -> requestPutFormItem(s));
        notesData = Transformations.switchMap(notesTrigger, s -> requestFetchSessionNote(s));
        addNoteData = Transformations.switchMap(addNoteTrigger, s -> requestAddNote(s));
        updateNoteData = Transformations.switchMap(updateNoteTrigger, s -> requestPutNote(s));
        statusData = Transformations.switchMap(statusTrigger, s -> requestCallDeleteService(s));
        detailData = Transformations.switchMap(detailTrigger, s -> requestPostNoteJson(s));
        summaryData = Transformations.switchMap(summaryTrigger, s -> requestDeleteItem(s));
        completeData = Transformations.switchMap(completeTrigger, s -> requestCompleteSession(s));
        jsonData = Transformations.switchMap(jsonTrigger, s -> requestPostJsonRequest(s));
        reattendData = Transformations.switchMap(reattendTrigger, s -> requestReattendSession(s));
        rateData = Transformations.switchMap(rateTrigger, s -> requestPostServiceJson(s));
        statusUrlData = Transformations.switchMap(statusUrlTrigger, s -> requestDeleteOutcome(s));
        sessionLoadData = Transformations.switchMap(sessionLoadTrigger, s -> requestFetchSessionProgress(s));
        coachingData = Transformations.switchMap(coachingTrigger, s -> requestUpdateSignOff(s));
        serviceInfoData = Transformations.switchMap(serviceInfoTrigger, s -> requestPostSignOffStatus(s));
        deleteData = Transformations.switchMap(deleteTrigger, s -> requestDeleteSession(s));
        reloadData = Transformations.switchMap(reloadTrigger, s -> requestFetchCustomFields(s));
        createData = Transformations.switchMap(createTrigger, s -> requestPutOutcome(s));
        itemsData = Transformations.switchMap(itemsTrigger, s -> requestFetchCoachingSession(s));
    }

    /**
     * Sends the id as a decimal string under sessionId, so 42 becomes "42". The request runs once
     * sessionIdData is observed.
     */
    public void loadSessionRecord(long sessionId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionId", String.valueOf(sessionId));
        sessionIdTrigger.postValue(params);
    }

    /**
     * Every request builder has this shape: it starts the ServiceRequests call and wraps its
     * LiveData in an identity map. Values pass through unchanged, and a new LiveData is returned
     * each time the trigger fires.
     */
    private static LiveData<CoachingSession> requestFetchSessionDetails(HashMap<String, String> params) {
        LiveData<CoachingSession> source = ServiceRequests.fetchSessionDetails(params);
        return Transformations.map(source, dto -> dto);
    }

    /**
     * The page request carries three strings: the service URL as given, plus the session id and
     * offset in decimal. For example, loadSessionPage(url, 7, 20) posts {serviceURL=url,
     * sessionId="7", offset="20"}. A new offset posted before the previous page arrives replaces
     * that page's source in offsetData.
     */
    public void loadSessionPage(String serviceURL, long sessionId, int offset) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serviceURL", serviceURL);
        params.put("sessionId", String.valueOf(sessionId));
        params.put("offset", String.valueOf(offset));
        offsetTrigger.postValue(params);
    }

    private static LiveData<SessionNotesPage> requestFetchOffsetItem(HashMap<String, String> params) {
        LiveData<SessionNotesPage> source = ServiceRequests.fetchOffsetItem(params);
        return Transformations.map(source, dto -> dto);
    }

    /**
     * Uses the same URL and session-id keys as loadSessionPage but without an offset, and the
     * result arrives on itemsData as an ApiResponse.
     */
    public void loadSessionItems(String serviceURL, long sessionId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serviceURL", serviceURL);
        params.put("sessionId", String.valueOf(sessionId));
        itemsTrigger.postValue(params);
    }

    private static LiveData<ApiResponse> requestFetchCoachingSession(HashMap<String, String> params) {
        LiveData<ApiResponse> source = ServiceRequests.fetchCoachingSession(params);
        return Transformations.map(source, dto -> dto);
    }

    /**
     * All three ids are sent as decimal strings; nothing here checks that they are positive.
     */
    public void loadFormItem(long formId, long sessionId, long formItemId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("formId", String.valueOf(formId));
        params.put("sessionId", String.valueOf(sessionId));
        params.put("formItemId", String.valueOf(formItemId));
        formItemTrigger.postValue(params);
    }

    private static LiveData<FormItemOutcome> requestFetchFormItem(HashMap<String, String> params) {
        LiveData<FormItemOutcome> source = ServiceRequests.fetchFormItem(params);
        return Transformations.map(source, dto -> dto);
    }

    /**
     * Builds {serviceURL, param:{files:[...]}} with one entry per attachment, in list order. files
     * must not be null: its size is read directly, and a NullPointerException is not caught here.
     * An empty list still posts a body with an empty files array.
     */
    public void uploadFiles(String serviceURL, ArrayList<Attachment> files) {
        JSONObject object = new JSONObject();

        try {
            object.put("serviceURL", serviceURL);

            JSONArray array = new JSONArray();

            for (int i = 0; i < files.size(); i++) {
                JSONObject attachmentObject = new JSONObject();
                // Each attachment has its own try, so a file whose fields fail to serialize is
                // logged and left out while the remaining files are still added.
                try {
                    attachmentObject.put("mimeType", files.get(i).getMimeType());
                    attachmentObject.put("size", files.get(i).getSize());
                    attachmentObject.put("originalFilename", files.get(i).getOriginalFilename());
                    // The scratchFilepath key takes getFilename(), while the original name goes
                    // under originalFilename.
                    attachmentObject.put("scratchFilepath", files.get(i).getFilename());
                    array.put(attachmentObject);
                } catch (JSONException e) {
                    AppUtils.logException(e);
                }
            }
            JSONObject fileObject = new JSONObject();
            fileObject.put("files", array);
            object.put("param", fileObject);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        // Posted even when an outer JSONException was logged; in that case the object holds
        // whatever keys were set before the failure.
        uploadTrigger.postValue(object);
    }

    private static LiveData<AttachmentHolder> requestPostAttachment(JSONObject object) {
        LiveData<AttachmentHolder> source = ServiceRequests.postAttachment(object);
        return Transformations.map(source, dto -> dto);
    }

    /**
     * Passes only the URL. The response is a ListItem on serviceUrlData, produced by
     * deleteAttachment.
     */
    public void loadServiceUrl(String serviceURL) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serviceURL", serviceURL);
        serviceUrlTrigger.postValue(params);
    }

    private static LiveData<ListItem> requestDeleteAttachment(HashMap<String, String> params) {
        LiveData<ListItem> source = ServiceRequests.deleteAttachment(params);
        return Transformations.map(source, dto -> dto);
    }

    /**
     * Runs ServiceRequests.putFormItem. No method in this class fills attachmentTrigger.
     */
    private static LiveData<FormItem> requestPutFormItem(JSONObject object) {
        LiveData<FormItem> source = ServiceRequests.putFormItem(object);
        return Transformations.map(source, dto -> dto);
    }

    /**
     * Both ids are sent as decimal strings, and the fetched note appears on notesData.
     */
    public void loadNote(long sessionId, long noteId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionId", String.valueOf(sessionId));
        params.put("noteId", String.valueOf(noteId));
        notesTrigger.postValue(params);
    }

    private static LiveData<SessionNote> requestFetchSessionNote(HashMap<String, String> params) {
        LiveData<SessionNote> source = ServiceRequests.fetchSessionNote(params);
        return Transformations.map(source, dto -> dto);
    }

    /**
     * Sends the note text under noteText together with the target URL. addNote and updateNote
     * build identical maps and differ only in which trigger, and so which request, they feed.
     */
    public void addNote(String serviceURL, String sessionNote) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serviceURL", serviceURL);
        params.put("noteText", sessionNote);
        addNoteTrigger.postValue(params);
    }

    private static LiveData<SessionNote> requestAddNote(HashMap<String, String> params) {
        LiveData<SessionNote> source = ServiceRequests.addNote(params);
        return Transformations.map(source, dto -> dto);
    }

    public void updateNote(String serviceURL, String sessionNote) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serviceURL", serviceURL);
        params.put("noteText", sessionNote);
        updateNoteTrigger.postValue(params);
    }

    private static LiveData<SessionNote> requestPutNote(HashMap<String, String> params) {
        LiveData<SessionNote> source = ServiceRequests.putNote(params);
        return Transformations.map(source, dto -> dto);
    }

    /**
     * Feeds statusTrigger, so the request made is callDeleteService and its ListItem arrives on
     * statusData.
     */
    public void loadDetails(String serviceURL) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serviceURL", serviceURL);
        statusTrigger.postValue(params);
    }

    private static LiveData<ListItem> requestCallDeleteService(HashMap<String, String> params) {
        LiveData<ListItem> source = ServiceRequests.callDeleteService(params);
        return Transformations.map(source, dto -> dto);
    }

    /**
     * Builds the same files body as uploadFiles, with the same per-file error handling, but posts
     * it to detailTrigger. The server call is therefore postNoteJson, and the result is a
     * SessionNote on detailData.
     */
    public void uploadAttachments(String serviceURL, ArrayList<Attachment> files) {
        JSONObject object = new JSONObject();

        try {
            object.put("serviceURL", serviceURL);

            JSONArray array = new JSONArray();

            for (int i = 0; i < files.size(); i++) {
                JSONObject attachmentObject = new JSONObject();
                try {
                    attachmentObject.put("mimeType", files.get(i).getMimeType());
                    attachmentObject.put("size", files.get(i).getSize());
                    attachmentObject.put("originalFilename", files.get(i).getOriginalFilename());
                    attachmentObject.put("scratchFilepath", files.get(i).getFilename());
                    array.put(attachmentObject);
                } catch (JSONException e) {
                    AppUtils.logException(e);
                }
            }
            JSONObject fileObject = new JSONObject();
            fileObject.put("files", array);
            object.put("param", fileObject);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        detailTrigger.postValue(object);
    }

    private static LiveData<SessionNote> requestPostNoteJson(JSONObject object) {
        LiveData<SessionNote> source = ServiceRequests.postNoteJson(object);
        return Transformations.map(source, dto -> dto);
    }

    /**
     * Feeds summaryTrigger, whose builder calls deleteItem; the ListItem result arrives on
     * summaryData.
     */
    public void loadSummary(String serviceURL) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serviceURL", serviceURL);
        summaryTrigger.postValue(params);
    }

    private static LiveData<ListItem> requestDeleteItem(HashMap<String, String> params) {
        LiveData<ListItem> source = ServiceRequests.deleteItem(params);
        return Transformations.map(source, dto -> dto);
    }

    /**
     * The URL goes under completeSessionURL rather than serviceURL. reattendSession and
     * deleteSession likewise use their own key names.
     */
    public void completeSession(String serviceURL) {
        HashMap<String, String> params = new HashMap<>();
        params.put("completeSessionURL", serviceURL);
        completeTrigger.postValue(params);
    }

    private static LiveData<ListItem> requestCompleteSession(HashMap<String, String> params) {
        LiveData<ListItem> source = ServiceRequests.completeSession(params);
        return Transformations.map(source, dto -> dto);
    }

    /**
     * comment must not be null, because isEmpty is called on it. An empty comment produces an
     * empty param object, so submitComment("", url) posts {serviceURL:url, param:{}}.
     */
    public void submitComment(String comment, String serviceURL) {

        JSONObject topObject = new JSONObject();

        try {
            topObject.put("serviceURL", serviceURL);

            JSONObject object = new JSONObject();

            if (!comment.isEmpty()) {
                object.put("comment", comment);
            }
            topObject.put("param", object);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        jsonTrigger.postValue(topObject);
    }

    private static LiveData<ListItem> requestPostJsonRequest(JSONObject object) {
        LiveData<ListItem> source = ServiceRequests.postJsonRequest(object);
        return Transformations.map(source, dto -> dto);
    }

    /**
     * Only the URL is sent, under reattendSessionURL; the ListItem result arrives on reattendData.
     */
    public void reattendSession (String serviceURL) {
        HashMap<String, String> params = new HashMap<>();
        params.put("reattendSessionURL", serviceURL);
        reattendTrigger.postValue(params);
    }

    private static LiveData<ListItem> requestReattendSession(HashMap<String, String> params) {
        LiveData<ListItem> source = ServiceRequests.reattendSession(params);
        return Transformations.map(source, dto -> dto);
    }

    /**
     * rate is always written into param, while comment is added only when non-empty, so
     * rateSession(url, "", 4) posts {serviceURL:url, param:{rate:4}}. comment must be non-null.
     */
    public void rateSession (String serviceURL, String comment, int rate) {
        JSONObject topObject = new JSONObject();

        try {
            topObject.put("serviceURL", serviceURL);

            JSONObject object = new JSONObject();

            if (!comment.isEmpty()) {
                object.put("comment", comment);
            }
            object.put("rate", rate);
            topObject.put("param", object);
        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        rateTrigger.postValue(topObject);
    }

    private static LiveData<ListItem> requestPostServiceJson(JSONObject object) {
        LiveData<ListItem> source = ServiceRequests.postServiceJson(object);
        return Transformations.map(source, dto -> dto);
    }

    /**
     * Feeds statusUrlTrigger, whose builder calls deleteOutcome; the result is a ListItem on
     * statusUrlData.
     */
    public void loadStatus (String serviceURL) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serviceURL", serviceURL);
        statusUrlTrigger.postValue(params);
    }

    private static LiveData<ListItem> requestDeleteOutcome(HashMap<String, String> params) {
        LiveData<ListItem> source = ServiceRequests.deleteOutcome(params);
        return Transformations.map(source, dto -> dto);
    }

    /**
     * Sends only the session id, as a decimal string. fetchSessionProgress answers with a
     * SessionSignOff on sessionLoadData.
     */
    public void loadSession (long sessionId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionId", String.valueOf(sessionId));
        sessionLoadTrigger.postValue(params);
    }

    private static LiveData<SessionSignOff> requestFetchSessionProgress(HashMap<String, String> params) {
        LiveData<SessionSignOff> source = ServiceRequests.fetchSessionProgress(params);
        return Transformations.map(source, dto -> dto);
    }

    /**
     * loadCoachingData and fetchServiceInfo post the same single-key map but to different
     * triggers. They lead to updateSignOff and postSignOffStatus respectively, and both answer
     * with a SessionSignOff.
     */
    public void loadCoachingData (String sessionUrl) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serviceURL", sessionUrl);
        coachingTrigger.postValue(params);
    }

    private static LiveData<SessionSignOff> requestUpdateSignOff(HashMap<String, String> params) {
        LiveData<SessionSignOff> source = ServiceRequests.updateSignOff(params);
        return Transformations.map(source, dto -> dto);
    }

    public void fetchServiceInfo (String sessionUrl) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serviceURL", sessionUrl);
        serviceInfoTrigger.postValue(params);
    }

    private static LiveData<SessionSignOff> requestPostSignOffStatus(HashMap<String, String> params) {
        LiveData<SessionSignOff> source = ServiceRequests.postSignOffStatus(params);
        return Transformations.map(source, dto -> dto);
    }

    /**
     * The URL goes under deleteSessionURL, and the outcome is a ListItem on deleteData.
     */
    public void deleteSession (String sessionUrl) {
        HashMap<String, String> params = new HashMap<>();
        params.put("deleteSessionURL", sessionUrl);
        deleteTrigger.postValue(params);
    }

    private static LiveData<ListItem> requestDeleteSession(HashMap<String, String> params) {
        LiveData<ListItem> source = ServiceRequests.deleteSession(params);
        return Transformations.map(source, dto -> dto);
    }

    /**
     * Serializes the whole session into one JSON string and posts it with the URL, under
     * post_param_object and post_param_url. Passing -1 for topicId, formId or rateType, or an
     * empty comment, leaves that key out. comment and fields must be non-null. The result arrives
     * on createData from putOutcome.
     */
    public void createSession (String serviceURL, long userId, long topicId, long formId, String comment, int rateType, String dateTime, String endDateTime, int attendanceMethod, String address, double longitude, double latitude, String city, String country, Recurrence recurrence, ArrayList<CustomField> fields) {
        HashMap<String, String> params = new HashMap<>();
        JSONObject topObject = new JSONObject();
        try {
            // coacheeId is always written; the optional keys that follow are skipped by their
            // sentinel checks.
            topObject.put("coacheeId", userId);
            if (topicId != -1) topObject.put("topicId", topicId);
            if (formId != -1) topObject.put("formId", formId);
            if (!comment.isEmpty()) topObject.put("description", comment);
            if (rateType != -1) topObject.put("rateType", rateType);

            // event and location are always present. With Android's org.json, putting a null
            // string such as a missing city removes that key instead of storing null.
            JSONObject eventObject = new JSONObject();
            eventObject.put("start", dateTime);
            eventObject.put("end", endDateTime);
            eventObject.put("eventType", attendanceMethod);
            topObject.put("event", eventObject);

            JSONObject locationObject = new JSONObject();
            locationObject.put("address", address);
            // A NaN or infinite coordinate makes put throw. The outer catch then logs it, and
            // everything after this point, custom fields and recurrence included, is missing from
            // the posted object.
            locationObject.put("longitude", longitude);
            locationObject.put("latitude", latitude);
            locationObject.put("city", city);
            locationObject.put("country", country);
            topObject.put("location", locationObject);

            JSONArray jsonArray = new JSONArray();

            // Adds one {fieldId, value} entry per custom field, in list order, with the value
            // taken from getTitle(). A field that fails to serialize is logged and skipped. An
            // empty list yields an empty customFieldValues array.
            for (int i = 0; i < fields.size(); i++) {
                JSONObject fieldJson = new JSONObject();
                try {
                    fieldJson.put("fieldId", fields.get(i).getFieldId());
                    fieldJson.put("value", fields.get(i).getTitle());
                    jsonArray.put(fieldJson);
                } catch (JSONException e) {
                    AppUtils.logException(e);
                }
            }

            topObject.put("customFieldValues", jsonArray);

            // Without a recurrence, neither recurrentForm nor the top-level type key is written.
            if (recurrence != null) {
                JSONObject recurrentForm = new JSONObject();
                recurrentForm.put("interval", recurrence.getInterval());
                recurrentForm.put("measurement", recurrence.getMeasurement());

                // Only measurement 4 adds monthMeasurementType and only measurement 3 adds
                // weekDays; any other measurement sends just interval and measurement.
                if (recurrence.getMeasurement() == 4) {
                    recurrentForm.put("monthMeasurementType", recurrence.getMonthMeasurementType());
                }

                if (recurrence.getMeasurement() == 3) {

                    JSONArray values = new JSONArray();
                    ArrayList<String> weekDays = recurrence.getWeekDays();

                    // Days are parsed to ints in list order, so ["1","5"] becomes [1,5] and
                    // ["1","x"] becomes [1,0].
                    for (String weekDay : weekDays) {
                        // Week days that are not numbers are sent as 0
                        int dayNumber;
                        try {
                            dayNumber = Integer.parseInt(weekDay);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            dayNumber = 0;
                        }
                        values.put(dayNumber);
                    }
                    recurrentForm.put("weekDays", values);
                }

                JSONObject cancellationForm = new JSONObject();
                cancellationForm.put("type", recurrence.getCancellationType());

                // Cancellation type 2 sends dateTime; every other type sends nIntervals instead.
                if (recurrence.getCancellationType() == 2) {
                    cancellationForm.put("dateTime", recurrence.getCancellationDateTime());
                } else {
                    cancellationForm.put("nIntervals", recurrence.getNIntervals());
                }

                recurrentForm.put("cancellationForm", cancellationForm);

                topObject.put("recurrentForm", recurrentForm);
                // type 2 is set only for recurring sessions, once recurrentForm is complete.
                topObject.put("type", 2);

            }

        } catch (JSONException e) {
            AppUtils.logException(e);
        }
        // These two keys are set outside the try, so the map is posted even when serialization
        // stopped early. The body travels as a string, not as a JSONObject.
        params.put("post_param_url", serviceURL);
        params.put("post_param_object", topObject.toString());
        createTrigger.postValue(params);
    }

    /**
     * Reached from loadSessionLists through reloadTrigger; the fetched custom fields arrive on
     * reloadData.
     */
    private static LiveData<CustomFieldsResult> requestFetchCustomFields(HashMap<String, String> params) {
        LiveData<CustomFieldsResult> source = ServiceRequests.fetchCustomFields(params);
        return Transformations.map(source, dto -> dto);
    }

    /**
     * Receives the map built by createSession and answers with a PagedResult on createData.
     */
    private static LiveData<PagedResult> requestPutOutcome(HashMap<String, String> params) {
        LiveData<PagedResult> source = ServiceRequests.putOutcome(params);
        return Transformations.map(source, dto -> dto);
    }

    /**
     * Sends the section index as a decimal string, together with the session id and URL. The form
     * for that section arrives on sectionData as a CoachingForm.
     */
    public void selectSection (String serviceURL, long sessionId, int selectedSection) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serviceURL", serviceURL);
        params.put("sessionId", String.valueOf(sessionId));
        params.put("selectedSection", String.valueOf(selectedSection));
        sectionTrigger.postValue(params);
    }

    private static LiveData<CoachingForm> requestFetchSectionItem(HashMap<String, String> params) {
        LiveData<CoachingForm> source = ServiceRequests.fetchSectionItem(params);
        return Transformations.map(source, dto -> dto);
    }

    /**
     * Posts an empty map, so the request carries no parameters. LiveData does not skip equal
     * values, so repeated calls each reach switchMap and start a fresh fetchCustomFields request,
     * unless posts coalesce before the main thread delivers them.
     */
    public void loadSessionLists() {
        HashMap<String, String> params = new HashMap<>();
        reloadTrigger.postValue(params);
    }

}

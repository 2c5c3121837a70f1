/*
 * Turns the screen's load and create calls into request payloads and publishes the repository's
 * answers as observable results. Each public method builds a HashMap, or a JSONObject for
 * createSession, and posts it to its own trigger; the matching switchMap calls the repository with
 * that payload, and the map step passes each value on. Since postValue is used, the methods can be
 * called from any thread and observers get values on the main thread. switchMap drops the previous
 * source when a new request arrives, so only the newest request per trigger reaches observers, and
 * no load starts until its result is observed.
 */
package core.schoox.coaching.coaching_new_session;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import api.SessionPage;

import app.coaching.ConflictCheck;
import app.coaching.CoachingRepository;
import app.coaching.CustomField;
import app.coaching.CustomFieldsResult;
import app.coaching.PagedResult;
import app.coaching.UserPage;

import core.schoox.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@code CoachingSessionsViewModel} creates different types of LiveData holders
 * used to store data from {@link CoachingRepository}.
 * <ul>
 *      <li>The first holder {@code filterResults} stores data from {@link CoachingRepository#loadUsers(HashMap)} in {@link UserPage}</li>
 *      <li>The second holder {@code requestResults} stores data from {@link CoachingRepository#loadCustomFields(HashMap)} in {@link CustomFieldsResult}</li>
 *      <li>The third holder {@code topicResults} stores data from {@link CoachingRepository#loadForms(HashMap)} in {@link PagedResult}</li>
 *      <li>The fourth holder {@code searchResults} stores data from {@link CoachingRepository#loadTopics(HashMap)} in {@link PagedResult}</li>
 *      <li>The fifth holder {@code coacheeResults} stores data from {@link CoachingRepository#loadTopics(HashMap)} in {@link PagedResult}</li>
 *      <li>The sixth holder {@code sessionResults} stores data from {@link CoachingRepository#loadSessions(HashMap)} in {@link SessionPage}</li>
 *      <li>The seventh holder {@code createResult} stores data from {@link CoachingRepository#createSession(JSONObject)} in {@link PagedResult}</li>
 *      <li>The eighth holder {@code detailResults} stores data from {@link CoachingRepository#loadConflicts(HashMap)} in {@link ConflictCheck}</li>
 * </ul>
 */

public class CoachingSessionsViewModel extends AndroidViewModel {
    // Triggers for observing the requests using switching maps
    private final MutableLiveData filterTrigger = new MutableLiveData();
    private final MutableLiveData requestTrigger = new MutableLiveData();
    private final MutableLiveData topicTrigger = new MutableLiveData();
    private final MutableLiveData searchTrigger = new MutableLiveData();
    private final MutableLiveData coacheeTrigger = new MutableLiveData();
    private final MutableLiveData sessionTrigger = new MutableLiveData();
    private final MutableLiveData createTrigger = new MutableLiveData();
    private final MutableLiveData detailTrigger = new MutableLiveData();

    /* ──────────── Results ────────────
     * These LiveData objects let the view observe the results.
     */
    protected final LiveData filterResults = Transformations.switchMap(filterTrigger, filterRequest -> requestLoadUsers((HashMap)filterRequest));
    protected final LiveData<CustomFieldsResult> requestResults = Transformations.switchMap(requestTrigger, requestTrigger -> requestLoadCustomFields((HashMap)requestTrigger));
    /**
     * The session list fragment chooses among these three streams by its typeList 0, 1 and 2.
     */
    protected final LiveData topicResults = Transformations.switchMap(topicTrigger, topicRequest -> requestLoadForms((HashMap)topicRequest));
    protected final LiveData searchResults = Transformations.switchMap(searchTrigger, searchRequest -> requestLoadTopicsForSearch((HashMap)searchRequest));
    /**
     * Search and coachee lists both call loadTopics and differ only by the "type" value 1 or 2 in
     * the request; separate triggers keep each list's pages apart.
     */
    protected final LiveData coacheeResults = Transformations.switchMap(coacheeTrigger, coacheeRequest -> requestLoadTopicsForCoachee((HashMap)coacheeRequest));
    protected final LiveData<SessionPage> sessionResults = Transformations.switchMap(sessionTrigger, sessionRequest -> requestLoadSessions((HashMap)sessionRequest));
    protected final LiveData<PagedResult> createResult = Transformations.switchMap(createTrigger, createRequest -> requestCreateSession((JSONObject)createRequest));
    protected final LiveData<ConflictCheck> detailResults = Transformations.switchMap(detailTrigger, detailRequest -> requestLoadConflicts((HashMap)detailRequest));

    /**
     * AndroidViewModel needs the Application, which the default ViewModelProvider factory supplies
     * when the fragment gets this class.
     */
    public CoachingSessionsViewModel(Application app) {
        super(app);
    }

    /**
     * The map step passes each value on unchanged after the cast; the other request methods
     * follow the same pattern with their own repository call and type. Each is named after the
     * CoachingRepository call it makes.
     */
    private static LiveData requestLoadUsers(HashMap request) {
        return Transformations.map(CoachingRepository.loadUsers(request),
                data -> passUserPage((UserPage) data));
    }

    private static UserPage passUserPage(UserPage data) {
        return data;
    }

    private static LiveData requestLoadCustomFields(HashMap request) {
        return Transformations.map(CoachingRepository.loadCustomFields(request),
                data -> passCustomFields((CustomFieldsResult) data ));
    }

    private static CustomFieldsResult passCustomFields(CustomFieldsResult data) {
        return data ;
    }

    private static LiveData requestLoadForms(HashMap request) {
        return Transformations.map(CoachingRepository.loadForms(request),
                data -> passForms((PagedResult) data ));
    }

    private static PagedResult passForms(PagedResult data) {
        return data ;
    }

    private static LiveData requestLoadTopicsForSearch(HashMap request) {
        return Transformations.map(CoachingRepository.loadTopics(request),
                data -> passSearchTopics((PagedResult) data ));
    }

    private static PagedResult passSearchTopics(PagedResult data) {
        return data ;
    }

    private static LiveData requestLoadTopicsForCoachee(HashMap request) {
        return Transformations.map(CoachingRepository.loadTopics(request),
                data -> passCoacheeTopics((PagedResult) data));
    }

    private static PagedResult passCoacheeTopics(PagedResult data) {
        return data;
    }

    private static LiveData requestLoadSessions(HashMap request) {
        return Transformations.map(CoachingRepository.loadSessions(request),
                data -> passSessions((SessionPage) data ));
    }

    private static SessionPage passSessions(SessionPage data) {
        return data ;
    }

    private static LiveData requestCreateSession(JSONObject request) {
        return Transformations.map(CoachingRepository.createSession(request),
                data -> passCreatedSession((PagedResult) data));
    }

    private static PagedResult passCreatedSession(PagedResult data) {
        return data;
    }

    private static LiveData requestLoadConflicts(HashMap request) {
        return Transformations.map(CoachingRepository.loadConflicts(request),
                data -> passConflicts((ConflictCheck) data ));
    }

    private static ConflictCheck passConflicts(ConflictCheck data) {
        return data ;
    }

    /**
     * search must be non-null because isEmpty is called on it; an empty search leaves out
     * "userSearch" entirely.
     */
    public void loadFilteredRequests(String type, int offset, String search, HashMap filters, String typeId, String aboveId, String unitId, String jobId) {
        final HashMap<String, String> request = new HashMap<>();
        request.put("serviceURL", type);

        if (!search.isEmpty()) {
            request.put("userSearch", search);
        }

        request.put("typeId", typeId);
        request.put("aboveId", aboveId);
        request.put("unitId", unitId);
        request.put("jobId", jobId);
        request.put("offset", String.valueOf(offset));
        // The filters are copied in last, so a filter with the same key, such as "offset",
        // replaces the value set above.
        request.putAll(filters);

        // Every post fires the switchMap, even for an equal map, so each call starts a new user
        // load.
        filterTrigger.postValue(request);
    }

    /**
     * The empty map still fires the trigger; each call starts a fresh custom-fields load with no
     * parameters.
     */
    public void loadDefault() {
        final HashMap<String, String> request = new HashMap<>();
        requestTrigger.postValue(request);
    }

    /**
     * Example: topicId 42 sends selectedTopicId "42"; topicId -1 sends withoutTopic "true" and no
     * topic id. search and offset are always sent, even when search is empty.
     */
    public void loadTopicSessions(String type, long topicId, String search, int offset) {
        final HashMap<String, String> request = new HashMap<>();
        request.put("serviceURL", type);
        if (topicId != -1) {
            request.put("selectedTopicId", String.valueOf(topicId));
        } else {
            request.put("withoutTopic", String.valueOf(true));
        }
        request.put("search", search);
        request.put("offset", String.valueOf(offset));
        topicTrigger.postValue(request);
    }


    /**
     * Feeds the search list: "type" is fixed at "1" and results arrive on searchResults.
     */
    public void loadFirstTypeList(String type, String search, int offset) {
        final HashMap<String, String> request = new HashMap<>();
        request.put("serviceURL", type);
        request.put("search", search);
        request.put("type", String.valueOf(1));
        request.put("offset", String.valueOf(offset));
        searchTrigger.postValue(request);
    }


    /**
     * Same request shape as loadFirstTypeList but with "type" "2", posted to coacheeTrigger so
     * results arrive on coacheeResults.
     */
    public void loadSecondTypeList(String type, String search, int offset) {
        final HashMap<String, String> request = new HashMap<>();
        request.put("serviceURL", type);
        request.put("search", search);
        request.put("type", String.valueOf(2));
        request.put("offset", String.valueOf(offset));
        coacheeTrigger.postValue(request);
    }

    /**
     * The dates are passed as given, with no parsing; the ids are sent as decimal strings.
     */
    public void loadSessionsByDateRange(String date, String endDate, long coachId, long coacheeId, String type, int offset) {
        final HashMap<String, String> request = new HashMap<>();
        request.put("startTime", date);
        request.put("endTime", endDate);
        request.put("coachId", String.valueOf(coachId));
        request.put("coacheeId", String.valueOf(coacheeId));
        request.put("serviceURL", type);
        request.put("offset", String.valueOf(offset));
        sessionTrigger.postValue(request);
    }

    /**
     * Conflict check for a planned session: results arrive on detailResults as a ConflictCheck.
     */
    public void fetchSessionDetails(long coacheeId, String startDay, String endDay, long sessionId) {
        final HashMap<String, String> request = new HashMap<>();
        request.put("coacheeId", String.valueOf(coacheeId));
        request.put("startDay", startDay);
        request.put("endDay", endDay);
        request.put("sessionId", String.valueOf(sessionId));
        detailTrigger.postValue(request);
    }

    /**
     * -1 in topicId, formId or rateType and an empty description leave those keys out; event and
     * location are always sent as nested objects. Each customFieldValues element must be a
     * CustomField, or the cast throws ClassCastException.
     */
    public void createSession(long coacheeId, long topicId, long formId, String description, int rateType,
                              String startDate, String endDate, int eventType, String address, double longitude, double latitude,
                              String city, String country, ArrayList customFieldValues) {
        final JSONObject request = new JSONObject();
        try {
            request.put("coacheeId", coacheeId);
            if (topicId != -1) {
                request.put("topicId", topicId);
            }
            if (formId != -1) {
                request.put("formId", formId);
            }
            if (!description.isEmpty()) {
                request.put("description", description);
            }
            if (rateType != -1) {
                request.put("rateType", rateType);
            }
            final JSONObject event = new JSONObject();
            event.put("start", startDate);
            event.put("end", endDate);
            event.put("eventType", eventType);
            request.put("event", event);
            final JSONObject location = new JSONObject();
            location.put("address", address);
            // org.json rejects NaN and infinite doubles with JSONException, so such a longitude or
            // latitude ends the build here.
            location.put("longitude", longitude);
            location.put("latitude", latitude);
            location.put("city", city);
            location.put("country", country);
            request.put("location", location);
            final JSONArray customFieldList = new JSONArray();
            for (int i = 0; i < customFieldValues.size(); i++) {
                final JSONObject customField = new JSONObject();
                // A field that fails to serialize is logged and skipped, so the other fields are
                // still sent.
                try {
                    customField.put("fieldId", ((CustomField) customFieldValues.get(i)).getFieldId());
                    customField.put("value", ((CustomField) customFieldValues.get(i)).getValue());
                    customFieldList.put(customField);
                } catch (JSONException exc) {
                    AppUtils.logException(exc);
                }
            }
            request.put("customFieldValues", customFieldList);
        } catch (JSONException exc) {
            AppUtils.logException(exc);
        }
        createTrigger.postValue(request);
    }
}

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
    /**
     * Each trigger carries one request; setting a new value makes switchMap start a new repository
     * call and stop forwarding results from the previous one.
     */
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
    protected final LiveData filterResults = Transformations.switchMap(filterTrigger, filterRequest -> fetchFilters((HashMap)filterRequest));
    /**
     * Each result stream emits nothing until its trigger is first set, and it only delivers values
     * while it has an active observer.
     */
    protected final LiveData<CustomFieldsResult> requestResults = Transformations.switchMap(requestTrigger, requestTrigger -> fetchRequestList((HashMap)requestTrigger));
    /**
     * Feeds typeList 0 in the list fragment, although it loads forms.
     */
    protected final LiveData topicResults = Transformations.switchMap(topicTrigger, topicRequest -> fetchSessionPage((HashMap)topicRequest));
    /**
     * Feeds typeList 1, the search list; searchResults and coacheeResults both call loadTopics and
     * differ only by the "type" value in the request.
     */
    protected final LiveData searchResults = Transformations.switchMap(searchTrigger, searchRequest -> fetchSessionsByFilter((HashMap)searchRequest));
    protected final LiveData coacheeResults = Transformations.switchMap(coacheeTrigger, coacheeRequest -> fetchSessionsByQuery((HashMap)coacheeRequest));
    protected final LiveData<SessionPage> sessionResults = Transformations.switchMap(sessionTrigger, sessionRequest -> fetchCoachees((HashMap)sessionRequest));
    protected final LiveData<PagedResult> createResult = Transformations.switchMap(createTrigger, createRequest -> fetchSessionsFromJson((JSONObject)createRequest));
    protected final LiveData<ConflictCheck> detailResults = Transformations.switchMap(detailTrigger, detailRequest -> fetchTopicList((HashMap)detailRequest));

    public CoachingSessionsViewModel(Application app) {
        super(app);
    }

    /**
     * The map step passes each value on unchanged after the cast; the other fetch methods follow
     * the same pattern with their own repository call and type.
     */
    private static LiveData fetchFilters(HashMap request) {
        return Transformations.map(CoachingRepository.loadUsers(request),
                data -> passFilterResult((UserPage) data));
    }

    private static UserPage passFilterResult(UserPage data) {
        return data;
    }

    private static LiveData fetchRequestList(HashMap request) {
        return Transformations.map(CoachingRepository.loadCustomFields(request),
                data -> passRequestList((CustomFieldsResult) data ));
    }

    private static CustomFieldsResult passRequestList(CustomFieldsResult data) {
        return data ;
    }

    private static LiveData fetchSessionPage(HashMap request) {
        return Transformations.map(CoachingRepository.loadForms(request),
                data -> passSessionList((PagedResult) data ));
    }

    private static PagedResult passSessionList(PagedResult data) {
        return data ;
    }

    private static LiveData fetchSessionsByFilter(HashMap request) {
        return Transformations.map(CoachingRepository.loadTopics(request),
                data -> passSessionResult((PagedResult) data ));
    }

    private static PagedResult passSessionResult(PagedResult data) {
        return data ;
    }

    private static LiveData fetchSessionsByQuery(HashMap request) {
        return Transformations.map(CoachingRepository.loadTopics(request),
                data -> passSessionUpdate((PagedResult) data));
    }

    private static PagedResult passSessionUpdate(PagedResult data) {
        return data;
    }

    private static LiveData fetchCoachees(HashMap request) {
        return Transformations.map(CoachingRepository.loadSessions(request),
                data -> passCoacheeList((SessionPage) data ));
    }

    private static SessionPage passCoacheeList(SessionPage data) {
        return data ;
    }

    private static LiveData fetchSessionsFromJson(JSONObject request) {
        return Transformations.map(CoachingRepository.createSession(request),
                data -> passSessionPage((PagedResult) data));
    }

    private static PagedResult passSessionPage(PagedResult data) {
        return data;
    }

    private static LiveData fetchTopicList(HashMap request) {
        return Transformations.map(CoachingRepository.loadConflicts(request),
                data -> passTopicList((ConflictCheck) data ));
    }

    private static ConflictCheck passTopicList(ConflictCheck data) {
        return data ;
    }

    public void loadFilteredRequests(String type, int offset, String search, HashMap filters, String typeId, String aboveId, String unitId, String jobId) {
        final HashMap<String, String> request = new HashMap<>();
        // Every request names its endpoint under "serviceURL"; all other entries become parameters
        // of that call.
        request.put("serviceURL", type);

        // search must not be null; an empty search leaves userSearch out of the request.
        if (!search.isEmpty()) {
            request.put("userSearch", search);
        }

        request.put("typeId", typeId);
        request.put("aboveId", aboveId);
        request.put("unitId", unitId);
        request.put("jobId", jobId);
        request.put("offset", String.valueOf(offset));
        // Filter entries are added last, so a filter key equal to one of the keys above replaces
        // that value.
        request.putAll(filters);

        filterTrigger.postValue(request);
    }

    public void loadDefault() {
        final HashMap<String, String> request = new HashMap<>();
        // An empty map is still set, so each call starts a new custom-field load.
        requestTrigger.postValue(request);
    }

    public void loadTopicSessions(String type, long topicId, String search, int offset) {
        final HashMap<String, String> request = new HashMap<>();
        request.put("serviceURL", type);
        // topicId -1 stands for "no topic" and is sent as withoutTopic=true in place of a topic
        // id.
        if (topicId != -1) {
            request.put("selectedTopicId", String.valueOf(topicId));
        } else {
            request.put("withoutTopic", String.valueOf(true));
        }
        request.put("search", search);
        request.put("offset", String.valueOf(offset));
        topicTrigger.postValue(request);
    }


    public void loadFirstTypeList(String type, String search, int offset) {
        final HashMap<String, String> request = new HashMap<>();
        request.put("serviceURL", type);
        request.put("search", search);
        // The type value 1 here and 2 in loadSecondTypeList is all that separates these requests
        // for the same repository call.
        request.put("type", String.valueOf(1));
        request.put("offset", String.valueOf(offset));
        searchTrigger.postValue(request);
    }


    public void loadSecondTypeList(String type, String search, int offset) {
        final HashMap<String, String> request = new HashMap<>();
        request.put("serviceURL", type);
        request.put("search", search);
        request.put("type", String.valueOf(2));
        request.put("offset", String.valueOf(offset));
        coacheeTrigger.postValue(request);
    }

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

    public void fetchSessionDetails(long coacheeId, String startDay, String endDay, long sessionId) {
        final HashMap<String, String> request = new HashMap<>();
        request.put("coacheeId", String.valueOf(coacheeId));
        request.put("startDay", startDay);
        request.put("endDay", endDay);
        request.put("sessionId", String.valueOf(sessionId));
        detailTrigger.postValue(request);
    }

    public void createSession(long coacheeId, long topicId, long formId, String description, int rateType,
                              String startDate, String endDate, int eventType, String address, double longitude, double latitude,
                              String city, String country, ArrayList customFieldValues) {
        final JSONObject request = new JSONObject();
        try {
            request.put("coacheeId", coacheeId);
            // A value of -1 for topicId, formId or rateType, or an empty description, leaves that
            // key out of the payload; description must not be null.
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
            // Start and end are sent as given, nested under "event" together with the event type.
            final JSONObject event = new JSONObject();
            event.put("start", startDate);
            event.put("end", endDate);
            event.put("eventType", eventType);
            request.put("event", event);
            final JSONObject location = new JSONObject();
            location.put("address", address);
            location.put("longitude", longitude);
            location.put("latitude", latitude);
            location.put("city", city);
            location.put("country", country);
            request.put("location", location);
            final JSONArray customFieldList = new JSONArray();
            // Every element must be a CustomField, or the cast throws ClassCastException; a
            // failure building one field is logged and only that field is skipped.
            for (int i = 0; i < customFieldValues.size(); i++) {
                final JSONObject customField = new JSONObject();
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

/*
 * Holds the event card's request state and turns each request call into a server fetch. Each
 * public request method builds a parameter map and posts it to its own request LiveData. switchMap
 * listens to that request and calls a load method, which wraps the matching EventCardApi fetch and
 * casts each emitted value to its concrete type. Observers read the protected LiveData fields.
 * Because of switchMap, only the stream from the most recent request of each kind reaches them.
 */
package core.schoox.events.eventCard;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.Application_Schoox;

import app.events.EventsResponse;

import app.filter.FilterState;

import events2.EventDetails;
import events2.EventDetails2;
import events2.EventMemberList;
import events2.EventPage;
import events2.EventSchedule;

import java.util.HashMap;

public class EventCardViewModel extends AndroidViewModel {

    /**
     * These hold the latest parameter map for each request kind. Posting a new map here is the
     * only way to start a fetch.
     */
    private final MutableLiveData detailsRequest = new MutableLiveData();
    private final MutableLiveData sessionsRequest = new MutableLiveData();
    private final MutableLiveData summaryRequest = new MutableLiveData();
    private final MutableLiveData eventRequest = new MutableLiveData();
    private final MutableLiveData eventListRequest = new MutableLiveData();
    private final MutableLiveData waitListRequest = new MutableLiveData();
    private final MutableLiveData optionsRequest = new MutableLiveData();

    /**
     * These are the outputs that observers subscribe to. Each one follows the fetch started by the
     * latest map in its request field.
     */
    protected final LiveData details;
    protected final LiveData sessions;
    protected final LiveData summary;
    protected final LiveData event;
    protected final LiveData eventList;
    protected final LiveData waitList;
    protected final LiveData options;

    /**
     * switchMap runs a load only while its output is observed. A map posted before anything
     * observes is kept, and it starts the fetch once an observer attaches.
     */
    public EventCardViewModel(Application application) {
        super(application);

        // each request triggers a new server call whose result is exposed through the matching LiveData
        details = Transformations.switchMap(detailsRequest, params -> loadDetails((HashMap) params));
        sessions = Transformations.switchMap(sessionsRequest, params -> loadSessions((HashMap) params));
        summary = Transformations.switchMap(summaryRequest, params -> loadSummary((HashMap) params));
        event = Transformations.switchMap(eventRequest, params -> loadEvent((HashMap) params));
        eventList = Transformations.switchMap(eventListRequest, params -> loadEventList((HashMap) params));
        waitList = Transformations.switchMap(waitListRequest, params -> loadWaitList((HashMap) params));
        options = Transformations.switchMap(optionsRequest, params -> loadOptions((HashMap) params));
    }

    /**
     * eventType 0 maps to "ilt_event", and any other value maps to "vc_event". postValue may be
     * called from any thread, but of several posts made before the main thread runs, only the last
     * is delivered.
     */
    public void requestSummary(long eventId, int eventType){
        HashMap params = new HashMap();
        params.put("eventId", String.valueOf(eventId));
        params.put("eventType", eventType == 0? "ilt_event" : "vc_event");
        summaryRequest.postValue(params);
    }

    public void requestSessions(long eventId, int eventType){

        HashMap params = new HashMap();
        params.put("eventId", String.valueOf(eventId));
        params.put("eventType", eventType == 0? "ilt_event" : "vc_event");
        sessionsRequest.postValue(params);
    }

    /**
     * The academy id is read from the current session each time the method is called, not cached.
     */
    public void requestEvent(long eventId, int eventType){
        HashMap params = new HashMap();
        params.put("academyId", String.valueOf(Application_Schoox.getInstance().getSession().getAcademyId()));
        params.put("eventId", String.valueOf(eventId));
        // This endpoint expects the plural camel-case context "iltEvents" or "vcEvents" instead of
        // the snake-case eventType.
        params.put("context", eventType == 0? "iltEvents" : "vcEvents");
        eventRequest.postValue(params);
    }

    public void requestEventList(HashMap items, long eventId, int eventType, int offset){
        HashMap params = new HashMap();
        params.put("eventId", String.valueOf(eventId));
        params.put("eventType", eventType == 0? "iltEvents" : "vcEvents");
        params.put("offset", String.valueOf(offset));
        // The caller's items are added last, so they override the built keys. For example, items
        // {"offset":"20"} with offset 0 sends offset "20".
        params.putAll(items);
        eventListRequest.postValue(params);
    }

    public void requestOptions(long eventId, int eventType) {
        HashMap params = new HashMap();
        params.put("academyId", String.valueOf(Application_Schoox.getInstance().getSession().getAcademyId()));
        params.put("eventId", String.valueOf(eventId));
        params.put("context", eventType == 0? "iltEvents" : "vcEvents");
        // Two keys are sent: context is plural ("iltEvents") and type is singular ("iltEvent").
        params.put("type", eventType == 0? "iltEvent" : "vcEvent");
        optionsRequest.postValue(params);
    }

    /**
     * For example, sortBy 40, an empty identifier, prerrequisites -1 and courseId -1 send offset
     * and start "40", reverse, masterId, onlyUpcoming "false", predicate "name" and eventType,
     * with no search, prerequisites or courseId keys.
     */
    public void requestWaitList(long eventId, String indentifier, int sortBy, int prerrequisites, long courseId, boolean isDescending, int eventType){
        HashMap params = new HashMap();
        params.put("action", "getWaitListUsers");
        params.put("academyId", String.valueOf(Application_Schoox.getInstance().getSession().getAcademyId()));
        params.put("offset", String.valueOf(sortBy));
        params.put("reverse", isDescending?"true":"false");
        params.put("masterId", String.valueOf(eventId));
        params.put("onlyUpcoming", "false");
        params.put("predicate", "name");
        // start is copied from the offset just stored, so both carry the sortBy argument.
        params.put("start", (String) params.get("offset"));
        if (prerrequisites!=-1) {
            params.put("prerequisites", String.valueOf(prerrequisites));
        }
        // An empty identifier sends no search key. A null identifier throws NullPointerException
        // here.
        if (!indentifier.isEmpty()) {
            params.put("search", indentifier);
        }
        if (courseId != -1) {
            params.put("courseId", String.valueOf(courseId));
        }
        // The wait-list endpoint names the types "live" and "virtual" instead of ilt or vc.
        params.put("eventType", eventType == 0? "live" : "virtual");
        waitListRequest.postValue(params);
    }

    public void requestDetails(long eventId, int eventType){
        HashMap params = new HashMap();
        params.put("eventId", String.valueOf(eventId));
        params.put("eventType", eventType == 0? "ilt_event" : "vc_event");
        detailsRequest.postValue(params);
    }

    /**
     * Each value emitted by the fetch is cast to EventDetails2. A value of another type would
     * throw ClassCastException, while null passes through.
     */
    private static LiveData loadDetails(HashMap params){
        return Transformations.map(EventCardApi.fetchDetails(params), data -> asDetails((EventDetails2) data));
    }

    /**
     * Identity function. Its parameter type is what gives the map its cast.
     */
    private static EventDetails2 asDetails(EventDetails2 data){
        return data;
    }

    private static LiveData loadWaitList(HashMap params){
        return Transformations.map(EventCardApi.fetchWaitList(params), data -> asWaitList((EventMemberList) data));
    }

    private static EventMemberList asWaitList(EventMemberList data){
        return data;
    }

    /**
     * fetchOptions emits null on error, and the cast passes that null on to observers unchanged.
     */
    private static LiveData loadOptions(HashMap params){
        return Transformations.map(EventCardApi.fetchOptions(params), data -> asOptions((FilterState) data));
    }

    private static FilterState asOptions(FilterState data) {
        return data;
    }

    /**
     * EventsResponse values, including the start and error items, pass through unchanged.
     */
    private static LiveData loadEvent(HashMap params){
        return Transformations.map(EventCardApi.fetchEvent(params), data -> asEvent((EventsResponse) data));
    }

    private static EventsResponse asEvent(EventsResponse data){
        return data;
    }

    private static LiveData loadEventList(HashMap params){
        return Transformations.map(EventCardApi.fetchEventList(params), data -> asEventList((EventPage) data));
    }

    private static EventPage asEventList(EventPage data){
        return data;
    }

    /**
     * The summary stream carries EventSchedule items from fetchSummary, with no conversion beyond
     * the cast.
     */
    private static LiveData loadSummary(HashMap params){
        return Transformations.map(EventCardApi.fetchSummary(params), data -> asSummary((EventSchedule) data));
    }

    private static EventSchedule asSummary(EventSchedule data){
        return data;
    }

    private static LiveData loadSessions(HashMap params){
        return Transformations.map(EventCardApi.fetchSessions(params), data -> asSessions((EventDetails) data));
    }

    private static EventDetails asSessions(EventDetails data){
        return data;
    }
}

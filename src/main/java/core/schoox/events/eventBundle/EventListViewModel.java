/*
 * Holds the query state for a paged list of bundle events and for an event detail, and turns each
 * load call into a network task whose progress and result arrive as LiveData. The setters fill
 * fields that loadEvents and loadDetail copy into a string map and post to an input LiveData. A
 * switchMap starts a new task for each map and follows only the latest one. eventsData joins
 * pages: a result for a non-zero offset gets the events already held in lastEvents inserted in
 * front of it.
 */
package core.schoox.events.eventBundle;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import androidx.arch.core.util.Function;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.HttpClient;

import courses.BundleLandingTask;
import courses.EventBundleDetails;
import courses.EventEquivalentTask;

import app.events.EventsResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class EventListViewModel extends AndroidViewModel {
    private int type;
    private long masterId;
    private int offset;
    private String searchString;
    private String sortBy;
    private String sortDirection;
    private int academyId;
    private long eventId;
    private String eventType;
    private int pageSize;
    /**
     * Inputs for the two switchMaps; a request starts only while the matching output LiveData has
     * an active observer.
     */
    protected final MutableLiveData eventsInput = new MutableLiveData();
    protected final MutableLiveData detailInput = new MutableLiveData();
    /**
     * The last successful events result, holding every page joined so far; the next non-zero
     * offset is appended to it.
     */
    protected EventBundleDetails lastEvents;
    protected final LiveData eventsData = Transformations.switchMap(eventsInput, new Function() {

        @Override
        public Object apply(Object o) {
            HashMap<String, String> values = (HashMap<String, String>) o;
            // Zero means a fresh list.
            int requestOffset = Integer.parseInt(values.get("offset"));

            LiveData liveData = requestEvents(values);

            return Transformations.map(liveData, new Function() {
                @Override
                public Object apply(Object o) {
                    EventBundleDetails newEvents = (EventBundleDetails) o;

                    // A null value is answered with the last good result.
                    if (newEvents == null) {
                        return lastEvents;
                    } else {

                        // a later page is appended to the events already loaded
                        if (!newEvents.hasError() && (AppUtils.findError(newEvents.getLabel()) == null)) {
                            // With 20 events held and a second page of 10 at offset 20, the 20 are
                            // inserted ahead of the new 10, giving 30 in page order; at offset 0
                            // the new result replaces them.
                            if ((lastEvents != null) && (requestOffset != 0)) {
                                ArrayList events = new ArrayList<>(lastEvents.getEvents());
                                newEvents.getEvents().addAll(0, events);
                            }

                            // Only results without an error flag or error label become the base;
                            // failures pass through to the observer but leave lastEvents
                            // unchanged.
                            lastEvents = newEvents;
                        }
                        return newEvents;
                    }
                }
            });
        }
    });
    private EventsResponse lastDetail;
    /**
     * Follows the latest detail request the same way eventsData follows events, except that
     * results are never joined.
     */
    protected final LiveData detailData = Transformations.switchMap(detailInput, new Function() {
        @Override
        public Object apply(Object o) {
            HashMap<String, String> values = (HashMap<String, String>) o;
            // The detail has no pages: each request starts afresh, so nothing is added to its result.
            lastDetail = null;

            LiveData detailData = requestDetail(values);

            return Transformations.map(detailData, new Function() {
                @Override
                public Object apply(Object o) {
                    EventsResponse newDetail = (EventsResponse) o;

                    if (newDetail == null) {
                        return lastDetail;
                    } else {

                        // lastDetail is cleared when the request starts, so a result is never
                        // appended to an earlier one.
                        if (!newDetail.isSelected() && (AppUtils.findError(newDetail.getLabel()) == null)) {
                            if (lastDetail != null) {
                                ArrayList items = new ArrayList<>(lastDetail.getEvents());
                                newDetail.getEvents().addAll(0, items);
                            }

                            lastDetail = newDetail;
                        }
                        return newDetail;
                    }
                }
            });
        }
    });

    public EventListViewModel(Application application) {
        super(application);
    }

    /**
     * Starts the task at once and reports through the returned LiveData: a selected placeholder on
     * start, a parsed result on success, or an unselected object at position -1000 on error.
     */
    private LiveData requestEvents(HashMap<String, String> values) {
        MutableLiveData liveData = new MutableLiveData();
        BundleLandingTask task = new BundleLandingTask(values, new HttpClient.ApiCallback() {
            @Override
            public void onError(String message) {
                EventBundleDetails events = new EventBundleDetails();
                events.setSelected(false);
                events.setPosition(-1000);

                liveData.setValue(events);
            }

            @Override
            public void onStart() {
                EventBundleDetails events = new EventBundleDetails();
                events.setSelected(true);

                liveData.setValue(events);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                EventBundleDetails events = EventBundleDetails.fromJson(response, type);

                liveData.setValue(events);
            }
        });
        task.execute();

        return liveData;
    }    private LiveData requestDetail(HashMap<String, String> values) {
        // Mirrors requestEvents for the detail task, parsing the reply as an EventsResponse.
        MutableLiveData liveData = new MutableLiveData();
        EventEquivalentTask task = new EventEquivalentTask(values, new HttpClient.ApiCallback() {
            @Override
            public void onError(String message) {
                EventsResponse events = new EventsResponse();
                events.setSelected(false);
                events.setPosition(-1000);

                liveData.setValue(events);
            }

            @Override
            public void onStart() {
                EventsResponse events = new EventsResponse();
                events.setSelected(true);

                liveData.setValue(events);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                EventsResponse events = EventsResponse.parse(response);

                liveData.setValue(events);
            }
        });
        task.execute();

        return liveData;
    }

    /**
     * The request uses the field values at the moment of the call, so the setters must run first;
     * offset 0 starts a new list and any other offset extends it.
     */
    public void loadEvents() {
        HashMap<String, String> args = new HashMap<>();
        args.put("masterId", String.valueOf(masterId));
        args.put("offset", String.valueOf(offset));
        args.put("type", String.valueOf(type));
        // A null search or sort is stored in the map as null.
        args.put("searchString", searchString);
        args.put("sortBy", sortBy);
        args.put("sortDirection", sortDirection);
        // Posted, so several calls made before the main thread runs deliver only the last map.
        eventsInput.postValue(args);
    }

    /**
     * Sends the academy, event id and event type from the setters; a null eventType becomes the
     * string "null".
     */
    public void loadDetail() {
        HashMap<String, String> args = new HashMap<>();
        args.put("academyId", String.valueOf(academyId));
        args.put("eventId", String.valueOf(eventId));
        args.put("eventType", String.valueOf(eventType));

        detailInput.postValue(args);
    }

    public void setAcademyId(int academyId) {
        this.academyId = academyId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setMasterId(long masterId) {
        this.masterId = masterId;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public void setSortDirection(String sortDirection) {
        this.sortDirection = sortDirection;
    }

    /**
     * Sent with each events request and also passed to the parser of its reply.
     */
    public void setType(int type) {
        this.type = type;
    }
}

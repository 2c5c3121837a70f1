/*
 * Turns calendar load requests into a single observable stream of responses and tracks whether a
 * load is in progress. requestEvents marks loading and then pushes an EventsRequest. A switchMap
 * on those requests calls EventRepository for each one and maps its result through a function that
 * clears the loading flag. Only the response to the latest request reaches getEvents observers,
 * because switchMap drops the previous source when a new request arrives.
 */
package calendar;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

public class EventsViewModel extends AndroidViewModel {

    private final MutableLiveData<EventsRequest> requests;
    private final MutableLiveData<Boolean> loading;
    /**
     * Built by switchMap, so loads happen only while something observes it; a request sent with no
     * active observer is fetched once an observer subscribes.
     */
    private LiveData events;

    public EventsViewModel(@NonNull Application application) {
        super(application);

        requests = new MutableLiveData<>();
        loading = new MutableLiveData<>();
        loading.setValue(false);
        // Each new request triggers a fresh load; the loading flag is cleared when the response arrives
        events = Transformations.switchMap(requests, new androidx.arch.core.util.Function<EventsRequest, LiveData<CalendarResponse>>() {
            @Override
            public LiveData<CalendarResponse> apply(EventsRequest request) {
                return Transformations.map(EventRepository.getCalendarEvents(request.getAcademyId(), request.getAboveUnitId(), request.getCategoryId(), request.getCityId(),
                        request.getCurrentMonth(), request.getCurrentYear(), request.isMyEvents(), request.getOffset(), request.getUnitId()), new androidx.arch.core.util.Function<CalendarResponse, CalendarResponse>() {
                    @Override
                    public CalendarResponse apply(CalendarResponse calendarResponse) {
                        // Runs for every value, including a null response from a failed load, so
                        // loading is cleared on failure too.
                        loading.postValue(false);
                        return calendarResponse;
                    }
                });
            }
        });
    }

    public LiveData<CalendarResponse> getEvents() {
        return events;
    }

    public void requestEvents(long academyId, int aboveUnitId, int categoryId, int cityId, int currentMonth, int currentYear, boolean myEvents, int offset, int unitId) {
        // loading is posted, but requests is set synchronously, so requestEvents must be called on
        // the main thread, where setValue is allowed.
        loading.postValue(true);
        requests.setValue(new EventsRequest(academyId, aboveUnitId, categoryId, cityId, currentMonth, currentYear, myEvents, offset, unitId));
    }

    /**
     * Immutable snapshot of one request's parameters, passed unchanged to the repository.
     */
    private class EventsRequest {
        private final long academyId;
        private final int aboveUnitId;
        private final int categoryId;
        private final int cityId;
        private final int currentMonth;
        private final int currentYear;
        private final boolean myEvents;
        private final int offset;
        private final int unitId;

        EventsRequest(long academyId, int aboveUnitId, int categoryId, int cityId, int currentMonth, int currentYear, boolean myEvents, int offset, int unitId) {
            this.academyId = academyId;
            this.aboveUnitId = aboveUnitId;
            this.categoryId = categoryId;
            this.cityId = cityId;
            this.currentMonth = currentMonth;
            this.currentYear = currentYear;
            this.myEvents = myEvents;
            this.offset = offset;
            this.unitId = unitId;
        }

        public long getAcademyId() {
            return academyId;
        }

        public int getAboveUnitId() {
            return aboveUnitId;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public int getCityId() {
            return cityId;
        }

        public int getCurrentMonth() {
            return currentMonth;
        }

        public int getCurrentYear() {
            return currentYear;
        }

        public boolean isMyEvents() {
            return myEvents;
        }

        public int getOffset() {
            return offset;
        }

        public int getUnitId() {
            return unitId;
        }
    }
}

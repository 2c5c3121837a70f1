/*
 * Fetches calendar events for one month and a set of filters off the main thread and hands the
 * parsed result back through LiveData. getCalendarEvents returns an empty MutableLiveData at once
 * and starts a FetchEventsTask. The task builds the request URL, calls ApiService on a background
 * thread, parses the body with CalendarResponse.parse and posts the outcome into that same
 * LiveData.
 */
package calendar;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;

public abstract class EventRepository {

    public static LiveData<CalendarResponse> getCalendarEvents(long academyId, int aboveUnitId, int categoryId, int cityId, int currentMonth, int currentYear, boolean myEvents, int offset, int unitId) {
        MutableLiveData<CalendarResponse> data = new MutableLiveData<>();

        // Each call starts its own task with no cancellation, so repeated calls can run side by
        // side, each filling only its own LiveData.
        new FetchEventsTask(academyId, aboveUnitId, categoryId, cityId, currentMonth, currentYear, myEvents, offset, unitId, data).execute();

        return data;
    }

    private static class FetchEventsTask extends AsyncTask<String, Void, CalendarResponse> {
        String url = AppUtils.baseUrl + "academies/getCalEvents.php?action=getCalEvents";
        private long academyId;
        private int aboveUnitId;
        private int categoryId;
        private int cityId;
        private int currentMonth;
        private int currentYear;
        private boolean myEvents;
        private int offset;
        private int unitId;
        private MutableLiveData<CalendarResponse> result;

        FetchEventsTask(long academyId, int aboveUnitId, int categoryId, int cityId, int currentMonth, int currentYear, boolean myEvents, int offset, int unitId, MutableLiveData<CalendarResponse> result) {
            this.academyId = academyId;
            this.aboveUnitId = aboveUnitId;
            this.categoryId = categoryId;
            this.cityId = cityId;
            this.currentMonth = currentMonth;
            this.currentYear = currentYear;
            this.myEvents = myEvents;
            this.offset = offset;
            this.unitId = unitId;
            this.result = result;
        }

        @Override
        protected CalendarResponse doInBackground(String... voids) {
            return loadEvents(voids);
        }

        @Override
        protected void onPostExecute(CalendarResponse s) {
            publishResult(s);
        }

        protected CalendarResponse loadEvents(String... voids) {
            // Parameters are appended as raw text in a fixed order, and the boolean prints as true
            // or false. For example, myEvents true with offset 0 adds "&myEvents=true&offset=0".
            String response = ApiService.INSTANCE.doGetRequest(url + "&aboveUnitId=" + aboveUnitId + "&academyId=" + academyId + "&categoryId=" + categoryId + "&cityId=" + cityId + "&currentMonth=" + currentMonth + "&currentYear=" + currentYear + "&myEvents=" + myEvents + "&offset=" + offset + "&unitId=" + unitId, true);
            // A null body and a body that fails to parse both lead to null being posted, so
            // observers receive a null CalendarResponse on failure.
            if (response != null) {
                return CalendarResponse.parse(response);
            } else {
                return null;
            }
        }

        protected void publishResult(CalendarResponse calendarResponse) {
            // postValue hands the value to observers on the main thread.
            result.postValue(calendarResponse);
        }
    }
}

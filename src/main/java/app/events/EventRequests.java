/*
 * Starts background POST requests to fetch an event's instructor listing, send a message to chosen
 * receivers, and record a user's attendance. The two static entry points each create a
 * MutableLiveData, start an AsyncTask that writes into it, and return it at once, so callers
 * observe the result later. Each task builds its request in onPreExecute or fetch, runs the POST
 * in doInBackground, and hands the parsed result back on the main thread in onPostExecute.
 * AttendanceTask reports through a TaskCallback instead of LiveData.
 */
package app.events;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import courses.ApiResponse;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EventRequests {

    /**
     * The task constructor widens eventId from int to long. The returned LiveData receives a
     * Receivers object, or null when the request gave no body or parsing failed.
     */
    public static LiveData loadInstructorListing(long academyId, int eventId, String mode) {

        // A LiveData is an observable data holder object. Unlike a regular observable,
        // LiveData is lifecycle-aware. This means it respects the lifecycle of other app components,
        // such as activities, fragments, or services.
        MutableLiveData liveData = new MutableLiveData();

        // Run the AsyncTask
        new InstructorListingTask(academyId, eventId, mode, liveData).execute(new String[0]);

        return liveData;
    }

    /**
     * receivers must hold Receiver objects; each id is sent as an indexed form field.
     */
    public static LiveData sendMessage(long academyId, long eventId, String mode, String message, List receivers) {

        // A LiveData is an observable data holder object. Unlike a regular observable,
        // LiveData is lifecycle-aware. This means it respects the lifecycle of other app components,
        // such as activities, fragments, or services.
        MutableLiveData liveData = new MutableLiveData();

        // Run the AsyncTask
        new SendMessageTask(academyId, eventId, mode, message, receivers, liveData).execute(new String[0]);

        return liveData;
    }

    /**
     * Used by AttendanceTask. onSuccess gets the raw response string, onFailure gets null, and
     * onCancelled runs after the task is cancelled.
     */
    public interface TaskCallback {
        public void onSuccess(AsyncTask asyncTask, Object object);

        public void onFailure(AsyncTask asyncTask, Object object);

        public void onCancelled(AsyncTask asyncTask);
    }



    /**
     * params and url are filled in onPreExecute on the main thread before doInBackground reads
     * them. AsyncTask lets an instance execute only once, so each request needs a new task.
     */
    public static class InstructorListingTask extends AsyncTask {
        private long academyId;
        private long eventId;
        private String mode;

        private MutableLiveData resultLiveData;

        private String url = "";
        private HashMap params = new HashMap();

        public InstructorListingTask(long academyId, long eventId, String mode, MutableLiveData resultLiveData) {
            this.academyId = academyId;
            this.eventId = eventId;
            this.mode = mode;
            this.resultLiveData = resultLiveData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //params is part of the post

            params.put("academyId", Long.toString(academyId));
            params.put("eventId", Long.toString(eventId));
            params.put("action", "getInstructorListing");

            //Platform web call
            if(mode.equals("live")){ //live
                // mode "live" selects the live endpoint and any other value selects the virtual
                // one. mode must be non-null or equals throws.
                url = AppUtils.baseUrl + "academies/panel/event/live/actions.php";
            }
            else { //virtual
                url = AppUtils.baseUrl + "academies/panel/event/virtual/actions.php";
            }
        }

        /**
         * Runs on the background thread and ignores args. A null response is passed on as null, so
         * the observer can tell a failed call from an empty listing.
         */
        protected Receivers fetch(String... args) {

            // Do the POST request.
            String response = ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);

            if(response!=null) {
                return Receivers.parse(response);
            }

            else
                return null;
        }

        protected void deliver(Receivers result) {
            resultLiveData.postValue(result);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // execute passes an Object array. Arrays.copyOf with String[].class turns it into the
            // String varargs fetch expects, and throws ArrayStoreException if an element is not a
            // String.
            return fetch(java.util.Arrays.copyOf(objects, objects.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread; postValue still delays delivery to a later main-loop pass.
            deliver((Receivers) result);
        }
    }


    public static class SendMessageTask extends AsyncTask {
        private long academyId;
        private long eventId;
        private String mode, message;
        List receivers;

        private MutableLiveData resultLiveData;

        private String url = "";
        private HashMap params = new HashMap();

        public SendMessageTask(long academyId, long eventId, String mode, String message, List receivers, MutableLiveData resultLiveData) {
            this.academyId = academyId;
            this.eventId = eventId;
            this.mode = mode;
            this.message = message;
            this.receivers = receivers;
            this.resultLiveData = resultLiveData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //params is part of the post

            params.put("academyId", Long.toString(academyId));
            params.put("eventId", Long.toString(eventId));
            params.put("action", "sendMessage");

            //Platform web call
            if(mode.equals("live")){ //live
                url = AppUtils.baseUrl + "academies/panel/event/live/actions.php";
            }
            else { //virtual
                url = AppUtils.baseUrl + "academies/panel/event/virtual/actions.php";
            }
            // Example: receivers with ids 5 and 9 add receivers[0]=5 and receivers[1]=9. receivers
            // must be non-null; an empty list adds no receiver fields.
            for (int i = 0; i < receivers.size(); i++) {
                params.put("receivers["+ i +"]", Long.toString(((Receiver)receivers.get(i)).getId()));
            }
            params.put("message", message);


        }

        /**
         * A null response gives null; otherwise ApiResponse.parse handles the body.
         */
        protected ApiResponse fetch(String... args) {

            // Do the POST request.
            String response = ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);

            if(response!=null)
                return ApiResponse.parse(response);

            else
                return null;
        }

        protected void deliver(ApiResponse result) {
            resultLiveData.postValue(result);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetch(java.util.Arrays.copyOf(objects, objects.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            deliver((ApiResponse) result);
        }
    }
    /**
     * Posts a JSON body instead of form params, and reports through the callback given at
     * construction, which must be non-null.
     */
    public static class AttendanceTask extends AsyncTask {


        private long userId;
        private int eventId, attendance = 0;
        private int score = 0;

        private final TaskCallback callback;

        public AttendanceTask(TaskCallback callback, long userId, int eventId, int attendance, int score) {
            this.callback = callback;
            this.userId = userId;
            this.score = score;
            this.attendance = attendance;
            this.eventId = eventId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        /**
         * If a put throws, the exception is logged and the partly filled object is still returned
         * and sent.
         */
        private JSONObject buildRequestBody() {

            JSONObject jAttendance = new JSONObject();

            try {
                jAttendance.put("userId", userId);
                jAttendance.put("eventId", eventId);
                jAttendance.put("attendance", attendance);
                jAttendance.put("score", score);
            } catch (JSONException e) {
                AppUtils.logException(e);
            }

            return jAttendance;
        }

        protected String fetch(String... args) {

            JSONObject jAttendance = buildRequestBody();

            // This request puts the action in the query string; the listing and message tasks send
            // it as a form field.
            String url = AppUtils.baseUrl + "mobile/events.php?action=qr_code_attend_user";


            // Do the POST request.
            String response = ApiService.INSTANCE.doPostRequest(url, 0, null, jAttendance.toString(), true);

            return response;


        }

        /**
         * An exception thrown from onSuccess is caught and turned into onFailure, so one result
         * can reach both callbacks.
         */
        protected void deliver(String result) {
            super.onPostExecute(result);
            try {

                if(result!=null)
                    callback.onSuccess(this, result);
                else
                    callback.onFailure(this, null);
            } catch (Exception e) {
                callback.onFailure(this, null);

            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return this.fetch(java.util.Arrays.copyOf(objects, objects.length, String[].class));
        }

        @Override
        protected void onCancelled() {
            // Called on the main thread instead of onPostExecute once the task has been cancelled.
            this.callback.onCancelled(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object result) {
            deliver((String) result);
        }
    }

}

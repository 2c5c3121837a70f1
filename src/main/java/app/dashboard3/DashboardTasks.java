/*
 * Runs the dashboard's network requests on AsyncTask worker threads and hands each parsed reply
 * back on the main thread. Each nested task keeps its filters in fields set by the constructor and
 * builds its request either as a string map in onPreExecute or as a JSON object inside fetch.
 * Map-based tasks pass the map to ApiService.INSTANCE.doPostRequest with a null body, while
 * JSON-based tasks pass a null map and the object's text as the body. getEvleDor publishes its
 * result through a LiveData, and every other AsyncTask subclass reports to a small callback
 * interface whose onSuccess sometimes echoes the request's offset and flagged values. Two tasks
 * extend ApiService.ApiTask instead and return the raw reply string to the listener given to that
 * base class.
 */
package app.dashboard3;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.courses3.CourseListResponse;
import app.course.CompletionsResponse;
import app.dashboard4.EventPage;
import app.goals.progress.VignettePage;
import dorroren.SyraLorPage;
import app.member.dashboard.PagedResult;
import app.stats.MemberEntry;
import app.stats.ProgressSummary;
import core.schoox.dashboard.employees.member.MembersListFragment;
import core.schoox.utils.ApiService;
import core.schoox.utils.AppUtils;
import core.schoox.utils.Application_Schoox;
import dashboard.exams.ExamPage;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, with no instance fields, so it serves purely as a container for the
 * tasks and callback interfaces below.
 */
public abstract class DashboardTasks {

    /**
     * Returns the LiveData at once, before any request is made. The value arrives later through
     * postValue: either the parsed CourseListResponse or null when the request gave no reply.
     * AsyncTask requires execute to be called from the main thread, so the same applies to this
     * method.
     */
    public static LiveData getEvleDor(long academyId, long userId, boolean past, int jobId, int offset) {
        MutableLiveData liveData = new MutableLiveData();
        // The LiveData is handed to the task before execute so deliver has somewhere to post; the
        // empty String array means the task receives no varargs and reads none.
        new EvleDorTask(academyId, userId, past, jobId, liveData, offset).execute(new String[0]);
        return liveData;
    }

    /**
     * Posts a form map built from the user's filters and publishes the parsed list through the
     * LiveData it was given, not through a callback. It does not override onCancelled, and
     * AsyncTask skips onPostExecute after cancellation, so a cancelled run leaves the LiveData
     * with no new value.
     */
    private static class EvleDorTask extends AsyncTask {

        /**
         * The action and page query values are fixed per class; only the form map varies between
         * requests.
         */
        private String url = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=getUserEvleDor&page=dashboard";
        /**
         * Filled in onPreExecute, which AsyncTask runs before doInBackground, so fetch always sees
         * every key. Every value is a string made by a toString call.
         */
        private HashMap params = new HashMap();
        private MutableLiveData liveData;
        private long academyId;
        private long userId;
        private boolean past;
        private int jobId;
        private int offset;

        public EvleDorTask(long academyId, long userId, boolean past, int jobId, MutableLiveData liveData, int offset) {
            this.liveData = liveData;
            this.academyId = academyId;
            this.userId = userId;
            this.past = past;
            this.jobId = jobId;
            this.offset = offset;
        }

        /**
         * Runs on the worker thread. A null reply from doPostRequest returns null at once, so
         * CourseListResponse.parse is only called with real reply text and whatever it returns is
         * passed on.
         */
        protected CourseListResponse fetch(String... args) {
            String ret = ApiService.INSTANCE.doPostRequest(url, 1, params, null, true);
            if (ret != null) {
                return CourseListResponse.parse(ret);
            }
            return null;
        }

        /**
         * Runs on the main thread through onPostExecute. A null response skips the setter and
         * still reaches postValue, so observers of the LiveData must accept a null value.
         */
        protected void deliver(CourseListResponse response) {
            if (response != null) {
                response.setTotal(offset);
            }
            liveData.postValue(response);
        }

        @Override
        protected Object doInBackground(Object[] args) {
            // Arrays.copyOf turns the Object varargs that the raw AsyncTask supplies into a String
            // array for fetch; a non-String argument would throw ArrayStoreException on the worker
            // thread. The other tasks repeat this same conversion.
            return fetch(java.util.Arrays.copyOf(args, args.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            // The cast matches the type fetch returned from doInBackground; a null result casts
            // without error.
            deliver((CourseListResponse) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each value is stringified before going into the map: for example academyId 42
            // becomes "42" and past true becomes "true".
            params.put("academyId", Long.toString(academyId));
            params.put("userId", Long.toString(userId));
            params.put("past", Boolean.toString(past));
            params.put("jobId", Integer.toString(jobId));
            // Both dashboard flags are sent as the string "false" whatever the caller passes.
            params.put("holisticDashboard", Boolean.toString(false));
            params.put("myDashboard", Boolean.toString(false));
            params.put("offset", Integer.toString(offset));
        }
    }

    /**
     * Loads the member list for the organization dashboard. onPreExecute reports a loading entry,
     * fetch posts a form map built from the filters and returns the raw reply text, and deliver
     * wraps that text in a MemberEntry. Unlike the other list tasks, no parsing happens here; a
     * non-null reply goes to onSuccess unless building the MemberEntry throws.
     */
    public static class MainDashboardTask extends AsyncTask {

        private final MembersListFragment membersList;
        private final int academyId;
        private final String unit;
        private final String job;
        private final int all;
        private final boolean editable;
        /**
         * Called from onPreExecute, deliver and onCancelled with no null check, so a null listener
         * makes the task throw.
         */
        private final MemberCallback listener;
        private final String search;
        private final int sortingType;
        private final int order;
        private final String sorting;
        private final int status;
        private final String type;
        private final String aboveUnit;
        private final int complianceType;

        public MainDashboardTask(MembersListFragment membersList, int academyId, String unit, String job, int all, String search, boolean editable, int order, int sortingType, String sorting, int status, String type, String aboveUnit, int complianceType, MemberCallback listener) {
            this.membersList = membersList;
            this.academyId = academyId;
            this.unit = unit;
            this.job = job;
            this.type = type;
            this.aboveUnit = aboveUnit;
            this.all = all;
            this.editable = editable;
            this.listener = listener;
            this.search = search;
            this.sortingType = sortingType;
            this.order = order;
            this.sorting = sorting;
            this.status = status;
            this.complianceType = complianceType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the thread that called execute, before the request starts; the entry carries
            // an empty string where deliver later passes the reply text.
            listener.onLoading(new MemberEntry(membersList, all, editable, ""));
        }

        /**
         * A null reply from fetch becomes onError with a null result. Building the MemberEntry and
         * calling onSuccess both sit inside the try, so an exception from either is also reported
         * as onError, which means a listener can receive onError after its own onSuccess has
         * partly run.
         */
        protected void deliver(String arg) {
            super.onPostExecute(arg);
            try {
                if (arg != null) {
                    listener.onSuccess(this, new MemberEntry(membersList, all, editable, arg));
                } else {
                    listener.onError(this, null);
                }
            } catch (Exception e) {
                listener.onError(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetch(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            deliver((String) result);
        }

        @Override
        protected void onCancelled() {
            listener.onCancelled(this);
            super.onCancelled();
        }

        /**
         * Builds the form map on the worker thread from the constructor's final fields, so unlike
         * the tasks with a params field nothing depends on onPreExecute. membersType is fixed at 3
         * and the due-date, date range, extId and past entries are fixed too, leaving only the
         * caller's filters to vary.
         */
        protected String fetch(String... params) {
            String url = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=getMain&page=dashboard";

            HashMap<String, Object> rawParams = new HashMap<>();
            rawParams.put("academyId", String.valueOf(academyId));
            rawParams.put("membersType", String.valueOf(3));
            rawParams.put("order", String.valueOf(order));
            rawParams.put("search", search);
            rawParams.put("sorting_type", String.valueOf(sortingType));
            rawParams.put("sorting", sorting);
            rawParams.put("returnDropDowns", Boolean.toString(true));
            // The four dropdown filters go under bracketed keys in one sDropDowns group, written
            // into the map exactly as shown.
            rawParams.put("sDropDowns[sType]", type);
            rawParams.put("sDropDowns[sAboveUnit]", aboveUnit);
            rawParams.put("sDropDowns[sUnit]", unit);
            rawParams.put("sDropDowns[sJob]", job);
            rawParams.put("all", String.valueOf(all));
            rawParams.put("dueDate", "1");
            rawParams.put("from", "");
            rawParams.put("to", "");
            rawParams.put("extId", "");
            rawParams.put("past", "false");

            // The status is always sent, and it also decides below whether complianceType is
            // added.
            rawParams.put("acadMembersStatus", String.valueOf(status));

            // complianceType is only sent when status is 4: a complianceType of 1 gives "courses",
            // and any other value, for example 0 or 2, gives "curricula". For every other status
            // the key is absent and the field is ignored.
            if (status == 4) {
                rawParams.put("complianceType", this.complianceType == 1 ? "courses" : "curricula");
            }

            String ret = ApiService.INSTANCE.doPostRequest(url, 1, rawParams, null, true);
            // The reply, which may be null, is logged before being returned to onPostExecute.
            AppUtils.log(ret);
            return ret;
        }

    }

    /**
     * Fetches a URL with a GET request and parses the reply into a ProgressSummary using the type
     * given to the constructor. Unlike the other tasks it takes its input from execute: the first
     * varargs string is the full URL, so execute must receive at least one argument or params[0]
     * throws ArrayIndexOutOfBoundsException on the worker thread.
     */
    public static class GetRequestTask extends AsyncTask {

        private final ObjectCallback listener;
        /**
         * Forwarded unchanged to ProgressSummary.parse together with the reply text.
         */
        private final int type;

        public GetRequestTask(int type, ObjectCallback listener) {
            this.listener = listener;
            this.type = type;
        }

        protected ProgressSummary fetch(String... params) {
            String url = params[0];
            String ret = ApiService.INSTANCE.doGetRequest(url, true);
            // The reply is handed to parse without a null check, so parse receives null when the
            // GET request gives no reply.
            return ProgressSummary.parse(ret, type);
        }

        /**
         * A null summary becomes onError with a null result; an exception thrown by the listener's
         * onSuccess is caught and also reported as onError.
         */
        protected void deliver(ProgressSummary summary) {
            super.onPostExecute(summary);
            try {
                if (summary != null) {
                    listener.onSuccess(this, summary);
                } else {
                    listener.onError(this, null);
                }
            } catch (Exception e) {
                listener.onError(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetch(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onCancelled() {
            listener.onCancelled(this);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object result) {
            deliver((ProgressSummary) result);
        }

    }

    /**
     * Requests one page of the user's courses by sending a JSON body built from the constructor's
     * filters, parses the reply into a CompletionsResponse and returns it to a
     * FlaggedListCallback. onSuccess also receives the offset and flagged values the task was
     * built with, read from fields and not from the reply.
     */
    public static class CoursesTask extends AsyncTask {

        private final FlaggedListCallback listener;
        private int academyId;
        private int membersType;
        private long userId;
        private int status;
        private boolean past;
        private boolean myDashboard;
        private int offset;
        /**
         * Never written into the request body; it only travels back to the listener in onSuccess.
         */
        private boolean flagged;
        private String key;
        private int dueDateType;
        private int required;
        private String sort;
        private String sortBy;
        private int onlyUserRegisteredEvents;
        private int categoryId;

        /**
         * The parameter order does not follow the field order: categoryId comes second and the
         * listener sits in the middle, so callers must match it by position.
         */
        public CoursesTask(int academyId, int categoryId, int membersType, long userId, int status, boolean past, FlaggedListCallback listener, boolean myDashboard, int offset, boolean flagged, String key, int dueDateType, int required, int onlyUserRegisteredEvents, String sort, String sortBy) {
            this.listener = listener;
            this.academyId = academyId;
            this.membersType = membersType;
            this.userId = userId;
            this.status = status;
            this.past = past;
            this.myDashboard = myDashboard;
            this.offset = offset;
            this.flagged = flagged;
            this.key = key;
            this.dueDateType = dueDateType;
            this.required = required;

            this.sort = sort;
            this.sortBy = sortBy;
            this.onlyUserRegisteredEvents = onlyUserRegisteredEvents;

            this.categoryId = categoryId;
        }

        /**
         * Runs inside fetch on the worker thread. Android's JSONObject.put removes the key when
         * the value is null, so a null key, sort or sortBy is left out of the body rather than
         * sent as JSON null. A JSONException is only logged, and the object built so far is still
         * returned and sent.
         */
        private JSONObject buildParams() {
            JSONObject params = new JSONObject();
            try {
                params.put("academyId", academyId);
                params.put("holisticDashboard", false);
                params.put("membersType", membersType);
                params.put("myDashboard", myDashboard);
                params.put("offset", offset);
                params.put("past", past);
                params.put("status", status);
                params.put("userId", userId);
                params.put("key", key);
                params.put("category_id", categoryId);

                // dueDateType picks the JSON type of dueDate: 1 sends true, 2 sends false, and any
                // other value, such as 0 or 3, sends an empty string.
                if (dueDateType == 1) {
                    params.put("dueDate", true);
                } else if (dueDateType == 2) {
                    params.put("dueDate", false);
                } else {
                    params.put("dueDate", "");
                }
                params.put("required", required);
                params.put("sort", sort);
                params.put("sortBy", sortBy);
                params.put("onlyUserRegisteredEvents", onlyUserRegisteredEvents);
            } catch (JSONException e) {
                AppUtils.logException(e);
            }
            return params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The offset and flagged passed to onSuccess are the construction values, so a caller that
         * starts several pages at once can match each reply to its request.
         */
        protected void deliver(CompletionsResponse arg) {
            super.onPostExecute(arg);
            try {
                if (arg != null) {
                    listener.onSuccess(this, arg, offset, flagged);
                } else {
                    listener.onError(this, null);
                }
            } catch (Exception e) {
                listener.onError(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetch(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            deliver((CompletionsResponse) result);
        }

        @Override
        protected void onCancelled() {
            listener.onCancelled(this);
            super.onCancelled();
        }

        /**
         * The form map argument is null and the JSON text is passed as the body; the reply goes to
         * CompletionsResponse.parse without a null check.
         */
        protected CompletionsResponse fetch(String... params) {
            String url = AppUtils.baseUrl + "ajax/employeeDashboard/actions.php?action=getUserCourses&page=dashboard";

            String ret = ApiService.INSTANCE.doPostRequest(url, 0, null, buildParams().toString(), true);
            CompletionsResponse response = CompletionsResponse.parse(ret);

            return response;
        }

    }

    /**
     * Fetches the completion records of one course for one user. The form map is filled in
     * onPreExecute and read by fetch on the worker thread; the List built by
     * Completion.fromJsonList goes to onSuccess, and a null list goes to onError.
     */
    public static class CompletionsTask extends AsyncTask {

        private final ListCallback listener;
        /**
         * Shares its name with the params parameters of doInBackground and fetch, which is why
         * fetch has to read it as this.params.
         */
        private HashMap params = new HashMap();
        private int academyId;
        private int membersType;
        private long userId;
        private long courseId;

        public CompletionsTask(int academyId, int membersType, long userId, long courseId, ListCallback listener) {
            this.listener = listener;
            this.academyId = academyId;
            this.membersType = membersType;
            this.userId = userId;
            this.courseId = courseId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Numbers are stringified with Integer.toString or Long.toString to match each field's
            // type; for example courseId 1001 becomes "1001".
            params.put("academyId", Integer.toString(academyId));
            params.put("membersType", Integer.toString(membersType));
            params.put("userId", Long.toString(userId));
            params.put("courseId", Long.toString(courseId));
        }

        protected void deliver(List arg) {
            super.onPostExecute(arg);
            try {
                if (arg != null) {
                    listener.onSuccess(this, arg);
                } else {
                    listener.onError(this, null);
                }
            } catch (Exception e) {
                listener.onError(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetch(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            deliver((List) result);
        }

        @Override
        protected void onCancelled() {
            listener.onCancelled(this);
            super.onCancelled();
        }

        protected List fetch(String... params) {
            // this.params is the map built in onPreExecute; the varargs passed to fetch are not
            // read.
            String ret = ApiService.INSTANCE.doPostRequest(AppUtils.baseUrl + "academies/panel/organize/actions.php?action=getCompletions&page=dashboard", 1, this.params, null, true);
            return Completion.fromJsonList(ret);
        }

    }

    /**
     * Saves a certificate id against one past completion of a course and reports the server's
     * numeric status. The reply is parsed in deliver on the main thread rather than in fetch, so a
     * malformed reply surfaces there and is turned into onError.
     */
    public static class SavePastCertificateTask extends AsyncTask {

        private final CertificateCallback listener;
        private HashMap params = new HashMap();
        private int academyId;
        private int membersType;
        private long userId;
        private long courseId;
        private int completionId;
        private String certificateId;

        public SavePastCertificateTask(int academyId, long userId, int membersType, long courseId, int completionId, String certificateId, CertificateCallback listener) {
            this.listener = listener;
            this.academyId = academyId;
            this.membersType = membersType;
            this.userId = userId;
            this.courseId = courseId;
            this.completionId = completionId;
            this.certificateId = certificateId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("academyId", Integer.toString(academyId));
            params.put("membersType", Integer.toString(membersType));
            params.put("userId", Long.toString(userId));
            params.put("courseId", Long.toString(courseId));
            params.put("completionId", Integer.toString(completionId));
            // A null certificateId is sent as an empty string, so the certificateId key is present
            // in every request.
            params.put("certificateId", certificateId == null ? "" : certificateId);
        }

        /**
         * Any exception thrown while parsing the reply or inside onSuccess is caught and reported
         * as onError with a null result.
         */
        protected void deliver(String arg) {
            super.onPostExecute(arg);
            try {
                if (arg != null) {
                    JSONObject response = new JSONObject(arg);
                    response.optInt("status");
                    // getInt throws JSONException when status is missing or cannot be read as a
                    // number, which the catch turns into onError. On success the int is boxed to
                    // Object: a reply of {"status":1} calls onSuccess with 1.
                    listener.onSuccess(this, response.getInt("status"));
                } else {
                    listener.onError(this, null);
                }
            } catch (Exception e) {
                listener.onError(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetch(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            deliver((String) result);
        }

        @Override
        protected void onCancelled() {
            listener.onCancelled(this);
            super.onCancelled();
        }

        protected String fetch(String... params) {
            return ApiService.INSTANCE.doPostRequest(AppUtils.baseUrl + "academies/panel/organize/actions.php?action=savePastCertificateId&page=manage", 1, this.params, null, true);
        }

    }

    /**
     * Fetches one user's past completions of a curriculum. It follows the CompletionsTask pattern,
     * with curriculumId in place of courseId and a different action, and parses the reply with the
     * same Completion.fromJsonList.
     */
    public static class PastCompletionsTask extends AsyncTask {

        private ListCallback listener;
        private HashMap params = new HashMap();
        private int academyId;
        private int membersType;
        private long userId;
        private long curriculumId;

        public PastCompletionsTask(int academyId, int membersType, long userId, long curriculumId, ListCallback listener) {
            this.listener = listener;
            this.academyId = academyId;
            this.membersType = membersType;
            this.userId = userId;
            this.curriculumId = curriculumId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("academyId", Integer.toString(academyId));
            params.put("membersType", Integer.toString(membersType));
            params.put("userId", Long.toString(userId));
            // curriculumId replaces the courseId key that CompletionsTask sends.
            params.put("curriculumId", Long.toString(curriculumId));
        }

        protected void deliver(List arg) {
            super.onPostExecute(arg);
            try {
                if (arg != null) {
                    listener.onSuccess(this, arg);
                } else {
                    listener.onError(this, null);
                }
            } catch (Exception e) {
                listener.onError(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetch(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            deliver((List) result);
        }

        @Override
        protected void onCancelled() {
            listener.onCancelled(this);
            super.onCancelled();
        }

        protected List fetch(String... params) {
            // As in CompletionsTask, the form map is this.params and the varargs are not read.
            String ret = ApiService.INSTANCE.doPostRequest(AppUtils.baseUrl + "academies/panel/organize/actions.php?action=getPersonCurriculumPastCompletions&page=dashboard", 1, this.params, null, true);
            return Completion.fromJsonList(ret);
        }

    }

    /**
     * Saves a user's dashboard settings for one tab and returns the parsed SettingsResponse to a
     * SaveCallback. The booleans become "1" or "0" strings, and the status also decides the
     * complianceDashboard flag.
     */
    public static class SettingsTask extends AsyncTask {

        private final SaveCallback listener;
        private HashMap params = new HashMap();
        private int academyId;
        private int membersType;
        private long userId;
        private String tab;
        private int status;
        private boolean all;
        private boolean required;

        public SettingsTask(int academyId, int membersType, long userId, String tab, int status, boolean all, boolean required, SaveCallback listener) {
            this.academyId = academyId;
            this.membersType = membersType;
            this.userId = userId;
            this.tab = tab;
            this.status = status;
            this.all = all;
            this.required = required;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            params.put("academyId", Integer.toString(academyId));
            params.put("membersType", Integer.toString(membersType));
            params.put("userId", Long.toString(userId));
            params.put("tab", tab);
            // For example all true and required false send marks[all]="1" and marks[required]="0".
            params.put("marks[all]", all ? "1" : "0");
            params.put("marks[required]", required ? "1" : "0");
            params.put("status", Integer.toString(status));
            // complianceDashboard is "1" only when status is 5; status 4, for example, still sends
            // "0".
            params.put("complianceDashboard", status == 5 ? "1" : "0");
        }

        /**
         * A null SettingsResponse becomes onError; exceptions thrown by the listener's onSuccess
         * also end in onError.
         */
        protected void deliver(SettingsResponse arg) {
            super.onPostExecute(arg);
            try {
                if (arg != null) {
                    listener.onSuccess(this, arg);
                } else {
                    listener.onError(this, null);
                }
            } catch (Exception e) {
                listener.onError(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetch(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            deliver((SettingsResponse) result);
        }

        @Override
        protected void onCancelled() {
            listener.onCancelled(this);
            super.onCancelled();
        }

        /**
         * Whatever SettingsResponse.parse returns for the reply is passed on, so a null from it is
         * reported as onError by deliver.
         */
        protected SettingsResponse fetch(String... params) {
            String ret = ApiService.INSTANCE.doPostRequest(AppUtils.baseUrl + "academies/panel/organize/actions.php?action=saveUserSettings&page=manage", 1, this.params, null, true);
            return SettingsResponse.parse(ret);
        }

    }

    /**
     * Receives MainDashboardTask outcomes: onLoading first, from onPreExecute, then onSuccess with
     * a MemberEntry, onError, or onCancelled alone when the task is cancelled. Each call except
     * onLoading passes the task that made it.
     */
    public interface MemberCallback {

        void onSuccess(AsyncTask task, Object result);

        /**
         * Every task in this class passes null as the result of onError.
         */
        void onError(AsyncTask task, Object result);

        void onCancelled(AsyncTask task);

        void onLoading(MemberEntry result);

    }

    /**
     * Used by GetRequestTask; on success the result is a ProgressSummary.
     */
    public interface ObjectCallback {

        void onSuccess(AsyncTask task, Object result);

        void onError(AsyncTask task, Object result);

        void onCancelled(AsyncTask task);

    }

    /**
     * Used by CompletionsTask and PastCompletionsTask; on success the result is the List from
     * Completion.fromJsonList.
     */
    public interface ListCallback {

        void onSuccess(AsyncTask task, Object result);

        void onError(AsyncTask task, Object result);

        void onCancelled(AsyncTask task);

    }

    /**
     * Used by CategoriesTask; on success the result is a CategoryList.
     */
    public interface SimpleCallback {

        void onSuccess(AsyncTask task, Object result);

        void onError(AsyncTask task, Object result);

        void onCancelled(AsyncTask task);

    }

    /**
     * Used by SettingsTask; on success the result is a SettingsResponse.
     */
    public interface SaveCallback {

        void onSuccess(AsyncTask task, Object result);

        void onError(AsyncTask task, Object result);

        void onCancelled(AsyncTask task);

    }

    /**
     * Used by SavePastCertificateTask; on success the result is the reply's status as an Integer.
     */
    public interface CertificateCallback {

        void onSuccess(AsyncTask task, Object result);

        void onError(AsyncTask task, Object result);

        void onCancelled(AsyncTask task);

    }

    /**
     * Used by CoursesTask; offset and flagged are the values the task was built with, echoed back
     * unchanged.
     */
    public interface FlaggedListCallback {

        void onSuccess(AsyncTask task, Object result, int offset, boolean flagged);

        void onError(AsyncTask task, Object result);

        void onCancelled(AsyncTask task);

    }

    /**
     * Reads a user's saved settings by posting a JSON body. It extends ApiService.ApiTask, so the
     * raw reply string returned from doInBackground is left to that base class and the listener
     * passed to super.
     */
    public static class UserSettingsTask extends ApiService.ApiTask {

        private long academyId;
        private int category;
        private int status;
        private boolean myDashboard;
        private long userId;
        private String tab;

        public UserSettingsTask(long academyId, int category, int status, boolean myDashboard, long userId, String tab, ApiService.ApiTaskListener listener) {
            super(listener);
            this.academyId = academyId;
            this.category = category;
            this.myDashboard = myDashboard;
            this.userId = userId;
            this.tab = tab;
            this.status = status;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * A NullPointerException while building or posting the request is logged and becomes a
         * null result; other exceptions are not caught here.
         */
        @Override
        public String performRequest(Void... params) {
            try {
                String url = AppUtils.baseUrl + "academies/panel/organize/actions.php?action=getUserSettings&page=manage";
                return ApiService.INSTANCE.doPostRequest(url, 0, null, buildParams().toString(), true);
            } catch (NullPointerException ex) {
                AppUtils.logException(ex);
                return null;
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // Delegates so that the background run and any direct call to performRequest send the
            // same request.
            return performRequest(params);
        }

        /**
         * Apart from the constructor fields the values are fixed: membersType 3, required 1,
         * onlyUserRegisteredEvents 1, sortBy "name", holisticDashboard false, and empty strings
         * for dueDate and key. A null tab is dropped from the body because JSONObject.put removes
         * null values.
         */
        private JSONObject buildParams() {
            JSONObject params = new JSONObject();
            try {
                params.put("academyId", academyId);
                params.put("category", category);
                params.put("dueDate", "");
                params.put("key", "");
                params.put("holisticDashboard", false);
                params.put("membersType", 3);
                params.put("myDashboard", myDashboard);
                params.put("onlyUserRegisteredEvents", 1);
                params.put("required", 1);
                params.put("sortBy", "name");
                params.put("status", status);
                params.put("tab", tab);
                params.put("userId", userId);
            } catch (JSONException e) {
                AppUtils.logException(e);
            }
            return params;
        }

    }

    /**
     * Used by ExamsTask; offset is the value the task was built with.
     */
    public interface StatusCallback {

        void onSuccess(AsyncTask task, Object result, int offset);

        void onError(AsyncTask task, Object result);

        void onCancelled(AsyncTask task);

    }

    /**
     * Requests one page of the user's exams with a JSON body, parses the reply into an ExamPage
     * and passes it to a StatusCallback together with the offset the task was built with.
     */
    public static class ExamsTask extends AsyncTask {

        private final StatusCallback listener;
        private int academyId;
        private int membersType;
        private long userId;
        private int status;
        private boolean past;
        private boolean myDashboard;
        private int offset;
        private String key;
        private String sort;
        private String sortBy;
        private int categoryId;

        public ExamsTask(int academyId, int categoryId, int membersType, long userId, int status, boolean past, StatusCallback listener, boolean myDashboard, int offset, String key, String sort, String sortBy) {
            this.listener = listener;
            this.academyId = academyId;
            this.membersType = membersType;
            this.userId = userId;
            this.status = status;
            this.past = past;
            this.myDashboard = myDashboard;
            this.offset = offset;
            this.key = key;
            this.sort = sort;
            this.sortBy = sortBy;
            this.categoryId = categoryId;
        }

        /**
         * Has no dueDate, required or onlyUserRegisteredEvents keys, unlike CoursesTask; null
         * string fields are dropped from the body by JSONObject.put.
         */
        private JSONObject buildParams() {
            JSONObject params = new JSONObject();
            try {
                params.put("academyId", academyId);
                params.put("holisticDashboard", false);
                params.put("membersType", membersType);
                params.put("myDashboard", myDashboard);
                params.put("offset", offset);
                params.put("past", past);
                params.put("status", status);
                params.put("userId", userId);
                params.put("key", key);
                params.put("sort", sort);
                params.put("sortBy", sortBy);
                params.put("category_id", categoryId);
            } catch (JSONException e) {
                AppUtils.logException(e);
            }
            return params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * A null ExamPage becomes onError; an exception in onSuccess is also caught and reported
         * as onError.
         */
        protected void deliver(ExamPage arg) {
            super.onPostExecute(arg);
            try {
                if (arg != null) {
                    listener.onSuccess(this, arg, offset);
                } else {
                    listener.onError(this, null);
                }
            } catch (Exception e) {
                listener.onError(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetch(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            deliver((ExamPage) result);
        }

        @Override
        protected void onCancelled() {
            listener.onCancelled(this);
            super.onCancelled();
        }

        /**
         * The reply goes to ExamPage.parse without a null check.
         */
        protected ExamPage fetch(String... params) {
            String url = AppUtils.baseUrl + "ajax/employeeDashboard/actions.php?action=getUserExams&page=dashboard";

            String ret = ApiService.INSTANCE.doPostRequest(url, 0, null, buildParams().toString(), true);

            return ExamPage.parse(ret);
        }

    }

    /**
     * Requests one page of the user's on-the-job trainings, parses the reply into a SyraLorPage
     * and reports it to an OffsetCallback with the offset the task was built with.
     */
    public static class OnTheJobTask extends AsyncTask {

        private final OffsetCallback listener;
        private int academyId;
        private int categoryId;
        private int membersType;
        private long userId;
        private int status;
        private boolean past;
        private boolean myDashboard;
        private int offset;
        private String key;
        private String sort;
        private String sortBy;

        public OnTheJobTask(int academyId, int categoryId, int membersType, long userId, int status, boolean past, OffsetCallback listener, boolean myDashboard, int offset, String key, String sort, String sortBy) {
            this.listener = listener;
            this.academyId = academyId;
            this.categoryId = categoryId;
            this.membersType = membersType;
            this.userId = userId;
            this.status = status;
            this.past = past;
            this.myDashboard = myDashboard;
            this.offset = offset;
            this.key = key;
            this.sort = sort;
            this.sortBy = sortBy;
        }

        /**
         * Sends the same twelve keys as ExamsTask's body, in a different order, which does not
         * change the values sent.
         */
        private JSONObject buildParams() {
            JSONObject params = new JSONObject();
            try {
                params.put("academyId", academyId);
                params.put("category_id", categoryId);
                params.put("holisticDashboard", false);
                params.put("membersType", membersType);
                params.put("myDashboard", myDashboard);
                params.put("offset", offset);
                params.put("past", past);
                params.put("status", status);
                params.put("userId", userId);
                params.put("key", key);
                params.put("sort", sort);
                params.put("sortBy", sortBy);
            } catch (JSONException e) {
                AppUtils.logException(e);
            }
            return params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * A null page or an exception in onSuccess ends in onError with a null result.
         */
        protected void deliver(SyraLorPage arg) {
            super.onPostExecute(arg);
            try {
                if (arg != null) {
                    listener.onSuccess(this, arg, offset);
                } else {
                    listener.onError(this, null);
                }
            } catch (Exception e) {
                listener.onError(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetch(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            deliver((SyraLorPage) result);
        }

        @Override
        protected void onCancelled() {
            listener.onCancelled(this);
            super.onCancelled();
        }

        /**
         * The JSON text is the body and the map argument is null, the same call shape as the other
         * employeeDashboard tasks.
         */
        protected SyraLorPage fetch(String... params) {
            String url = AppUtils.baseUrl + "ajax/employeeDashboard/actions.php?action=getUserOnTheJobTrainings&page=dashboard";

            String ret = ApiService.INSTANCE.doPostRequest(url, 0, null, buildParams().toString(), true);

            return SyraLorPage.parse(ret);
        }

    }

    /**
     * Requests one page of the user's events, parses the reply into an EventPage and reports it to
     * a FlaggedCallback. It has no status field, and flagged is only echoed to onSuccess, never
     * sent.
     */
    public static class EventsTask extends AsyncTask {

        private final FlaggedCallback listener;
        private int academyId;
        private int categoryId;
        private int membersType;
        private long userId;
        private boolean past;
        private boolean myDashboard;
        private int offset;
        private boolean flagged;
        private String key;
        private String sort;
        private String sortBy;

        public EventsTask(int academyId, int categoryId, int membersType, long userId, boolean past, FlaggedCallback listener, boolean myDashboard, int offset, boolean flagged, String key, String sort, String sortBy) {
            this.listener = listener;
            this.academyId = academyId;
            this.categoryId = categoryId;
            this.membersType = membersType;
            this.userId = userId;
            this.past = past;
            this.myDashboard = myDashboard;
            this.offset = offset;
            this.flagged = flagged;
            this.key = key;
            this.sort = sort;
            this.sortBy = sortBy;
        }

        /**
         * Unlike the other page tasks the body has no status key.
         */
        private JSONObject buildParams() {
            JSONObject params = new JSONObject();
            try {
                params.put("academyId", academyId);
                params.put("category_id", categoryId);
                params.put("holisticDashboard", false);
                params.put("membersType", membersType);
                params.put("myDashboard", myDashboard);
                params.put("offset", offset);
                params.put("past", past);
                params.put("userId", userId);
                params.put("key", key);
                params.put("sort", sort);
                params.put("sortBy", sortBy);
            } catch (JSONException e) {
                AppUtils.logException(e);
            }
            return params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * offset and flagged passed to onSuccess come from construction, not from the reply.
         */
        protected void deliver(EventPage arg) {
            super.onPostExecute(arg);
            try {
                if (arg != null) {
                    listener.onSuccess(this, arg, offset, flagged);
                } else {
                    listener.onError(this, null);
                }
            } catch (Exception e) {
                listener.onError(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetch(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            deliver((EventPage) result);
        }

        @Override
        protected void onCancelled() {
            listener.onCancelled(this);
            super.onCancelled();
        }

        protected EventPage fetch(String... params) {
            String url = AppUtils.baseUrl + "ajax/employeeDashboard/actions.php?action=getUserEvents&page=dashboard";

            String ret = ApiService.INSTANCE.doPostRequest(url, 0, null, buildParams().toString(), true);

            return EventPage.parse(ret);
        }

    }

    /**
     * Used by EventsTask; same method shapes as FlaggedListCallback, but a separate type, so a
     * listener for one does not satisfy the other.
     */
    public interface FlaggedCallback {

        void onSuccess(AsyncTask task, Object result, int offset, boolean flagged);

        void onError(AsyncTask task, Object result);

        void onCancelled(AsyncTask task);

    }

    /**
     * Used by OnTheJobTask; offset is the value the task was built with.
     */
    public interface OffsetCallback {

        void onSuccess(AsyncTask task, Object result, int offset);

        void onError(AsyncTask task, Object result);

        void onCancelled(AsyncTask task);

    }

    /**
     * Requests one page of the user's vignettes, parses the reply into a VignettePage and reports
     * it to a PagedCallback. It takes no category, so its body has no category_id key.
     */
    public static class VignettesTask extends AsyncTask {

        private final PagedCallback listener;
        private int academyId;
        private int membersType;
        private long userId;
        private int status;
        private boolean past;
        private boolean myDashboard;
        private int offset;
        private String key;
        private String sort;
        private String sortBy;

        public VignettesTask(int academyId, int membersType, long userId, int status, boolean past, PagedCallback listener, boolean myDashboard, int offset, String key, String sort, String sortBy) {
            this.listener = listener;
            this.academyId = academyId;
            this.membersType = membersType;
            this.userId = userId;
            this.status = status;
            this.past = past;
            this.myDashboard = myDashboard;
            this.offset = offset;
            this.key = key;
            this.sort = sort;
            this.sortBy = sortBy;
        }

        /**
         * Null key, sort or sortBy values are dropped from the body by JSONObject.put; a
         * JSONException is only logged.
         */
        private JSONObject buildParams() {
            JSONObject params = new JSONObject();
            try {
                params.put("academyId", academyId);
                params.put("holisticDashboard", false);
                params.put("membersType", membersType);
                params.put("myDashboard", myDashboard);
                params.put("offset", offset);
                params.put("past", past);
                params.put("status", status);
                params.put("userId", userId);
                params.put("key", key);
                params.put("sort", sort);
                params.put("sortBy", sortBy);
            } catch (JSONException e) {
                AppUtils.logException(e);
            }
            return params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * A null page or an exception in onSuccess is reported as onError with a null result.
         */
        protected void deliver(VignettePage arg) {
            super.onPostExecute(arg);
            try {
                if (arg != null) {
                    listener.onSuccess(this, arg, offset);
                } else {
                    listener.onError(this, null);
                }
            } catch (Exception e) {
                listener.onError(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetch(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            deliver((VignettePage) result);
        }

        @Override
        protected void onCancelled() {
            listener.onCancelled(this);
            super.onCancelled();
        }

        protected VignettePage fetch(String... params) {
            String url = AppUtils.baseUrl + "ajax/employeeDashboard/actions.php?action=getUserVignettes&page=dashboard";

            String ret = ApiService.INSTANCE.doPostRequest(url, 0, null, buildParams().toString(), true);

            return VignettePage.parse(ret);
        }

    }

    /**
     * Used by VignettesTask; offset is the value the task was built with.
     */
    public interface PagedCallback {

        void onSuccess(AsyncTask task, Object result, int offset);

        void onError(AsyncTask task, Object result);

        void onCancelled(AsyncTask task);

    }

    /**
     * Requests one page of the user's curricula, parses the reply into a PagedResult and reports
     * it to a CategoryCallback with the offset the task was built with. Like CoursesTask it sends
     * onlyUserRegisteredEvents, but it has no dueDate or required fields of its own.
     */
    public static class CurriculumTask extends AsyncTask {

        private final CategoryCallback listener;
        private int academyId;
        private int membersType;
        private long userId;
        private int status;
        private boolean past;
        private boolean myDashboard;
        private int offset;
        private String key;
        private String sort;
        private String sortBy;
        private int onlyUserRegisteredEvents;
        private int categoryId;

        public CurriculumTask(int academyId, int categoryId, int membersType, long userId, int status, boolean past, CategoryCallback listener, boolean myDashboard, int offset, String key, int onlyUserRegisteredEvents, String sort, String sortBy) {
            this.listener = listener;
            this.academyId = academyId;
            this.categoryId = categoryId;
            this.membersType = membersType;
            this.userId = userId;
            this.status = status;
            this.past = past;
            this.myDashboard = myDashboard;
            this.offset = offset;
            this.key = key;
            this.sort = sort;
            this.sortBy = sortBy;
            this.onlyUserRegisteredEvents = onlyUserRegisteredEvents;
        }

        private JSONObject buildParams() {
            JSONObject params = new JSONObject();
            try {
                params.put("academyId", academyId);
                params.put("holisticDashboard", false);
                params.put("membersType", membersType);
                params.put("myDashboard", myDashboard);
                params.put("offset", offset);
                params.put("past", past);
                params.put("status", status);
                params.put("userId", userId);
                params.put("key", key);
                // dueDate is always an empty string and required is always 1 for this request,
                // whatever the caller's other filters are.
                params.put("dueDate", "");
                params.put("onlyUserRegisteredEvents", onlyUserRegisteredEvents);
                params.put("required", 1);
                params.put("sort", sort);
                params.put("category_id", categoryId);
                params.put("sortBy", sortBy);
            } catch (JSONException e) {
                AppUtils.logException(e);
            }
            return params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * A null PagedResult or an exception thrown in onSuccess ends in onError with a null
         * result.
         */
        protected void deliver(PagedResult arg) {
            super.onPostExecute(arg);
            try {
                if (arg != null) {
                    listener.onSuccess(this, arg, offset);
                } else {
                    listener.onError(this, null);
                }
            } catch (Exception e) {
                listener.onError(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetch(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            deliver((PagedResult) result);
        }

        @Override
        protected void onCancelled() {
            listener.onCancelled(this);
            super.onCancelled();
        }

        protected PagedResult fetch(String... params) {
            String url = AppUtils.baseUrl + "ajax/employeeDashboard/actions.php?action=getUserCurriculum&page=dashboard";

            String ret = ApiService.INSTANCE.doPostRequest(url, 0, null, buildParams().toString(), true);

            return PagedResult.parse(ret);
        }

    }

    /**
     * Used by CurriculumTask; offset is the value the task was built with.
     */
    public interface CategoryCallback {

        void onSuccess(AsyncTask task, Object result, int offset);

        void onError(AsyncTask task, Object result);

        void onCancelled(AsyncTask task);

    }

    /**
     * Loads the categories of a given content type for the current academy, asking for the
     * dropdown view, and returns a CategoryList through a SimpleCallback.
     */
    public static class CategoriesTask extends AsyncTask {

        private final SimpleCallback listener;
        private String type;

        public CategoriesTask(String type, SimpleCallback listener) {
            this.type = type;
            this.listener = listener;
        }

        private JSONObject buildParams() {
            JSONObject params = new JSONObject();
            try {
                // The academy id is read from the application when buildParams runs inside fetch
                // on the worker thread, not when the task is built, so a change of current academy
                // in between changes which academy is queried.
                params.put("acad_id", Application_Schoox.getInstance().getCurrentAcademy().getId());
                params.put("type", type);
                params.put("view", "dropdown");
                // without_category, view and categoriesPermissionType are fixed; only type varies
                // between requests.
                params.put("without_category", 1);
                params.put("categoriesPermissionType", "read");
            } catch (JSONException e) {
                AppUtils.logException(e);
            }
            return params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void deliver(CategoryList arg) {
            super.onPostExecute(arg);
            try {
                if (arg != null) {
                    listener.onSuccess(this, arg);
                } else {
                    listener.onError(this, null);
                }
            } catch (Exception e) {
                listener.onError(this, null);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetch(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            deliver((CategoryList) result);
        }

        @Override
        protected void onCancelled() {
            listener.onCancelled(this);
            super.onCancelled();
        }

        protected CategoryList fetch(String... params) {
            String url = AppUtils.baseUrl + "categorization/ajax/get_categories.php?action=getCategories";

            String ret = ApiService.INSTANCE.doPostRequest(url, 0, null, buildParams().toString(), true);

            // The reply goes to CategoryList.fromJson without a null check.
            return CategoryList.fromJson(ret);
        }

    }

    /**
     * Fetches one user's person data for the employee dashboard by posting a JSON body. Like
     * UserSettingsTask it extends ApiService.ApiTask, returns the raw reply string from
     * doInBackground, and returns null after a NullPointerException.
     */
    public static class PersonTask extends ApiService.ApiTask {

        private long academyId;
        private int category;
        private int status;
        private boolean myDashboard;
        private long userId;
        private String tab;
        private boolean compliancePage;

        public PersonTask(long academyId, int category, int status, boolean myDashboard, long userId, String tab, boolean compliancePage, ApiService.ApiTaskListener listener) {
            super(listener);
            this.academyId = academyId;
            this.category = category;
            this.myDashboard = myDashboard;
            this.userId = userId;
            this.tab = tab;
            this.compliancePage = compliancePage;
            this.status = status;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Only NullPointerException is caught, logged and turned into null; other runtime
         * exceptions propagate out of the background run.
         */
        @Override
        public String performRequest(Void... params) {
            try {
                String url = AppUtils.baseUrl + "ajax/employeeDashboard/actions.php?action=getPerson&page=dashboard";
                return ApiService.INSTANCE.doPostRequest(url, 0, null, buildParams().toString(), true);
            } catch (NullPointerException ex) {
                AppUtils.logException(ex);
                return null;
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            return performRequest(params);
        }

        private JSONObject buildParams() {
            JSONObject params = new JSONObject();
            try {
                params.put("academyId", academyId);
                // With category -999 the category_id key is left out altogether; any other value,
                // including 0, is sent as given.
                if (category != -999) { // no category
                    params.put("category_id", category);
                }
                params.put("status", status);
                // compliancePage goes into the body as a JSON boolean, while past is fixed at
                // false and membersType at 3.
                params.put("compliancePage", compliancePage);
                params.put("holisticDashboard", false);
                params.put("membersType", 3);
                params.put("myDashboard", myDashboard);
                params.put("past", false);
                params.put("tab", tab);
                params.put("userId", userId);
            } catch (JSONException e) {
                AppUtils.logException(e);
            }
            return params;
        }

    }

}

/*
 * Runs course-list fetches and enrollments on AsyncTask background threads and returns their
 * outcome through LiveData created per call. Each static entry point creates a MutableLiveData,
 * starts a task that owns it and returns the LiveData at once. The task posts one value when it
 * finishes; fetch tasks also post when cancelled. Requests go through ApiService to addresses
 * built from AppUtils.baseUrl. Failures are reported as a null page or a 0 status, not as
 * exceptions.
 */
package app.courselist;

import android.os.AsyncTask;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;
import core.schoox.utils.ApiService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CourseRepository {
    /**
     * The returned LiveData receives a single Pair of the course id and the status code once the
     * task completes.
     */
    public static LiveData enroll(long courseId, String enrollUrl) {
        MutableLiveData<Pair> results = new MutableLiveData<>();
        new EnrollTask(courseId, enrollUrl, results).execute();
        return results;
    }

    /**
     * execute() is called with no arguments, so enrollCourse gets an empty params array and works
     * only from the fields set in the constructor.
     */
    private static class EnrollTask extends AsyncTask<String, Void, Integer> {
        private long courseId;
        private String url;
        private MutableLiveData result;

        EnrollTask(long courseId, String url, MutableLiveData result) {
            this.courseId = courseId;
            this.url = url;
            this.result = result;
        }

        @Override
        protected Integer doInBackground(String... strings) {
            return enrollCourse(strings);
        }

        @Override
        protected void onPostExecute(Integer status) {
            deliverResult(status);
        }

        // 1: enrolled through the course action, 2: enrolled through the enroll URL, 0: not enrolled
        protected Integer enrollCourse(String... params) {
            // First attempt goes to the course action endpoint, where any nonzero integer result
            // counts as enrolled.
            String actionUrl = AppUtils.baseUrl + "/course/ajax/actions.php?action=enroll&courseId=" + courseId;
            String actionReply = ApiService.INSTANCE.doGetRequest(actionUrl, true);
            if (actionReply != null) {
                try {
                    JSONObject response = new JSONObject(actionReply);
                    if (response.has("result")) {
                        if (response.getInt("result") != 0) {
                            return 1;
                        }
                    }
                } catch (JSONException e) {
                    // If the reply is not valid JSON, or its result cannot be read as an integer,
                    // the attempt ends with 0 and the enroll URL is never tried.
                    return 0;
                }
            }

            // Reached when the action reply is null, has no result key, or returns result 0.
            String enrollReply = ApiService.INSTANCE.doGetRequest(url, true);
            if (enrollReply != null) {
                try {
                    JSONObject response = new JSONObject(enrollReply);
                    if (response.has("result")) {
                        try {
                            // The result may arrive as a boolean or as text. When getBoolean
                            // cannot read it, only the exact string success counts as enrolled.
                            return response.getBoolean("result") ? 2 : 0;
                        } catch (JSONException e) {
                            return response.getString("result").equals("success") ? 2 : 0;
                        }
                    }
                } catch (JSONException e) {
                }
            }

            // Every other outcome, including an unparseable or null enroll reply, is reported as
            // 0.
            return 0;
        }

        protected void deliverResult(Integer result) {
            // Posts Pair(courseId, status) to the LiveData that enroll returned.
            this.result.postValue(new Pair(courseId, result));

        }
    }

    /**
     * The positional parameters mirror ElementsFetchTask's constructor. The returned LiveData
     * later holds the parsed page, or null on failure or cancellation.
     */
    public static LiveData<CoursePage> fetchElements(int start, String query, String categoryId, int acadId,
                                                     int package_id, String mine, String type, HashMap sortingParams, String filter) {
        MutableLiveData<CoursePage> result = new MutableLiveData<>();
        new ElementsFetchTask(result, start, query, categoryId, acadId, package_id, mine, type, sortingParams, filter).execute();
        return result;
    }

    private static class ElementsFetchTask extends AsyncTask<Void, Void, CoursePage> {
        final MutableLiveData<CoursePage> result;
        String url = AppUtils.baseUrl + "course/ajax/v2/get_elements.php?";
        private int start;
        private String query;
        private String categoryId;
        private int acadId;
        private int package_id;
        private String mine;
        private String type;
        private HashMap sortingParams;
        private String filter;

        public ElementsFetchTask(MutableLiveData<CoursePage> result, int start, String query, String categoryId,
                                int acadId, int package_id, String mine, String type, HashMap sortingParams, String filter) {
            this.result = result;
            this.start = start;
            this.query = query;
            this.categoryId = categoryId;
            this.acadId = acadId;
            this.package_id = package_id;
            this.mine = mine;
            this.type = type;
            this.sortingParams = sortingParams;
            this.filter = filter;
        }

        @Override
        protected CoursePage doInBackground(Void... params) {
            return loadElements(params);
        }

        protected CoursePage loadElements(Void... params) {
            try {
                HashMap<String, Object> extraParams = new HashMap<>();
                extraParams.put("type", type);

                extraParams.put("start", String.valueOf(start));
                extraParams.put("acad_id", String.valueOf(acadId));
                extraParams.put("category_id", String.valueOf(categoryId));
                // The filter argument chooses the category mode. For skills or grouped_skills,
                // compared case-insensitively, categoriesType is set and package is sent empty;
                // otherwise the package id is sent.
                if (filter.equalsIgnoreCase("skills") || filter.equalsIgnoreCase("grouped_skills")) {
                    extraParams.put("categoriesType", "skill");
                    extraParams.put("package", "");
                } else {
                    extraParams.put("package", String.valueOf(package_id));
                }
                extraParams.put("mine", mine);
                extraParams.put("q", query);
                extraParams.put("create_tp", "");
                extraParams.put("tp_id", "");
                // A user id is sent only when no academy is selected, that is when acadId is 0.
                if (acadId == 0)
                    extraParams.put("user_id", String.valueOf(Application_Schoox.getInstance().getUserId()));
                else
                    extraParams.put("user_id", "");

                // Copying into a new map keeps the caller's sortingParams unchanged when the sort
                // keys are removed below.
                HashMap<String, String> tempParam = new HashMap<>();
                tempParam.putAll(sortingParams);

                // sorting is sent as {"field":1} for ascending and {"field":2} otherwise
                if (tempParam.containsKey("sortBy") || tempParam.containsKey("sort")) {
                    // Example: {sortBy=title, sort=asc} becomes sorting {"title":1}, while
                    // sort=desc or any other value gives {"title":2}.
                    String sort = "{\"" + tempParam.get("sortBy") + "\":" + ("asc".equalsIgnoreCase(tempParam.get("sort")) ? "1" : "2") + "}";
                    extraParams.put("sorting", sort);
                    tempParam.remove("sortBy");
                    tempParam.remove("sort");
                }
                // Remaining sort entries are added last, so they override any parameter of the
                // same name set above.
                extraParams.putAll(tempParam);

                String response = ApiService.INSTANCE.doPostRequest(url, 1, extraParams, null, true);
                // A null or empty reply, or a parse error, falls through to null, which the view
                // model treats as a load error.
                if (response != null && !response.equalsIgnoreCase("")) {
                    try {
                        return CoursePage.parse(new JSONObject(response));
                    } catch (Exception e) {
                        AppUtils.logError(e);
                    }
                }
            } catch (NullPointerException e) {
                AppUtils.logError(e);
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            // Posting null on cancellation means observers still receive a value, handled the same
            // way as a failed load.
            super.onCancelled();
            result.postValue(null);
        }

        @Override
        protected void onPostExecute(CoursePage coursePage) {
            deliverElements(coursePage);
        }

        protected void deliverElements(CoursePage coursePage) {
            result.postValue(coursePage);
        }
    }
}

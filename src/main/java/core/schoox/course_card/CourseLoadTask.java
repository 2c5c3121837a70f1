/*
 * Loads a course card from the URL passed to execute and parses it. It then reconciles the card
 * with the course cached under "newCourse" plus courseId, saves the result back under that key,
 * and reports it. loadCourse runs in the background and records any "error" field from the reply.
 * notifyResult then sends either the course with the refresh flag to onStatusChanged, or the error
 * text to onTitleChanged.
 */
package core.schoox.course_card;

import android.os.AsyncTask;

import core.schoox.utils.ApiService;
import core.schoox.utils.ApiJsonParser;
import core.schoox.utils.Application_Schoox;
import core.schoox.utils.AppUtils;

import org.json.JSONObject;

import app.discussion2.CourseView;
import app.resources2.Course;

class CourseLoadTask extends AsyncTask {

    private final int courseId;
    private CourseView listener;
    private final boolean refresh;
    /**
     * Written on the background thread and read in notifyResult on the UI thread. AsyncTask runs
     * onPostExecute after doInBackground returns.
     */
    String error;
    String url;

    public CourseLoadTask(int courseId, CourseView listener, boolean refresh) {
        this.courseId = courseId;
        this.listener = listener;
        this.refresh = refresh;
    }

    protected Course loadCourse(String... f_url) {
        try {
            url = f_url[0];

            ApiService api = ApiService.INSTANCE;
            String response = api.doGetRequest(url, true);

            AppUtils.log(response);
            JSONObject obj = new JSONObject(response);
            // An error field does not stop loading: the course is still parsed and cached, but the
            // listener only receives the message.
            if (obj.has("error")) {
                error = obj.getString("error");
            }

            Course course = ApiJsonParser.parseCourseCard(response);
            // The cache key uses the courseId given to the constructor, not any id from the reply.
            Course previousCourse = (Course) AppUtils.loadObject(Application_Schoox.getInstance(), "newCourse" + courseId);
            // When parentKey is 0 the fresh data is merged into the cached course, if one exists;
            // otherwise the fresh course is stored under the id it was loaded for.
            if (course.getParentKey() == 0 && previousCourse != null) {
                // merge the freshly loaded data into the cached course
                previousCourse.getUnits().clear();
                // Units are replaced wholesale, so units missing from the fresh reply also
                // disappear from the cached course.
                previousCourse.getUnits().addAll(course.getUnits());
                previousCourse.setHasReviews(course.getThumbnail());
                previousCourse.setRating(course.getRating());
                previousCourse.setThumbnailUrlValue(course.getThumbnailUrl());
                previousCourse.setLoadedFlag(course.isLoaded());
                course = previousCourse;
            } else if (course.getParentKey() == 0) {
                course.setParentKeyValue(courseId);
            }

            // Saved on every successful path, including a course whose parentKey is non-zero,
            // which is stored unchanged.
            AppUtils.saveObject(Application_Schoox.getInstance(), "newCourse" + courseId, course);

            return course;
        } catch (Exception e) {
            // Any exception, including a reply that is not a JSON object, is logged and yields
            // null. If error is still null, onStatusChanged then receives a null course.
            AppUtils.logError(e);
        }

        return null;
    }

    protected void notifyResult(Course course) {
        if (listener != null) {
            if (error == null)
                listener.onStatusChanged(course, refresh);
            else
                listener.onTitleChanged(error);
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadCourse(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((Course) result);
    }
}

/*
 * Wraps one page of courses decoded from a server response, together with whether more pages
 * follow. parse fills the list through getCourses, calling Course.parse once per array element.
 */
package app.courselist;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoursePage {
    private final boolean hasMore;
    private final List<Course> courses = new ArrayList<>();

    public CoursePage(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * A missing hasMoreCourses key counts as the last page. A missing or non-array courses key
     * yields an empty page rather than null.
     */
    public static CoursePage parse(JSONObject content) {
        CoursePage coursePage = new CoursePage(content.optBoolean("hasMoreCourses", false));
        JSONArray contentCourses = content.optJSONArray("courses");
        if (contentCourses != null) {
            for (int i = 0; i < contentCourses.length(); i++) {
                coursePage.getCourses().add(Course.parse(contentCourses.optJSONObject(i)));
            }
        }
        return coursePage;
    }

    public List<Course> getCourses() {
        return courses;
    }

    public boolean isHasMore() {
        return hasMore;
    }
}
